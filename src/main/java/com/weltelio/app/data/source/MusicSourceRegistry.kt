/*
 * Keeps an ordered list of music sources and looks them up by their info id, while create builds
 * the standard set in a fixed order.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.PlaybackQuality

class MusicSourceRegistry(
    private val sources: List<MusicSource>,
) {
    fun all(): List<MusicSource> = sources

    /**
     * Throws NoSuchElementException on an empty list, and create puts the Netease source first.
     */
    fun default(): MusicSource = sources.first()

    fun findById(id: String): MusicSource? = sources.firstOrNull { it.info.id == id }

    /**
     * Unlike findById, an unknown id falls back to the first source instead of returning null.
     */
    fun byId(id: String): MusicSource = sources.firstOrNull { it.info.id == id } ?: default()

    companion object {
        fun create(
            apiClient: NeteaseApiClient,
            qualityProvider: () -> PlaybackQuality = { PlaybackQuality.ExHigh },
        ): MusicSourceRegistry = MusicSourceRegistry(
            listOf(
                NeteaseMusicSource(apiClient, qualityProvider),
                LxPlatformMusicSource.kuwo(),
                LxPlatformMusicSource.kugou(),
                LxPlatformMusicSource.qq(),
                LxPlatformMusicSource.migu(),
                LocalMusicSource(),
                DemoMusicSource(),
            ),
        )
    }
}
