package com.weltelio.app.data.model

/**
 * Netease's stream levels from lowest to highest; level is the value its API takes.
 */
enum class PlaybackQuality(val level: String, val label: String) {
    /**
     * Keep this order: LxCustomSources reads the ordinal as an LX_TYPES index, so Standard allows
     * 128k and ExHigh up to 320k.
     */
    Standard("standard", "标准"),
    Higher("higher", "较高"),
    ExHigh("exhigh", "极高"),
    Lossless("lossless", "无损"),
    HiRes("hires", "Hi-Res"),
}
