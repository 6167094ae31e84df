/*
 * Stand-in for the audio output device (there is no sound device here): it "plays" a stream by
 * letting a clock run over the song's duration, and pauses, seeks and reports the position and the
 * end the way a player engine does.
 */
package device

/** Plays one stream at a time on [clock] (milliseconds); a duration of 0 never ends. */
class AudioEngine(private val clock: () -> Long = System::currentTimeMillis) {
    /** The stream URL loaded last. */
    var url: String? = null
        private set
    private var durationMs = 0L
    private var baseMs = 0L
    private var startedAt: Long? = null

    val isPlaying: Boolean get() = startedAt != null
    val positionMs: Long get() = (baseMs + (startedAt?.let { clock() - it } ?: 0L)).coerceAtMost(durationMs)
    val ended: Boolean get() = durationMs > 0 && positionMs >= durationMs

    /** Loads [url] paused at its start. */
    fun load(url: String, durationMs: Long) {
        this.url = url
        this.durationMs = durationMs
        baseMs = 0L
        startedAt = null
    }

    fun play() {
        if (startedAt == null) startedAt = clock()
    }

    fun pause() {
        baseMs = positionMs
        startedAt = null
    }

    fun seekTo(positionMs: Long) {
        baseMs = positionMs.coerceIn(0L, durationMs)
        if (startedAt != null) startedAt = clock()
    }
}
