package com.weltelio.app.data.model

/**
 * A playlist, album or artist page; a search hit is a shell whose songs and albums load with its
 * detail.
 */
data class MusicPlaylist(
    val id: String,
    val title: String,
    val sourceId: String,
    val subtitle: String = "",
    val cover: String = "",
    val kind: PlaylistKind = PlaylistKind.Playlist,
    val songs: List<Song> = emptyList(),
    val albums: List<MusicPlaylist> = emptyList(),
    val creatorId: Long = 0L,
    val subscribed: Boolean = false,
)
