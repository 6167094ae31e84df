/*
 * Tests how PlayerController builds a queue through a resolver, reports failures, lets a newer
 * play replace an older one, steps under each PlaybackMode and runs the sleep timer. Most tests
 * use runTest, where the controller works in backgroundScope and AudioEngine reads
 * testScheduler.currentTime. There, advanceTimeBy moves both coroutine delays and the playback
 * position. The first test uses real dispatchers instead, polling until artwork from the server's
 * cover URL reaches the session.
 */
package com.weltelio.app.playback

import android.content.Context
import coil.ImageLoader
import com.weltelio.app.data.model.Song
import device.AudioEngine
import device.MediaSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer
import standin.coverUrl

@OptIn(ExperimentalCoroutinesApi::class)
class PlayerControllerTest {
    private fun song(id: String, durationMs: Long = 10_000L, cover: String = "") =
        Song(id, "歌$id", "歌手", "demo", cover = cover, durationMs = durationMs)

    /** Songs whose id starts with x resolve to nothing, with t throw; the others refine the artist. */
    private fun resolver(delayMs: Long = 0L): suspend (Song) -> Pair<Song, String>? = { song ->
        delay(delayMs)
        check(!song.id.startsWith("t"))
        if (song.id.startsWith("x")) null else song.copy(artist = "refined") to "stream:${song.id}"
    }

    /**
     * backgroundScope is cancelled when runTest finishes, so the controller's coroutines end with
     * the test; the engine's clock is the virtual scheduler time.
     */
    private fun TestScope.controller() = PlayerController(
        Context(), ImageLoader(Context()), AudioEngine { testScheduler.currentTime }, MediaSession(), backgroundScope,
    )

    private val PlayerController.ids get() = state.value.queue.map { it.id }

    @Test
    fun playsFirstPlayableSongWithArtworkThenQueuesTheRestInListOrder() = runBlocking {
        val server = StandInServer(0)
        val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
        val engine = AudioEngine()
        val session = MediaSession()
        val player = PlayerController(Context(), ImageLoader(Context()), engine, session, scope)
        // Start index 1 points at x1, which resolves to null, and t2 throws. Both are dropped, so
        // the queue is a, b, c and b plays at index 1.
        val songs = listOf(song("a"), song("x1"), song("b", cover = coverUrl(server.baseUrl, "ff0000")), song("t2"), song("c"))
        player.play(songs, 1, resolver())
        // Polls real time for up to 10 seconds until three songs are queued and the session holds
        // artwork.
        withTimeout(10_000) { while (player.state.value.queue.size < 3 || session.artwork == null) delay(20) }
        // The scope is cancelled before the asserts so no later state change races them.
        scope.cancel()
        server.close()
        assertEquals(listOf("a", "b", "c"), player.ids)
        assertEquals(1, player.state.value.currentIndex)
        // The playing song is the resolver's copy with the refined artist.
        assertEquals("refined", player.state.value.currentSong?.artist)
        assertEquals("stream:b", engine.url)
        assertEquals("歌b", session.title)
    }

    @Test
    fun resolveFailureSetsErrorAndNewerPlayStopsOlderAppending() = runTest {
        val player = controller()
        player.play(listOf(song("x1"), song("t2")), 0, resolver(100))
        advanceTimeBy(300)
        // Both songs fail, and the message names the first, x1.
        assertEquals("《歌x1》无法播放", player.state.value.errorMessage)
        assertNull(player.state.value.currentSong)
        player.play(listOf(song("a"), song("b"), song("c")), 0, resolver(100))
        advanceTimeBy(150)
        // This play starts 150 ms into the previous one, after a resolved but while b is pending;
        // the older play must not append b or c afterward.
        player.play(listOf(song("d"), song("e")), 0, resolver(100))
        advanceTimeBy(1_000)
        assertEquals(listOf("d", "e"), player.ids)
        // A successful play clears the earlier error.
        assertNull(player.state.value.errorMessage)
        player.playNext(song("x3"), resolver(100))
        advanceTimeBy(200)
        assertEquals("《歌x3》无法播放", player.state.value.errorMessage)
        player.playNext(song("f"), resolver(100))
        advanceTimeBy(200)
        // playNext inserts right after the current song d, and the failed x3 is never inserted.
        assertEquals(listOf("d", "f", "e"), player.ids)
    }

    @Test
    fun nextPreviousAndSongEndFollowTheMode() = runTest {
        val player = controller()
        player.play(List(4) { song("$it") }, 0, resolver())
        runCurrent()
        advanceTimeBy(1_000)
        runCurrent()
        assertEquals(1_000L, player.state.value.positionMs)
        player.previous()
        // previous at 1000 ms moves to the previous song, wrapping from index 0 to 3.
        assertEquals(3, player.state.value.currentIndex)
        player.next()
        assertEquals(0, player.state.value.currentIndex)
        player.seekTo(9_900)
        advanceTimeBy(500)
        // Seeking 100 ms before the 10000 ms end lets the song finish within 500 ms, moving to
        // index 1.
        assertEquals(1, player.state.value.currentIndex)

        player.selectPlaybackMode(PlaybackMode.SingleLoop)
        player.next()
        // Under SingleLoop an explicit next still advances.
        assertEquals(2, player.state.value.currentIndex)
        player.seekTo(9_900)
        advanceTimeBy(500)
        assertEquals(2, player.state.value.currentIndex)
        // A song that ends under SingleLoop restarts at index 2 from near zero.
        assertTrue(player.state.value.positionMs < 1_000L)

        player.selectPlaybackMode(PlaybackMode.Shuffle)
        repeat(10) {
            val before = player.state.value.currentIndex
            if (it % 2 == 0) player.next() else player.previous()
            // In Shuffle, none of these ten alternating next and previous calls stays on the same
            // index.
            assertNotEquals(before, player.state.value.currentIndex)
        }
    }

    @Test
    fun sleepTimerWaitsForSongEndOrPausesAfterMinutes() = runTest {
        val player = controller()
        player.play(listOf(song("a", 90_000L), song("b", 90_000L)), 0, resolver())
        runCurrent()
        // One minute with true as the second argument: the stop waits for the current song to end.
        player.startSleepTimer(1, true)
        advanceTimeBy(61_000)
        // At 61 s the minute is over, but the 90 s song is still playing.
        assertTrue(player.state.value.isPlaying)
        advanceTimeBy(30_000)
        assertFalse(player.state.value.isPlaying)
        // Playback stops at the end of a without moving on to b, and the timer is cleared.
        assertEquals(0, player.state.value.currentIndex)
        assertNull(player.state.value.sleepTimerMinutes)

        player.togglePlayback()
        advanceTimeBy(300)
        // Resuming after that stop plays the next song, b.
        assertEquals(1, player.state.value.currentIndex)
        player.startSleepTimer(1, false)
        advanceTimeBy(60_300)
        // With false, the pause comes once the minute is up, mid-song, still on b.
        assertFalse(player.state.value.isPlaying)
        assertEquals(1, player.state.value.currentIndex)
    }
}
