/*
 * Fetches the personal FM playlist, giving null if the repository call throws.
 */
package com.weltelio.app

import com.weltelio.app.data.model.MusicPlaylist

suspend fun loadPersonalFm(model: WelteLioViewModel): MusicPlaylist? {
    return runCatching { model.musicRepository.neteasePersonalFm() }.getOrNull()
}
