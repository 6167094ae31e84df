package com.weltelio.app.data.model

/**
 * replies and replyCount are separate fields, so replyCount need not equal replies.size.
 */
data class PlaylistComment(
    val id: Long,
    val userName: String,
    val avatarUrl: String,
    val content: String,
    val timeMs: Long,
    val likedCount: Int = 0,
    val images: List<PlaylistCommentImage> = emptyList(),
    val replies: List<PlaylistComment> = emptyList(),
    val replyCount: Int = 0,
)

data class PlaylistCommentImage(
    val url: String,
)

/**
 * One page of comments; totalCount is the source's count of all comments, not of this page.
 */
data class PlaylistCommentBundle(
    val comments: List<PlaylistComment>,
    val totalCount: Int,
)

/**
 * label is the display name of each sort order.
 */
enum class PlaylistCommentSort(val label: String) {
    Hot("最热"),
    Latest("最新"),
}
