/*
 * Compose tests of the player sheet. play searches Netease, plays the first result and waits until
 * it is playing with lyrics loaded; sheet then shows PlayerSheet alone on one panel. Tests check
 * opening and closing from the mini player, pausing, skipping and lyric seeking, the queue,
 * comment replies and sorting, and the sleep timer.
 */
package com.weltelio.app.ui

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.weltelio.app.PlayerSheetPanel
import com.weltelio.app.StandInTest
import com.weltelio.app.act
import com.weltelio.app.await
import com.weltelio.app.ui.theme.WelteLioTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class PlayerSheetTest : StandInTest() {
    /** Plays the first of 林间's Netease songs, 晨雾里的光, from the search results. */
    private fun ComposeUiTest.play() {
        vm.act { selectSearchSource("netease"); search("林间") }
        await { vm.uiState.searchResults.isNotEmpty() }
        vm.act { playSong(uiState.searchResults.first()) }
        // Both playing and loaded lyrics are awaited, so every test starts with lyrics present.
        await { vm.playbackState.isPlaying && vm.uiState.lyrics.isNotEmpty() }
    }

    /** Shows the sheet alone on [panel], so the mini player's controls are not there too. */
    private fun ComposeUiTest.sheet(panel: PlayerSheetPanel) {
        play()
        setContent { WelteLioTheme(vm.uiState) { PlayerSheet(vm, panel) {} } }
    }

    @Test
    fun miniPlayerOpensTheSheetWithTheSongTitleAndTheCloseButtonClosesIt() = runComposeUiTest {
        setContent { WelteLioApp(vm) }
        play()
        // Tapping the mini player's title opens the sheet on its Detail panel.
        onNodeWithText("晨雾里的光").performClick()
        waitForIdle()
        assertEquals(PlayerSheetPanel.Detail, vm.uiState.playerSheetPanel)
        // Two nodes now carry the title: the mini player's and the sheet's.
        onAllNodesWithText("晨雾里的光").assertCountEquals(2)
        onNodeWithContentDescription("关闭").performClick()
        waitForIdle()
        assertNull(vm.uiState.playerSheetPanel)
    }

    @Test
    fun pauseAndNextChangeThePlaybackAndALyricLineTapSeeks() = runComposeUiTest {
        sheet(PlayerSheetPanel.Detail)
        onNodeWithContentDescription("暂停").performClick()
        await { !vm.playbackState.isPlaying }
        waitForIdle()
        // After pausing, the control's description changes from 暂停 to 播放.
        onNodeWithContentDescription("播放").assertExists()

        onNodeWithText("歌词").performClick()
        waitForIdle()
        listOf("晨雾漫过窗台", "光落在你肩上", "我们慢慢醒来").forEach { onNodeWithText(it).assertExists() }
        onNodeWithText("我们慢慢醒来").performClick()
        // Tapping the third lyric line seeks to at least 24000 ms.
        await { vm.playbackState.positionMs >= 24_000 }

        onNodeWithText("播放").performClick()
        onNodeWithContentDescription("下一首").performClick()
        // Next moves to queue index 1 and keeps playing.
        await { vm.playbackState.currentIndex == 1 && vm.playbackState.isPlaying }
    }

    @Test
    fun queueListsThePlayedSongsAndATapPlaysOne() = runComposeUiTest {
        sheet(PlayerSheetPanel.Queue)
        val titles = vm.playbackState.queue.map { it.title }
        // The queue holds more than one song, so tapping the second is a real change.
        assertTrue(titles.size > 1)
        titles.forEach { onNodeWithText(it).assertExists() }
        onNodeWithText(titles[1]).performClick()
        await { vm.playbackState.currentSong?.title == titles[1] }
    }

    @Test
    fun commentsShowLoadTheirRepliesAndFollowTheSort() = runComposeUiTest {
        sheet(PlayerSheetPanel.Comments)
        await { vm.uiState.playerComments.size == 3 }
        waitForIdle()
        fun top(text: String) = onNodeWithText(text).getBoundsInRoot().top
        // In the default hot sort 每天早上都听这首 sits above 副歌写得真好; switching to 最新 reverses them.
        assertTrue(top("每天早上都听这首") < top("副歌写得真好"))
        onNodeWithText("查看 1 条回复").performClick()
        // Replies load only when requested and show as name：content.
        await { vm.uiState.playerComments.any { it.replies.isNotEmpty() } }
        waitForIdle()
        onNodeWithText("林间的歌迷：我也是").assertExists()

        onNodeWithText("最新").performClick()
        // After switching to the latest sort, comment 503 comes first.
        await { vm.uiState.playerComments.firstOrNull()?.id == 503L }
        waitForIdle()
        assertTrue(top("副歌写得真好") < top("每天早上都听这首"))
    }

    @Test
    fun thirtyMinuteSleepTimerShowsAsRunningAndCancels() = runComposeUiTest {
        sheet(PlayerSheetPanel.Detail)
        onNodeWithContentDescription("定时停止播放").performClick()
        onNodeWithText("30 分钟").performClick()
        onNodeWithText("开始").performClick()
        waitForIdle()
        assertEquals(30, vm.playbackState.sleepTimerMinutes)
        // Choosing 30 minutes sets a timed stop, not one at song end.
        assertFalse(vm.playbackState.sleepAtSongEnd)
        onNodeWithContentDescription("定时停止播放").performClick()
        // Reopening the dialog shows the remaining time.
        onNodeWithText("还剩 30 分钟").assertExists()
        onNodeWithText("取消定时").performClick()
        waitForIdle()
        assertNull(vm.playbackState.sleepTimerMinutes)
        onNodeWithText("还剩 30 分钟").assertDoesNotExist()
    }
}
