/*
 * Resolves the rest of the played list in list order and inserts each song into the controller's
 * queue while the current song keeps playing. The session is checked again after each suspending
 * resolve, so a newer play stops this appender.
 */
package com.weltelio.app.playback

import com.weltelio.app.data.model.Song

internal class PlayQueueAppender(
    private val orderedSongs: List<Song>,
    private val firstPlayableIndex: Int,
    private val session: Int,
    private val controller: PlayerController,
    private val resolver: suspend (Song) -> Pair<Song, String>?,
) {
    suspend fun run() {
        orderedSongs.forEachIndexed { index, sourceSong ->
            if (index == firstPlayableIndex) return@forEachIndexed
            // A newer play request has replaced this queue; stop appending.
            if (session != controller.playSession) return
            // List positions already in the queue are not added twice.
            if (index in controller.playableQueueIndexes) return@forEachIndexed
            val prepared = controller.toPlayable(sourceSong, resolver) ?: return@forEachIndexed
            if (session != controller.playSession) return
            controller.appendPlayableItem(index, prepared, true)
        }
    }
}
