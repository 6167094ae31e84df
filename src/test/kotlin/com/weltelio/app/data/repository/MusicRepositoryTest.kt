/*
 * Tests MusicRepository directly: playlist search across in-test sources, lyric fallback against a
 * local StandInServer, and songs read from a local music folder. FakeSource answers all three
 * collection searches from one title list after an optional delay. SongsOnlySource implements only
 * MusicSource, so it offers no collection search. The cross-source test runs under runTest, whose
 * virtual time makes the 2.5 and 2.7 second delays pass at once.
 */
package com.weltelio.app.data.repository

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.SourceSettingsState
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.source.CollectionSearchSource
import com.weltelio.app.data.source.MusicSource
import com.weltelio.app.data.source.MusicSourceRegistry
import com.weltelio.app.data.source.NeteaseApiClient
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.StandInServer

class MusicRepositoryTest {
    /** A source whose playlist search gives [titles] (ids are the titles) after [delayMs], or fails when null. */
    private open class FakeSource(id: String, private val titles: List<String>?, private val delayMs: Long = 0) :
        MusicSource, CollectionSearchSource {
        override val info = MusicSourceInfo(id, id)
        override suspend fun search(keyword: String) = emptyList<Song>()
        override suspend fun streamUrl(song: Song) = ""
        override suspend fun featured() = emptyList<MusicPlaylist>()
        override suspend fun searchPlaylists(query: String, limit: Int, offset: Int): List<MusicPlaylist> {
            delay(delayMs)
            // Null titles makes !! throw NullPointerException, so that source fails every search.
            return titles!!.map { MusicPlaylist(it, "$it@${info.id}", info.id) }
        }
        override suspend fun searchAlbums(query: String, limit: Int, offset: Int) = searchPlaylists(query, limit, offset)
        override suspend fun searchArtists(query: String, limit: Int, offset: Int) = searchPlaylists(query, limit, offset)
    }

    /**
     * Not a CollectionSearchSource, so it offers no playlist, album or artist search.
     */
    private class SongsOnlySource(id: String) : MusicSource {
        override val info = MusicSourceInfo(id, id)
        override suspend fun search(keyword: String) = emptyList<Song>()
        override suspend fun streamUrl(song: Song) = ""
        override suspend fun featured() = emptyList<MusicPlaylist>()
    }

    @Test
    fun acrossSourceSearchInterleavesDeduplicatesLimitsAndDropsFailingSlowOrUnsupportedSources() = runTest {
        val repository = MusicRepository(
            MusicSourceRegistry(
                listOf(
                    FakeSource("a", listOf("p1", "p2", "p3")),
                    SongsOnlySource("songs"),
                    FakeSource("failing", null),
                    FakeSource("b", listOf("q1", "p2", "q3"), delayMs = 2_500),
                    FakeSource("slow", listOf("s1"), delayMs = 2_700),
                    FakeSource("disabled", listOf("d1")),
                ),
            ),
        )
        // disabled is left out of the enabled set.
        val settings = SourceSettingsState(enabledSourceIds = setOf("a", "songs", "failing", "b", "slow"))
        val found = repository.searchPlaylists(ALL_SOURCES_ID, "x", 4, 0, settings)
        // Traced with limit 4: a gives p1, p2, p3 and b gives q1, p2, q3. Taking turns yields
        // p1@a, q1@b, p2@a; b's p2 is dropped as the same id, and p3@a fills the fourth place.
        // slow (2.7 s) is missing while b (2.5 s) is kept, and the failing and songs-only sources
        // add nothing.
        assertEquals(listOf("p1@a", "q1@b", "p2@a", "p3@a"), found.map { it.title })
        // Naming one source directly returns its results even though it is not enabled.
        assertEquals(listOf("d1@disabled"), repository.searchArtists("disabled", "x", 4, 0, settings).map { it.title })
    }

    @Test
    fun lyricsFallBackToTheBestNeteaseMatchOnlyFromScore74() = runBlocking {
        StandInServer(0).use { server ->
            System.setProperty("weltelio.netease.baseUrl", server.baseUrl)
            // Built after the property is set, so the Netease client points at this server.
            val repository = MusicRepository(MusicSourceRegistry.create(NeteaseApiClient()))
            // 301 scores 100; the live version 312 only 70 (title contained, artist, no duration).
            val matched = repository.lyrics(Song("k1", "晨雾里的光", "林间", "kuwo", durationMs = 214_000))
            assertEquals(listOf("晨雾漫过窗台", "光落在你肩上", "我们慢慢醒来"), matched.map { it.text })
            // Title and duration alone make 70.
            assertEquals(emptyList<Any>(), repository.lyrics(Song("k2", "晨雾里的光", "别人", "kuwo", durationMs = 214_000)))
        }
    }

    @Test
    fun localSongsAreSearchedByFileNameAndStreamFromTheirFile() = runBlocking {
        val dir = Files.createTempDirectory("music").toFile()
        File(dir, "林间 - 山风.mp3").writeText("")
        // Only audio files are found: the .txt is ignored, while the .flac in a subfolder is
        // included.
        File(dir, "notes.txt").writeText("")
        File(dir, "live").mkdir()
        File(dir, "live/山风现场.flac").writeText("")
        System.setProperty("weltelio.musicDir", dir.path)
        val repository = MusicRepository(MusicSourceRegistry.create(NeteaseApiClient()))
        val songs = repository.searchSongs("local", "山风", 10, 0, SourceSettingsState())
        // A name in the form "artist - title" splits into both parts. A name without the separator
        // becomes the title, with the default artist.
        assertEquals(listOf("未知歌手" to "山风现场", "林间" to "山风"), songs.map { it.artist to it.title })
        // A local song streams from the file: URI of its file.
        assertEquals(File(dir, "林间 - 山风.mp3").toURI().toString(), repository.streamUrl(songs[1]))
        // An empty enabled set turns the local source off as well.
        assertEquals(emptyList<Song>(), repository.searchSongs("local", "山风", 10, 0, SourceSettingsState(enabledSourceIds = emptySet())))
    }
}
