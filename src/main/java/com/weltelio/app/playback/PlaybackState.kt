package com.weltelio.app.playback

import com.weltelio.app.data.model.Song

/**
 * What the UI shows of the player. sleepTimerMinutes is null while no sleep timer runs;
 * sleepAtSongEnd means the timer lets the song playing when it runs out finish first.
 */
data class PlaybackState(
    val queue: List<Song> = emptyList(),
    val currentIndex: Int = -1,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val mode: PlaybackMode = PlaybackMode.ListLoop,
    val sleepTimerMinutes: Int? = null,
    val sleepAtSongEnd: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Null while currentIndex is -1 or past the end of the queue, so no song counts as current.
     */
    val currentSong: Song? get() = queue.getOrNull(currentIndex)
}
