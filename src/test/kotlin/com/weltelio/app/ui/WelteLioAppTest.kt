/*
 * Tests the app shell in two ways. One test calls `syncMainTabSelection` directly with plain
 * mutable states on the Main dispatcher, without rendering anything. Another renders
 * `WelteLioApp(vm)`, switches to the account tab and pauses a song through the mini player.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.weltelio.app.AppTab
import com.weltelio.app.SettingsRoute
import com.weltelio.app.StandInTest
import com.weltelio.app.act
import com.weltelio.app.awaitUi
import com.weltelio.app.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WelteLioAppTest : StandInTest() {
    @Test
    fun lockedTabIgnoresPagesOnTheWayAndOtherSettingsRoutesLeaveTheTabAlone() = runBlocking(Dispatchers.Main) {
        val tabs = listOf(AppTab.Home, AppTab.Sources, AppTab.Account)
        val route = mutableStateOf(SettingsRoute.Main)
        val locked = mutableStateOf<AppTab?>(AppTab.Account)
        val current = mutableStateOf(AppTab.Home)
        val selected = mutableStateOf(AppTab.Home)
        // The same `locked` state is passed for two of the parameters.
        suspend fun settle(page: Int) = syncMainTabSelection(page, route, tabs, locked, selected, vm, locked, current)
        // Page 1 (Sources) lies on the way to the locked Account tab, so the current tab stays
        // Home and the lock remains.
        settle(1)
        assertEquals(AppTab.Home to AppTab.Account, current.value to locked.value)
        // Reaching page 2, the locked tab, moves the current tab to Account in the view model too,
        // and clears the lock.
        settle(2)
        assertEquals(AppTab.Account, current.value)
        assertNull(locked.value)
        assertEquals(AppTab.Account, vm.uiState.selectedTab)
        // With a settings route other than Main, page 0 leaves the current tab at Account.
        route.value = SettingsRoute.Theme
        settle(0)
        assertEquals(AppTab.Account, current.value)
    }

    @Test
    fun accountTabShowsTheAccountPageAndTheMiniPlayerPausesThePlayingSong() = runComposeUiTest {
        setContent { WelteLioApp(vm) }
        onNodeWithContentDescription("账号").performClick()
        waitForIdle()
        assertEquals(AppTab.Account, vm.uiState.selectedTab)
        // After switching tabs, exactly two nodes with the text 账号 (account) are shown.
        onAllNodesWithText("账号").assertCountEquals(2)

        // A duration of 214 000 ms is 3 min 34 s, so the song is still playing when the pause is
        // tapped.
        vm.act { playSong(Song("301", "晨雾里的光", "林间", "netease", durationMs = 214_000)) }
        awaitUi { vm.playbackState.isPlaying }
        onNodeWithText("晨雾里的光").assertExists()
        onNodeWithContentDescription("暂停").performClick()
        awaitUi { !vm.playbackState.isPlaying }
        // After pausing, the mini player's button is described as 播放 (play) instead of 暂停 (pause).
        onNodeWithContentDescription("播放").assertExists()
    }
}
