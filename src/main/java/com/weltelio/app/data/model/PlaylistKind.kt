/*
 * The kinds of page a MusicPlaylist can stand for.
 */
package com.weltelio.app.data.model

enum class PlaylistKind {
    Playlist,
    Album,
    Artist,
    UserPlaylist,
    LocalPlaylist,
}
