package com.weltelio.app.data.source

import com.weltelio.app.data.model.CustomSourceConfig
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.Song

/**
 * The custom lx source scripts that resolve stream URLs for lx platform songs; the view model
 * hands over the user's scripts and quality setting when they change.
 */
internal object LxCustomSources {
    @Volatile
    var configs: List<CustomSourceConfig> = emptyList()

    @Volatile
    var quality: PlaybackQuality = PlaybackQuality.ExHigh

    /** The stream URL of [song] on the lx platform [platformId]. */
    suspend fun streamUrl(platformId: String, song: Song): String =
        throw IllegalStateException("没有可用的自定义音源，请先在音源设置中添加")
}
