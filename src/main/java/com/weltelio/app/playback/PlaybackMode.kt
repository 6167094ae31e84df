package com.weltelio.app.playback

/** What follows a song: the next in the queue (wrapping), the same song again, or a random one. */
enum class PlaybackMode(val label: String) {
    /**
     * Each label is the user-facing name shown for its mode.
     */
    ListLoop("列表循环"),
    SingleLoop("单曲循环"),
    Shuffle("随机播放"),
}
