/*
 * Compose tests that drive WelteLioApp through the StandInTest view model: liking and playing a
 * daily song, searching and clearing search history, and creating, filling and deleting a local
 * playlist. Results are checked through vm.uiState and vm.playbackState, waiting with awaitUi
 * where loading is asynchronous.
 */
package com.weltelio.app.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import com.weltelio.app.StandInTest
import com.weltelio.app.act
import com.weltelio.app.awaitUi
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class HomeLibrarySearchTest : StandInTest() {
    @Test
    fun aDailySongOnHomeIsLikedFromItsHeartAndPlayedFromItsRow() = runComposeUiTest {
        // signIn comes first, then the test waits for daily songs before showing the app.
        signIn()
        awaitUi { vm.uiState.dailyDiscovery?.songs.orEmpty().isNotEmpty() }
        val song = vm.uiState.dailyDiscovery!!.songs[0]
        setContent { WelteLioApp(vm) }
        // The first like button is taken to belong to the first daily song.
        onAllNodesWithContentDescription("喜欢")[0].performClick()
        awaitUi { vm.isSongLiked(song) }
        // Tapping the first node with the song's title plays that song.
        onAllNodesWithText(song.title)[0].performClick()
        awaitUi { vm.playbackState.currentSong == song }
    }

    @Test
    fun searchShowsSongsAndPlaylistsOpensOneAndALongPressRemovesTheKeyword() = runComposeUiTest {
        setContent { WelteLioApp(vm) }
        onNodeWithContentDescription("搜索").performClick()
        onNode(hasSetTextAction()).performTextInput("林间")
        onNode(hasSetTextAction()).performImeAction()
        awaitUi { onAllNodesWithText("山风").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("歌单").performClick()
        awaitUi { onAllNodesWithText("夜晚城市").fetchSemanticsNodes().isNotEmpty() }
        // onLast picks the last node titled 清晨华语 when the title appears more than once.
        onAllNodesWithText("清晨华语").onLast().performClick()
        awaitUi { vm.uiState.selectedPlaylist?.title == "清晨华语" }

        onNodeWithContentDescription("返回").performClick()
        // Clearing the field shows the search history, where a long press on 林间 removes that
        // keyword.
        onNodeWithContentDescription("清空").performClick()
        onNodeWithText("林间").performTouchInput { longClick() }
        // waitForIdle lets the removal settle before the history is checked.
        waitForIdle()
        assertEquals(emptyList<String>(), vm.uiState.searchHistory)
    }

    @Test
    fun aLibraryPlaylistTakesASongFromTheActionsSheetAndGoesAfterDelete() = runComposeUiTest {
        setContent { WelteLioApp(vm) }
        onNodeWithContentDescription("音乐库").performClick()
        onNode(hasSetTextAction()).performTextInput("跑步")
        onNodeWithText("新建").performClick()
        onNodeWithText("跑步").assertExists()

        // The search is started on the view model directly; the search tab then shows its results.
        vm.act { search("山风") }
        onNodeWithContentDescription("搜索").performClick()
        awaitUi { onAllNodesWithContentDescription("更多操作").fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithContentDescription("更多操作")[0].performClick()
        onNodeWithText("添加到歌单").performClick()
        // Only nodes under a dialog match, so the playlist in the add dialog is chosen, not the
        // library row with the same name.
        onNode(hasText("跑步") and hasAnyAncestor(isDialog())).performClick()
        waitForIdle()
        assertEquals("山风", vm.uiState.localPlaylists.single().songs.single().title)

        onNodeWithContentDescription("返回").performClick()
        // Back in the library, the playlist counts one song.
        onNodeWithText("1 首歌曲").assertExists()
        onNodeWithContentDescription("删除歌单").performClick()
        onNodeWithText("删除").performClick()
        onNodeWithText("跑步").assertDoesNotExist()
    }
}
