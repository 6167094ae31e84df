/*
 * Names the four pages the player view can show.
 */
package com.weltelio.app.ui

internal enum class PlayerPage {
    Detail,
    Lyrics,
    Queue,
    Comments,
}
