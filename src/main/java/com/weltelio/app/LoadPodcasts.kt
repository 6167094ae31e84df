/*
 * Fetches the podcasts playlist, giving null if the repository call throws.
 */
package com.weltelio.app

import com.weltelio.app.data.model.MusicPlaylist

suspend fun loadPodcasts(model: WelteLioViewModel): MusicPlaylist? {
    return runCatching { model.musicRepository.neteasePodcasts() }.getOrNull()
}
