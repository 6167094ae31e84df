/*
 * Tests the view model end to end against a local StandInServer. System properties point the
 * Netease client and the kuwo, kugou, qq and migu sources at paths on that server before the
 * classes are built. Calls run on the main dispatcher through act, and because the view model's
 * work finishes later, each check polls uiState with await until it holds or ten seconds pass.
 * StandInTest gives each test its own data folder, server and view model, and closes the view
 * model and then the server after every test.
 */
package com.weltelio.app

import android.content.Context
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import coil.ImageLoader
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.repository.ALL_SOURCES_ID
import com.weltelio.app.data.repository.MusicRepository
import com.weltelio.app.data.source.LxCustomSources
import com.weltelio.app.data.source.MusicSourceRegistry
import com.weltelio.app.data.source.NeteaseApiClient
import com.weltelio.app.playback.PlayerController
import java.io.File
import java.net.URI
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

/** Waits up to ten seconds for [condition]. */
fun await(condition: () -> Boolean) {
    // The condition is tested before the clock, so a condition that becomes true on the last poll
    // still passes.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // check throws IllegalStateException with this text once the deadline has passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Polls every 20 ms, blocking the test thread between checks.
        Thread.sleep(20)
    }
}

/** Lets the UI settle until [condition] holds, failing after ten seconds (waitUntil never gives up). */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.awaitUi(condition: () -> Boolean) = await {
    // Each poll first lets Compose finish pending work, so the condition sees the settled UI.
    waitForIdle()
    condition()
}

/** Runs [block] on the UI thread, as the screens call the view model. */
fun <T> WelteLioViewModel.act(block: WelteLioViewModel.() -> T): T = runBlocking(Dispatchers.Main) { block() }

/** The program's own classes over [server], keeping settings in [dataDir]. */
fun newViewModel(server: StandInServer, dataDir: File = Files.createTempDirectory("data").toFile()): WelteLioViewModel {
    // Set before the client and repository below are constructed. Each source gets its own path,
    // e.g. kuwo at baseUrl/kuwo.
    System.setProperty("weltelio.netease.baseUrl", server.baseUrl)
    listOf("kuwo", "kugou", "qq", "migu").forEach { System.setProperty("weltelio.lx.$it.baseUrl", "${server.baseUrl}/$it") }
    // Every view model gets a fresh, empty music folder.
    System.setProperty("weltelio.musicDir", Files.createTempDirectory("music").toString())
    val client = NeteaseApiClient()
    val player = PlayerController(Context(), ImageLoader(Context()))
    return WelteLioViewModel(client, MusicRepository(MusicSourceRegistry.create(client) { LxCustomSources.quality }), player, dataDir)
}

/** A test over the stand-in server and a view model of the program's own classes, both closed after it. */
abstract class StandInTest {
    /**
     * JUnit builds a new instance for each test method, so these fields give every test its own
     * folder, server and view model.
     */
    val dataDir: File = Files.createTempDirectory("data").toFile()
    val server = StandInServer(0)
    val vm = newViewModel(server, dataDir)

    /** Signs in by QR: the stand-in counts the code as scanned once its URL is opened. */
    fun signIn() {
        // The QR login arrives later, hence the wait before qrUrl is read.
        vm.act { createQrLogin() }
        await { vm.uiState.qrLogin != null }
        // readText sends a GET to the QR URL; the body is discarded.
        URI(vm.uiState.qrLogin!!.qrUrl).toURL().readText()
    }

    @After
    fun stop() {
        // The view model closes before the server it talks to.
        vm.close()
        server.close()
    }
}

class WelteLioViewModelTest : StandInTest() {
    @Test
    fun allSourceSongSearchFillsPerSourcePagesLoadsMoreAndDropsStalePages() {
        vm.act { search("林间") }
        // With all sources on, the first page gives 15 songs covering all five sources.
        await { vm.uiState.searchResults.size == 15 }
        assertEquals(setOf("netease", "kuwo", "kugou", "qq", "migu"), vm.uiState.searchResults.map { it.sourceId }.toSet())
        assertTrue(vm.uiState.searchHasMoreSongs)
        // Loading more brings the total to 25, after which no further songs are offered.
        vm.act { loadMoreSearchResults(SearchResultKind.Songs) }
        await { !vm.uiState.isLoadingMoreSearch }
        assertEquals(25, vm.uiState.searchResults.size)
        assertFalse(vm.uiState.searchHasMoreSongs)

        vm.act { search("晚霞") }
        await { vm.uiState.searchResults.size == 5 }
        val shown = vm.uiState.searchResults
        // A page for the earlier keyword, arriving after the new search, must leave the shown
        // results untouched.
        runBlocking(Dispatchers.Main) { vm.progressiveAllSourceSongSearchPage("netease", "林间", vm.uiState.sourceSettings, ALL_SOURCES_ID, 1L) }
        assertEquals(shown, vm.uiState.searchResults)
        // History lists the newest keyword first.
        assertEquals(listOf("晚霞", "林间"), vm.uiState.searchHistory)
    }

    @Test
    fun collectionSearchInterleavesSourcesLoadsMoreAndSaysWhenNothingIsFound() {
        vm.act { search("林间") }
        await { vm.uiState.searchArtists.isNotEmpty() && vm.uiState.searchPlaylists.size == 15 }
        // The first five playlists come one from each source in source order, which shows the
        // lists are interleaved.
        assertEquals(listOf("netease", "kuwo", "kugou", "qq", "migu"), vm.uiState.searchPlaylists.take(5).map { it.sourceId })
        assertTrue(vm.uiState.searchPlaylistHasMore)
        // Loading more adds nothing here, and the has-more flag turns off.
        vm.act { loadMoreSearchResults(SearchResultKind.Playlists) }
        await { !vm.uiState.isLoadingMoreSearch }
        assertEquals(15, vm.uiState.searchPlaylists.size)
        assertFalse(vm.uiState.searchPlaylistHasMore)

        // Narrowed to netease, the album search finds two albums and offers no more.
        vm.act { selectSearchSource("netease") }
        await { vm.uiState.searchAlbums.isNotEmpty() }
        assertEquals(listOf("晨雾", "城市夜行"), vm.uiState.searchAlbums.map { it.title })
        assertFalse(vm.uiState.searchAlbumHasMore)
        // A search with no hits sets searchEmptyMessage and also a general message.
        vm.act { search("不存在的歌") }
        await { !vm.uiState.isSearching && vm.uiState.searchEmptyMessage != null }
        assertEquals("没有找到相关歌曲", vm.uiState.message)
    }

    @Test
    fun playlistOpensWithItsSongsFiltersThemAndPlaysFromTheTappedSong() {
        await { vm.uiState.featuredPlaylists.isNotEmpty() }
        vm.act { openPlaylist(uiState.featuredPlaylists.first { it.title == "清晨华语" }) }
        await { !vm.uiState.isPlaylistLoading }
        assertEquals(5, vm.uiState.playlistSongs.size)
        // The filter keeps two of the five songs.
        vm.act { updatePlaylistSongSearchQuery("夏至") }
        assertEquals(listOf("夏至未至", "海边公路"), vm.uiState.playlistSongs.map { it.title })
        // Playing from the filtered list queues only those two songs, starting at the tapped one.
        vm.act { playSong(uiState.playlistSongs[0]) }
        await { vm.playbackState.queue.size == 2 }
        assertEquals("夏至未至", vm.playbackState.currentSong?.title)
        await { vm.uiState.lyrics.isNotEmpty() }
        assertEquals("蝉声响起的午后", vm.uiState.lyrics[0].text)
        // next moves to the second song of that queue.
        vm.act { next() }
        await { vm.playbackState.currentSong?.title == "海边公路" }
        vm.act { showPlaylistComments() }
        await { vm.uiState.playlistComments.isNotEmpty() }
        assertEquals(listOf("歌单很用心", "配咖啡刚好"), vm.uiState.playlistComments.map { it.content })
    }

    @Test
    fun likingAsksForSignInAndWorksAfterQrSignIn() {
        vm.act { search("晚霞") }
        await { vm.uiState.searchResults.any { it.sourceId == "netease" } }
        val song = vm.uiState.searchResults.first { it.sourceId == "netease" }
        // Without sign-in, a like only raises the prompt.
        vm.act { toggleSongLike(song) }
        assertNotNull(vm.uiState.likePrompt)
        // Dismissing with a text shows that text as the message.
        vm.act { dismissLikePrompt("稍后再说") }
        assertEquals("稍后再说", vm.uiState.message)

        signIn()
        // Sign-in finishes asynchronously; the wait covers both the user and their playlists.
        await { vm.uiState.user != null && vm.uiState.userPlaylists.isNotEmpty() }
        assertEquals("试听用户", vm.uiState.user?.nickname)
        vm.act { toggleSongLike(song) }
        // After sign-in the like goes through and no prompt is raised.
        await { vm.isSongLiked(song) }
        assertNull(vm.uiState.likePrompt)
    }

    @Test
    fun localPlaylistIsCreatedTakesASongAndIsDeleted() {
        // A blank name is rejected with a message and creates nothing, as single() below confirms.
        vm.act { createLocalPlaylist("  ") }
        assertEquals("请输入歌单名称", vm.uiState.message)
        vm.act { createLocalPlaylist("跑步") }
        val playlist = vm.uiState.localPlaylists.single()
        assertEquals(PlaylistKind.LocalPlaylist, playlist.kind)
        vm.act { search("晚霞") }
        await { !vm.uiState.isSearching }
        vm.act { openAddToPlaylistChooser(uiState.searchResults[0]) }
        // Adding through the chooser clears chooserSong.
        vm.act { addPlaylistChooserSongToPlaylist(playlist) }
        assertNull(vm.uiState.chooserSong)
        assertEquals(listOf("晚霞"), vm.uiState.localPlaylists.single().songs.map { it.title })
        vm.act { deleteLocalPlaylist(uiState.localPlaylists.single()) }
        assertEquals(emptyList<Any>(), vm.uiState.localPlaylists)
    }

    @Test
    fun settingsAreReadBackByANewViewModelOnTheSameDataFolder() {
        val dir = Files.createTempDirectory("data").toFile()
        // use closes the first view model before the second is built on the same folder.
        newViewModel(server, dir).use { first ->
            first.act {
                selectThemeUiMode(ThemeUiModeOption.Dark)
                setSourceEnabled("kuwo", false)
                // The source's name comes from the @name tag in the script's header comment.
                saveCustomSource("/**\n * @name 测试源\n */\n")
                updateCustomSource(uiState.sourceSettings.customSources.single().id) { it.copy(enabled = false) }
                createLocalPlaylist("跑步")
            }
        }
        // uiState is read right after construction, so the test expects the settings to be loaded
        // by then.
        val again = newViewModel(server, dir).use { it.uiState }
        assertEquals(ThemeUiModeOption.Dark, again.themeUiMode)
        assertFalse("kuwo" in again.sourceSettings.enabledSourceIds)
        assertEquals("测试源" to false, again.sourceSettings.customSources.single().let { it.name to it.enabled })
        assertEquals(listOf("跑步"), again.localPlaylists.map { it.title })
        // The loaded custom sources are also what LxCustomSources.configs holds.
        assertEquals(again.sourceSettings.customSources, LxCustomSources.configs)
    }
}
