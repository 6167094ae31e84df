/*
 * Compose tests of the account and settings screens, using the vm, server and dataDir that
 * StandInTest provides. show renders AccountScreen, or SettingsScreen on a route, inside
 * WelteLioTheme fed by vm.uiState. awaitText waits until some node shows the given text. The tests
 * cover QR and SMS sign-in, the theme choice, saving and disabling a custom source script, and the
 * update check.
 */
package com.weltelio.app.ui

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.*
import com.weltelio.app.SettingsRoute
import com.weltelio.app.StandInTest
import com.weltelio.app.awaitUi
import com.weltelio.app.newViewModel
import com.weltelio.app.ui.theme.WelteLioTheme
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class AccountSettingsScreenTest : StandInTest() {
    private fun ComposeUiTest.show(route: SettingsRoute? = null) = setContent {
        WelteLioTheme(vm.uiState) { if (route == null) AccountScreen(vm) else SettingsScreen(vm, route) {} }
    }

    private fun ComposeUiTest.awaitText(text: String) =
        awaitUi { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun qrSignInShowsTheUsersPlaylistsAndSignOutReturnsToTheForm() = runComposeUiTest {
        show()
        onNodeWithText("获取二维码").performClick()
        awaitUi { vm.uiState.qrLogin != null }
        val url = vm.uiState.qrLogin!!.qrUrl
        onNodeWithText(url).assertExists()
        onNodeWithContentDescription("登录二维码").assertExists()
        // Reading the QR URL is the step that signs the account in; the screen then loads the
        // user's playlists.
        URI(url).toURL().readText()
        awaitText("清晨华语")
        onNodeWithText("我的收藏").assertExists()
        onNodeWithText("UID 10001").assertExists()
        onNodeWithText("退出登录").performClick()
        awaitText("扫码登录")
        onNodeWithText("获取二维码").assertExists()
    }

    @Test
    fun smsSignInRefusesAWrongCodeAndTakesThePrintedOne() = runComposeUiTest {
        show()
        onNodeWithText("短信登录").performClick()
        onNodeWithText("手机号").performTextInput("13800000000")
        val out = ByteArrayOutputStream()
        val console = System.out
        // System.out is redirected to capture the printed code and restored in finally, so a
        // failed wait does not leave console output captured.
        System.setOut(PrintStream(out, true))
        try {
            onNodeWithText("发送验证码").performClick()
            awaitUi { "验证码是" in out.toString() }
        } finally {
            System.setOut(console)
        }
        onNodeWithText("验证码").performTextInput("0000")
        onNodeWithText("登录").performClick()
        awaitUi { vm.uiState.message == "登录失败，请检查验证码" }
        // The real code is the text after "验证码是 " in the captured output, and it replaces the
        // wrong 0000 in the field.
        onNodeWithText("0000").performTextReplacement(out.toString().substringAfter("验证码是 ").trim())
        onNodeWithText("登录").performClick()
        awaitText("试听用户")
    }

    @Test
    fun darkModeChoiceDarkensThePage() = runComposeUiTest {
        show(SettingsRoute.Theme)
        // Luminance of the pixel at (4, 4) of the root image: above 0.8 for light, below 0.1 for
        // dark.
        fun corner() = onRoot().captureToImage().toPixelMap()[4, 4].luminance()
        onNodeWithText("浅色").performClick()
        assertTrue(corner() > 0.8f)
        onNodeWithText("深色").performClick()
        assertTrue(corner() < 0.1f)
    }

    @Test
    fun pastedScriptBecomesASourceRowWhoseDisablingIsKept() = runComposeUiTest {
        show(SettingsRoute.Sources)
        val list = onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasText("保存"))
        onNodeWithText("保存").performClick()
        // Saving with no script only sets this prompt.
        assertEquals("请粘贴自定义音源脚本", vm.uiState.message)
        onNodeWithText("粘贴音源脚本").performTextInput(File("stubs/lx/sample-source.js").readText())
        onNodeWithText("保存").performScrollTo().performClick()
        list.performScrollToNode(hasText("试听音源"))
        val name = onNodeWithText("试听音源").fetchSemanticsNode().boundsInRoot
        // Picks the toggle whose vertical centre lies within the name's bounds, that is, the
        // switch in the 试听音源 row.
        onAllNodes(isToggleable()).filterToOne(SemanticsMatcher("beside the name") { it.boundsInRoot.center.y in name.top..name.bottom }).performClick()
        // A second view model over the same server and data directory reads the saved sources,
        // showing the disabled state was persisted; use closes it afterwards.
        newViewModel(server, dataDir).use { assertFalse(it.uiState.sourceSettings.customSources.single().enabled) }
    }

    @Test
    fun updateCheckShowsTheNewerVersion() = runComposeUiTest {
        // The update URL property is set before the screen is shown.
        System.setProperty("weltelio.update.url", "${server.baseUrl}/update/latest")
        show(SettingsRoute.Donation)
        onNodeWithText("检查更新").performClick()
        awaitText("发现新版本 1.1.0")
        onNodeWithText("修复若干问题").assertExists()
    }
}
