/*
 * Fetches the daily discovery playlist, giving null if the repository call throws.
 */
package com.weltelio.app

import com.weltelio.app.data.model.MusicPlaylist

suspend fun loadDailyDiscovery(model: WelteLioViewModel): MusicPlaylist? {
    return runCatching { model.musicRepository.neteaseDailyDiscovery() }.getOrNull()
}
