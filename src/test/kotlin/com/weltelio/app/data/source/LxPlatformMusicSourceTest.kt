/*
 * Checks the kuwo, kugou, qq and migu sources of LxPlatformMusicSource against one server whose
 * catalog supplies the expected results. Before each test, a weltelio.lx.<platform>.baseUrl
 * property points each platform at its own path under the server. Sources are therefore created
 * inside the tests, after that setup. Tests cover search and paging, blank and failed searches,
 * artist and detail fallbacks, and comment paging.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import standin.StandInServer

class LxPlatformMusicSourceTest {
    private val server = StandInServer(0)
    private val platforms = listOf("kuwo", "kugou", "qq", "migu")

    @Before
    fun pointAtStandIn() {
        platforms.forEach { System.setProperty("weltelio.lx.$it.baseUrl", "${server.baseUrl}/$it") }
    }

    @After
    fun stop() = server.close()

    private fun sources() = with(LxPlatformMusicSource) { listOf(kuwo(), kugou(), qq(), migu()) }

    /** Kugou's song ids are zero-padded file hashes of the catalog id. */
    private fun List<Song>.catalogIds() = map { it.id.trimStart('0') }

    @Test
    fun eachPlatformSearchesAndOpensPlaylistsThroughStandIn() = runBlocking {
        // Expected ids come straight from the server's catalog, so their order is the order every
        // platform must return.
        val ids = server.catalog.searchSongs("林间").map { it.id }
        for (source in sources()) {
            val id = source.platform.id
            val songs = source.searchSongs("林间", 10, 0)
            // The platform id is each assertion's message, so a failure names the platform.
            // catalogIds strips leading zeros: a kugou id padded to 32 characters compares as 301,
            // while other ids pass unchanged.
            assertEquals(id, ids, songs.catalogIds())
            assertTrue(id, songs.all { it.sourceId == id && it.artist == "林间" && it.album.isNotBlank() })
            assertEquals(id, listOf("128k", "320k", "flac"), songs.first().lxQualities.map { it.type })
            assertEquals(id, listOf("城市夜行"), source.searchAlbums("城市", 10, 0).map { it.title })
            assertEquals(id, listOf("夏至乐队"), source.searchArtists("夏至", 10, 0).map { it.title })
            val playlist = source.searchPlaylists("夜晚", 10, 0).single()
            assertEquals(id, listOf("城市夜行", "地铁末班车", "Low Tide"), source.playlistDetail(playlist).songs.map { it.title })
        }
        // Only kugou is checked for a hash, on the last quality of a song found through search
        // rather than searchSongs.
        assertNotNull(LxPlatformMusicSource.kugou().search("山风").single().lxQualities.last().hash)
    }

    @Test
    fun offsetRoundsDownToPageAndBlankKeywordSkipsSearch() = runBlocking {
        val source = LxPlatformMusicSource.kuwo()
        assertEquals(emptyList<Song>(), source.searchSongs("  ", 10, 0))
        assertEquals(emptyList<MusicPlaylist>(), source.searchAlbums(" ", 10, 0))
        // Both caches stay empty, so a blank keyword returns without storing anything.
        assertTrue(source.songSearchCache.isEmpty() && source.collectionSearchCache.isEmpty())
        val ids = server.catalog.searchSongs("林间").map { it.id }
        assertEquals(ids.take(3), source.searchSongs("林间", 3, 0).catalogIds())
        // Offset 4 with limit 3 is page 2, which starts at item 3.
        assertEquals(ids.drop(3), source.searchSongs("林间", 3, 4).catalogIds())
    }

    @Test
    fun failedCollectionSearchIsCachedAsEmpty() = runBlocking {
        val source = LxPlatformMusicSource.qq()
        // The fetch lambda throws, the call yields an empty list, and that empty result is stored
        // for this keyword, limit, offset and kind.
        assertEquals(emptyList<MusicPlaylist>(), source.searchCollections("林间", 10, 0, "Album") { _, _, _ -> error("down") })
        val later = source.searchCollections("林间", 10, 0, "Album") { _, _, _ -> listOf(MusicPlaylist("qq:album:1", "晨雾", "qq")) }
        // The identical request is answered from that cache, so the second lambda's album never
        // appears.
        assertEquals(emptyList<MusicPlaylist>(), later)
    }

    @Test
    fun artistSongsPageOrFallBackToSongSearch() = runBlocking {
        val unknown = MusicPlaylist("qq:artist:999", "北川遥", "qq", kind = PlaylistKind.Artist)
        // Id 999 is unknown to qq, so artistSongs falls back to a song search by the artist's name
        // and returns those two songs.
        assertEquals(listOf("青い街", "雨の駅"), LxPlatformMusicSource.qq().artistSongs(unknown, 10, 0).map { it.title })
        val kugou = LxPlatformMusicSource.kugou()
        val artist = kugou.searchArtists("北川", 10, 0).single()
        // Limit 1 at offset 1 is this artist's second song.
        assertEquals(listOf("雨の駅"), kugou.artistSongs(artist, 1, 1).map { it.title })
        val kuwo = LxPlatformMusicSource.kuwo()
        val page = kuwo.playlistDetail(kuwo.searchArtists("林间", 10, 0).single())
        assertEquals(listOf("晨雾", "城市夜行"), page.albums.map { it.title })
        // An artist's detail carries its albums and all its songs in catalog order.
        assertEquals(server.catalog.songsOfArtist("101").map { it.id }, page.songs.map { it.id })
    }

    @Test
    fun detailWithoutPayloadFallsBackToTitleSearch() = runBlocking {
        val album = MusicPlaylist("migu:album:999", "晨雾", "migu", kind = PlaylistKind.Album)
        val detail = LxPlatformMusicSource.migu().playlistDetail(album)
        assertEquals(server.catalog.searchSongs("晨雾").map { it.id }, detail.songs.map { it.id })
        // The title search finds three songs, hence 3首, and the detail takes the first song's
        // cover.
        assertEquals("3首", detail.subtitle)
        assertEquals(detail.songs.first().cover, detail.cover)
    }

    @Test
    fun commentsComeOnTheFirstPageOnly() = runBlocking {
        val song = Song("301", "晨雾里的光", "林间", "")
        for (source in sources()) {
            val id = source.platform.id
            // Kugou looks a song up by a 32-character id, so 301 is left-padded with zeros; the
            // other platforms use 301 as is.
            val target = if (id == "kugou") song.copy(id = "301".padStart(32, '0')) else song
            val hot = source.commentsForSong(target, PlaylistCommentSort.Hot, 0, 20)
            // The hot sort orders by like count, highest first.
            assertEquals(id, listOf(52, 30, 12), hot.comments.map { it.likedCount })
            assertEquals(id, 3, hot.totalCount)
            val latest = source.commentsForSong(target, PlaylistCommentSort.Latest, 0, 20).comments
            assertEquals(id, listOf("副歌写得真好", "前奏好温柔", "每天早上都听这首"), latest.map { it.content })
            assertEquals(id, 1700200000000L, latest.first().timeMs)
            // Offset 20 with page size 20 asks for a second page, which comes back empty on every
            // platform.
            assertEquals(id, 0, source.commentsForSong(target, PlaylistCommentSort.Hot, 20, 20).comments.size)
        }
    }
}
