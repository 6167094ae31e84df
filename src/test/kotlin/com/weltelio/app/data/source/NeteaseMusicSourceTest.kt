/*
 * Tests NeteaseMusicSource on a NeteaseApiClient that reaches the server through the
 * weltelio.netease.baseUrl property, with a quality lambda fixed at Lossless. JUnit 4 builds a new
 * instance for each test method, so every test gets a fresh server and source. Tests that need an
 * account call login first; the rest run signed out. Coverage spans search caching, comment
 * paging, playlists and subscriptions, QR and SMS login, likes, lyric timing and catalog lists.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInReply
import standin.StandInServer

class NeteaseMusicSourceTest {
    private val server = StandInServer(0)
    /**
     * The chain sets the property before NeteaseApiClient is constructed; let ignores the previous
     * value that setProperty returns.
     */
    private val source = System.setProperty("weltelio.netease.baseUrl", server.baseUrl)
        .let { NeteaseMusicSource(NeteaseApiClient()) { PlaybackQuality.Lossless } }
    private val song = Song("301", "晨雾里的光", "林间", "netease")

    @After
    fun stop() = server.close()

    /**
     * Requesting the QR URL marks the code as opened on the server; checkQrLogin then reports 803,
     * the signed-in code.
     */
    private suspend fun login() {
        val code = source.createQrLogin()
        httpRequest(code.qrUrl)
        assertEquals(803, source.checkQrLogin(code.key).code)
    }

    @Test
    fun searchPagesCachesClampedRequestsAndSearchesTheDefaultQueryWhenBlank() = runBlocking {
        val first = source.searchSongs("晨雾", 1, 0)
        assertEquals(
            listOf(Song("301", "晨雾里的光", "林间", "netease", "晨雾", "${server.baseUrl}/cover?color=3cb371", 214000, "101")),
            first,
        )
        assertEquals(listOf("302"), source.searchSongs("晨雾", 1, 1).map { it.id })
        // A leading space, limit 0 and offset -5 still return the very same list instance. This
        // shows the keyword is trimmed and limit and offset are clamped to 1 and 0, matching the
        // first request's cache entry.
        assertSame(first, source.searchSongs(" 晨雾", 0, -5))
        // A blank keyword searches the default query; limit 60 yields eight songs.
        assertEquals(listOf("301", "302", "303", "304", "305", "306", "307", "312"), source.searchSongs("  ", 60, 0).map { it.id })
    }

    @Test
    fun songCommentsSortPageAndRepliesAndTotalFallsBackToThePageSize() = runBlocking {
        val hot = source.songComments(song, PlaylistCommentSort.Hot, 0, 2)
        assertEquals(listOf(501L, 503L), hot.comments.map { it.id })
        // The total of three comes from the server, while the page holds two.
        assertEquals(3, hot.totalCount)
        assertEquals(1, hot.comments[0].replyCount)
        assertEquals(listOf("我也是"), source.songCommentReplies(song, 501).map { it.content })
        val latest = source.songComments(song, PlaylistCommentSort.Latest, 0, 2)
        assertEquals(listOf(503L, 502L), latest.comments.map { it.id })
        assertTrue(latest.comments[1].images.single().url.endsWith("f0e68c"))
        // Offset 2 with limit 2 returns the remaining, oldest comment, 501.
        assertEquals(listOf(501L), source.songComments(song, PlaylistCommentSort.Latest, 2, 2).comments.map { it.id })
        val playlist = MusicPlaylist("401", "清晨华语", "netease")
        assertEquals(listOf(505L, 506L), source.playlistComments(playlist, PlaylistCommentSort.Hot, 0, 20).comments.map { it.id })
        // A gateway reply without a total.
        server.route("/comment/music") { StandInReply(JSONObject().put("comments", JSONArray().put(JSONObject().put("commentId", 9)))) }
        // With no total in the reply, totalCount falls back to the page's comment count, here 1.
        assertEquals(1, source.songComments(song, PlaylistCommentSort.Hot, 0, 20).totalCount)
    }

    @Test
    fun userPlaylistsSkipIdZeroRetryFailuresAndShowSubscriptions() = runBlocking {
        // User id 0 gives an empty list.
        assertEquals(emptyList<MusicPlaylist>(), source.userPlaylistsCached(0))
        val mine = source.userPlaylistsCached(10001)
        assertEquals(listOf("401" to true, "404" to false), mine.map { it.id to it.subscribed })
        assertEquals(PlaylistKind.UserPlaylist, mine[0].kind)
        assertEquals(emptyList<MusicPlaylist>(), source.userPlaylistsCached(99))
        // A failed load for user 99 is not cached, so a later call tries again.
        assertNull(source.playlistListCache["user-playlists-99"])
        login()
        source.setPlaylistSubscribed(MusicPlaylist("402", "夜晚城市", "netease"), true)
        // The subscription shows up in a later cached call, between 401 and 404.
        assertEquals(listOf("401", "402", "404"), source.userPlaylistsCached(10001).map { it.id })
        assertTrue(source.playlistDetail(MusicPlaylist("402", "夜晚城市", "netease")).subscribed)
        source.addSongToPlaylist(song.copy(id = "302"), mine[1])
        // addSongToPlaylist appends, so 302 follows the playlist's 301 and 310.
        assertEquals(listOf("301", "310", "302"), source.playlistDetail(mine[1]).songs.map { it.id })
    }

    @Test
    fun qrLoginSignsInOnceTheCodeIsOpenedAndTheCookieRestoresIt() = runBlocking {
        val code = source.createQrLogin()
        // The check reports 801 before the QR URL is opened, 803 once it is, and 800 when the same
        // key is checked again.
        assertEquals(801, source.checkQrLogin(code.key).code)
        httpRequest(code.qrUrl)
        val state = source.checkQrLogin(code.key).loginState!!
        assertEquals(NeteaseUser(10001, "试听用户", "${server.baseUrl}/cover?color=6a5acd"), state.user)
        assertEquals(800, source.checkQrLogin(code.key).code)
        // A new client given only the saved cookie is signed in as the same user.
        val restored = NeteaseMusicSource(NeteaseApiClient().apply { cookie = state.cookie }) { PlaybackQuality.Standard }
        assertEquals(10001L, restored.loginState().user?.userId)
        restored.logout()
        assertEquals("", restored.apiClient.cookie)
        assertNull(source.loginState().user)
        assertTrue(source.sendCaptcha("13800000000").success)
        assertFalse(source.loginWithCaptcha("13800000000", "0000").success)
    }

    @Test
    fun likeToggleNeedsSignInAndChangesLikedSongs() = runBlocking {
        // Changing a like while signed out throws IOException.
        assertThrows(IOException::class.java) { runBlocking { source.setSongLiked(song, false) } }
        login()
        val other = Song("302", "山风", "林间", "netease")
        source.setSongLiked(other, true)
        // Liked ids now include 302 besides the account's 301 and 310.
        assertEquals(setOf("301", "302", "310"), source.likedSongIds(10001))
        source.setSongLiked(song, false)
        assertEquals(listOf("302", "310"), source.likedSongs(10001).songs.map { it.id })
    }

    @Test
    fun lyricsCarryTranslationRomanizationAndEvenWordTiming() = runBlocking {
        val lines = source.lyrics(Song("308", "青い街", "北川遥", "netease"))
        // Two lines, at 0 ms and 14000 ms.
        assertEquals(listOf(0L, 14000L), lines.map { it.timeMs })
        assertEquals("走在蓝色的街道", lines[0].translation)
        assertEquals("kimi no koe ga suru", lines[1].romanization)
        val words = lines[0].words!!
        assertEquals("青い街を歩く", words.joinToString("") { it.text })
        // 2333 matches 14000 / 6 in integer division: the 14000 ms to the next line shared evenly
        // among the six characters of 青い街を歩く.
        assertEquals(2333L to 2333, words[1].offsetMs to words[1].durationMs)
        val english = source.lyrics(Song("310", "Low Tide", "Echo Lane", "netease"))[0]
        // English lyrics split at spaces, each word keeping its following space.
        assertEquals(listOf("The ", "tide ", "is ", "low ", "tonight"), english.words!!.map { it.text })
        assertNull(source.lyrics(Song("302", "山风", "林间", "netease"))[0].translation)
    }

    @Test
    fun streamsHomeListsAndArtistDetailComeFromTheCatalog() = runBlocking {
        // level=lossless comes from the quality lambda returning Lossless.
        assertTrue(source.streamUrl(song).endsWith("level=lossless"))
        assertThrows(IOException::class.java) { runBlocking { source.streamUrl(Song("999", "无", "无", "netease")) } }
        assertEquals(3, source.podcasts().songs.size)
        // Two personalFm calls give 301 to 303 and then 304 to 306, so each call moves on.
        assertEquals(listOf("301", "302", "303", "304", "305", "306"), (source.personalFm().songs + source.personalFm().songs).map { it.id })
        login()
        // Neither of the account's liked songs, 301 and 310, appears in daily discovery.
        assertTrue(source.dailyDiscovery().songs.none { it.id in setOf("301", "310") })
        assertEquals(listOf("304", "311"), source.cloudSongs().songs.map { it.id })
        val artist = source.searchArtists("林间", 10, 0).single()
        val detail = source.playlistDetail(artist)
        assertEquals(listOf("201", "202"), detail.albums.map { it.id })
        assertEquals(listOf("301", "302"), source.playlistDetail(detail.albums[0]).songs.map { it.id })
        // Limit 2 at offset 2 gives the artist's third and fourth songs.
        assertEquals(listOf("303", "304"), source.artistSongs(artist, 2, 2).map { it.id })
    }
}
