package com.weltelio.app.playback

import android.content.Context
import coil.ImageLoader
import com.weltelio.app.data.model.Song
import device.AudioEngine
import device.MediaSession
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val TICK_MS = 250L

/**
 * Plays a queue of resolved songs on [engine] and publishes [state]. A resolver turns a song into
 * the song to show (possibly refined) and its stream URL; null or a throw means it cannot be played.
 * Each new song's cover and title go to [mediaSession].
 */
class PlayerController(
    internal val appContext: Context,
    internal val artworkImageLoader: ImageLoader,
    private val engine: AudioEngine = AudioEngine(),
    private val mediaSession: MediaSession = MediaSession(),
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main),
) {
    private val _state = MutableStateFlow(PlaybackState())
    val state: StateFlow<PlaybackState> = _state

    private val queue = mutableListOf<Pair<Song, String>>()
    private val listIndexes = mutableListOf<Int>()
    private var current = -1
    private var artwork: Job? = null
    private var sleepTimer: Job? = null
    private var stopAtSongEnd = false

    /** Bumped by every [play]; the queue appender of an older play stops. */
    internal var playSession = 0
        private set

    /** The played list's index of each queue entry (-1 for songs added by [playNext]). */
    internal val playableQueueIndexes: List<Int> get() = listIndexes

    init {
        scope.launch {
            while (true) {
                delay(TICK_MS)
                if (!engine.isPlaying) continue
                if (engine.ended) songEnded() else publish()
            }
        }
    }

    /**
     * Plays [songs] from [startIndex]: the first song from there on (wrapping round) that resolves
     * replaces the queue and starts, then the others are appended in list order.
     */
    fun play(songs: List<Song>, startIndex: Int, resolver: suspend (Song) -> Pair<Song, String>?) {
        val first = songs.getOrNull(startIndex) ?: return
        val session = ++playSession
        scope.launch {
            for (index in songs.indices.map { (startIndex + it) % songs.size }) {
                val prepared = toPlayable(songs[index], resolver)
                if (session != playSession) return@launch
                if (prepared == null) continue
                queue.clear()
                listIndexes.clear()
                appendPlayableItem(index, prepared, false)
                PlayQueueAppender(songs, index, session, this@PlayerController, resolver).run()
                return@launch
            }
            fail(first)
        }
    }

    /** Puts [song] right after the current one, or plays it when the queue is empty. */
    fun playNext(song: Song, resolver: suspend (Song) -> Pair<Song, String>?) {
        scope.launch {
            val prepared = toPlayable(song, resolver) ?: return@launch fail(song)
            queue.add(current + 1, prepared)
            listIndexes.add(current + 1, -1)
            if (current < 0) start(0) else publish()
        }
    }

    fun playQueueIndex(index: Int) {
        if (index in queue.indices) start(index)
    }

    fun togglePlayback() {
        if (current < 0) return
        if (engine.isPlaying) engine.pause() else engine.play()
        publish()
    }

    /** In shuffle mode a random other song; otherwise the next in the queue, wrapping round. */
    fun next() = skip(1)

    fun previous() = skip(-1)

    fun seekTo(positionMs: Long) {
        engine.seekTo(positionMs)
        publish()
    }

    fun selectPlaybackMode(mode: PlaybackMode) = publish { it.copy(mode = mode) }

    /**
     * Pauses after [minutes]; with [endAtSongEnd] the song playing then finishes first. 0 minutes
     * without endAtSongEnd cancels the timer.
     */
    fun startSleepTimer(minutes: Int, endAtSongEnd: Boolean) {
        sleepTimer?.cancel()
        stopAtSongEnd = false
        val on = minutes > 0 || endAtSongEnd
        publish { it.copy(sleepTimerMinutes = minutes.takeIf { on }, sleepAtSongEnd = endAtSongEnd && on) }
        if (!on) return
        sleepTimer = scope.launch {
            delay(minutes * 60_000L)
            if (endAtSongEnd) stopAtSongEnd = true else sleep()
        }
    }

    /** The song and stream URL [resolver] gives for [song], or null when it gives none or throws. */
    internal suspend fun toPlayable(
        song: Song,
        resolver: suspend (Song) -> Pair<Song, String>?,
    ): Pair<Song, String>? = try {
        resolver(song)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /**
     * Inserts [prepared], the played list's song at [index], before the first queue entry from
     * later in that list. [keepCurrent] leaves the current song playing; otherwise the entry starts.
     */
    internal fun appendPlayableItem(index: Int, prepared: Pair<Song, String>, keepCurrent: Boolean) {
        val position = listIndexes.indexOfFirst { it > index }.takeIf { it >= 0 } ?: queue.size
        queue.add(position, prepared)
        listIndexes.add(position, index)
        if (!keepCurrent) return start(position)
        if (position <= current) current++
        publish()
    }

    private fun skip(step: Int) {
        if (queue.isEmpty()) return
        val shuffle = _state.value.mode == PlaybackMode.Shuffle && queue.size > 1
        start(if (shuffle) (queue.indices - current).random() else (current + step).mod(queue.size))
    }

    private fun start(position: Int) {
        current = position
        val (song, url) = queue[position]
        engine.load(url, song.durationMs)
        engine.play()
        publish { it.copy(errorMessage = null) }
        artwork?.cancel()
        artwork = scope.launch {
            val bitmap = ArtworkBitmapLoader(this@PlayerController, song.cover).load()
            ensureActive()
            mediaSession.setNowPlaying(song.title, bitmap)
        }
    }

    private fun songEnded() = when {
        stopAtSongEnd -> sleep()
        _state.value.mode == PlaybackMode.SingleLoop -> seekTo(0L)
        else -> next()
    }

    private fun sleep() {
        engine.pause()
        stopAtSongEnd = false
        publish { it.copy(sleepTimerMinutes = null, sleepAtSongEnd = false) }
    }

    private fun fail(song: Song) = publish { it.copy(errorMessage = "《${song.title}》无法播放") }

    private fun publish(change: (PlaybackState) -> PlaybackState = { it }) {
        _state.value = change(_state.value).copy(
            queue = queue.map { it.first },
            currentIndex = current,
            isPlaying = engine.isPlaying,
            positionMs = engine.positionMs,
            durationMs = queue.getOrNull(current)?.first?.durationMs ?: 0L,
        )
    }
}
