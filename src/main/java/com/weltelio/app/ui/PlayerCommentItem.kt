/*
 * Adapts a comment list to a lazy-list item slot. For the given index it draws that comment with
 * PlayerCommentFlowRow and passes along the shared dark, accent and reply callback.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.weltelio.app.data.model.PlaylistComment

internal class PlayerCommentItem(
    private val items: List<PlaylistComment>,
    private val replyLoadingIds: Set<Long?>,
    private val dark: Boolean,
    private val accent: Long,
    private val onLoadReplies: (PlaylistComment) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A comment shows reply loading only when its id is in replyLoadingIds. A null id matches
        // only if null itself was added to the set.
        PlayerCommentFlowRow(
            comment = item,
            isLoadingReplies = replyLoadingIds.contains(item.id),
            dark = dark,
            accent = accent,
            onLoadReplies = onLoadReplies,
        )
    }
}
