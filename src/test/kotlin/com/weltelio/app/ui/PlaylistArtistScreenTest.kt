/*
 * Drives the whole app through the shared view model `vm` from StandInTest, covering playlist and
 * artist pages. Each test calls `open` first, which renders `WelteLioApp(vm)`, opens a page on the
 * view model and waits for a known line of text. The test then clicks and types on screen and
 * checks either the view model's state or the on-screen order of texts. Waits on view-model state
 * go through `awaitUi`.
 */
package com.weltelio.app.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.weltelio.app.StandInTest
import com.weltelio.app.act
import com.weltelio.app.await
import com.weltelio.app.awaitUi
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaylistKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class PlaylistArtistScreenTest : StandInTest() {
    /**
     * Content is set before the page is opened, so the first frame already belongs to the app. The
     * wait uses `onAllNodesWithText` so that several matches still count as shown, where
     * `onNodeWithText` would fail on more than one.
     */
    private fun ComposeUiTest.open(page: MusicPlaylist, shown: String) {
        setContent { WelteLioApp(vm) }
        vm.act { openPlaylist(page) }
        awaitUi { onAllNodesWithText(shown).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Compares on-screen order by the top edge of a text's bounds in the root. It fails unless
     * exactly one node has that text.
     */
    private fun ComposeUiTest.top(text: String) = onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private val morning = MusicPlaylist("401", "清晨华语", "netease")

    @Test
    fun playlistSongsNarrowBySearchAndPlayAllStartsTheFirstShown() = runComposeUiTest {
        open(morning, "山风")
        onNodeWithText("5 首歌").assertExists()
        onNodeWithContentDescription("搜索歌单").performClick()
        // The search box is found as the only node that accepts text input.
        onNode(hasSetTextAction()).performTextInput("夏至")
        // The song 山风 disappearing shows the filter on 夏至 has been applied.
        awaitUi { onAllNodesWithText("山风").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("海边公路").assertExists()
        onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Escape) }
        onNodeWithText("播放全部").performClick()
        // A queue of two means "play all" took only the songs still shown by the search, even
        // after Escape was pressed in the field.
        awaitUi { vm.playbackState.queue.size == 2 }
        assertEquals("夏至未至", vm.playbackState.currentSong?.title)
    }

    @Test
    fun unsubscribingAsksFirstThenOffersToSubscribe() = runComposeUiTest {
        signIn()
        // The user must be set before the page opens, because the test expects the page to show
        // 已收藏 (saved).
        await { vm.uiState.user != null }
        open(morning, "已收藏")
        onNodeWithText("已收藏").performClick()
        onNodeWithText("取消收藏歌单？").assertExists()
        // While the confirm dialog is up, the playlist is still marked subscribed: the first click
        // only asks.
        assertTrue(vm.uiState.selectedPlaylist!!.subscribed)
        onNodeWithText("取消收藏").performClick()
        // Matching is on the whole text, so 收藏 (save) here does not match the earlier 已收藏 (saved).
        awaitUi { onAllNodesWithText("收藏").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("取消收藏歌单？").assertDoesNotExist()
    }

    @Test
    fun commentsShowAndTheSortChangesTheirOrder() = runComposeUiTest {
        open(morning, "山风")
        onNodeWithText("评论").performClick()
        awaitUi { onAllNodesWithText("配咖啡刚好").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(top("歌单很用心") < top("配咖啡刚好"))
        onNodeWithText("最新").performClick()
        // Waits for the view model to reorder first, then for idle, so the bounds measured next
        // come from the relaid-out list.
        awaitUi { vm.uiState.playlistComments.firstOrNull()?.content == "配咖啡刚好" }
        waitForIdle()
        assertTrue(top("配咖啡刚好") < top("歌单很用心"))
    }

    @Test
    fun artistTabsLoadMoreSongsAtTheEndAndOpenAnAlbum() = runComposeUiTest {
        // An artist is opened as a playlist of kind Artist; the header counts five songs and two
        // albums.
        open(MusicPlaylist("101", "林间", "netease", kind = PlaylistKind.Artist), "热门歌曲 5 首 · 专辑 2 张")
        onNodeWithText("热门").performClick()
        onNodeWithText("地铁末班车").assertExists()
        onNodeWithText("单曲").performClick()
        awaitUi { vm.uiState.artistSongsPage.songs.size == 5 }
        // The catalog's five songs fit one page: as if more were left, the end in view asks for them.
        vm.act { uiState = uiState.copy(artistSongsPage = uiState.artistSongsPage.copy(hasMore = true)) }
        awaitUi { !vm.uiState.artistSongsPage.hasMore }
        onNodeWithText("专辑").performClick()
        onNodeWithText("城市夜行").assertExists()
        onNodeWithText("晨雾").performClick()
        awaitUi { onAllNodesWithText("山风").fetchSemanticsNodes().isNotEmpty() }
        // Opening the album makes it the selected playlist.
        assertEquals("晨雾", vm.uiState.selectedPlaylist?.title)
    }
}
