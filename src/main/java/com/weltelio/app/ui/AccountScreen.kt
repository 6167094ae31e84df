/*
 * Builds the account tab as one lazy list. Its first item switches between the sign-in form and
 * the profile depending on whether uiState has a user. When signed in, a 我的歌单 section lists
 * uiState.userPlaylists. The 设置 section with four fixed entries always follows. Every action (QR
 * or SMS sign-in, sync, logout, opening a settings page) is a callback built from the same
 * WelteLioViewModel. The only local state is the chosen sign-in method; everything else is read
 * from uiState on each composition.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Extension
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.VolunteerActivism
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.weltelio.app.WelteLioUiState
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.source.NeteaseUser
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** The 账号 tab: the sign-in form or the signed-in account with its playlists, then the settings entries. */
@Composable
fun AccountScreen(viewModel: WelteLioViewModel) {
    // One read per composition, so the user, playlists and sign-in fields used below all come from
    // the same state.
    val uiState = viewModel.uiState
    val appearance = LocalWelteLioAppearance.current
    val user = uiState.user
    val playlists = uiState.userPlaylists
    // Keyed on viewModel, so the four entries and their click callbacks are built once and keep
    // their identity across recompositions; a different view model rebuilds them.
    val settings = remember(viewModel) {
        listOf(
            AccountSettingsAction("主题", Icons.Rounded.Palette, AccountScreenOpenThemeSettings(viewModel)),
            AccountSettingsAction("播放", Icons.Rounded.PlayCircle, AccountScreenOpenPlaybackSettings(viewModel)),
            AccountSettingsAction("音源", Icons.Rounded.Extension, AccountScreenOpenSourceSettings(viewModel)),
            AccountSettingsAction("赞赏", Icons.Rounded.VolunteerActivism, AccountScreenOpenDonationSettings(viewModel)),
        )
    }
    ScreenPage("账号") {
        // The extra 120 dp at the bottom lets the last settings row scroll up past the list's
        // lower edge.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 120.dp)) {
            // This first item is always present. Signing out flips user to null and the same slot
            // shows the form again.
            item { if (user == null) AccountSignIn(viewModel, uiState) else AccountProfile(viewModel, user) }
            // The playlist title and rows are added only while signed in, so userPlaylists left
            // over after logout is never drawn.
            if (user != null) {
                item { SettingsSectionTitle("我的歌单") }
                // Keys come from each playlist's id through the cast to MusicPlaylist, so
                // playlists must hold MusicPlaylist values with distinct ids, since LazyColumn
                // does not accept two items with one key.
                items(
                    playlists.size,
                    key = AccountScreenItemKey({ (it as MusicPlaylist).id }, playlists),
                    contentType = AccountScreenItemContentType(AccountScreenItemsNoKey, playlists),
                ) { AccountScreenItemRow(playlists, appearance.dark, viewModel)(this, it) }
            }
            item { SettingsSectionTitle("设置") }
            // These rows have no key and are identified by position, which holds because the
            // remembered list never changes order.
            items(settings) { action ->
                Row(
                    Modifier.fillMaxWidth().noRippleClick(RoundedCornerShape(16.dp), action.onClick).padding(horizontal = 18.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Icon(action.icon, contentDescription = null, tint = appearance.accent)
                    // weight(1f) gives the label all the spare width, pushing the arrow to the
                    // right edge.
                    Text(action.label, Modifier.weight(1f), color = titleColor(appearance.dark))
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = mutedColor(appearance.dark))
                }
            }
        }
    }
}

/** The sign-in form: the method choice, then the QR code with its check state or the SMS fields. */
@Composable
private fun AccountSignIn(viewModel: WelteLioViewModel, uiState: WelteLioUiState) {
    // Remembered without keys, so the choice lasts only while the form is composed; after signing
    // in and out again it starts at Qr.
    val method = remember { mutableStateOf(AccountLoginMethod.Qr) }
    val dark = LocalWelteLioAppearance.current.dark
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The label lambda maps Qr to 扫码登录 and every other method to 短信登录.
        SettingsChoices(AccountLoginMethod.entries, method.value, { if (it == AccountLoginMethod.Qr) "扫码登录" else "短信登录" }, Modifier) { method.value = it }
        if (method.value == AccountLoginMethod.Qr) {
            val qr = uiState.qrLogin
            // The image and its URL appear only once uiState holds a QR login; before that only
            // the status and button show.
            if (qr != null) {
                AsyncImage(qr.qrImg, contentDescription = "登录二维码", modifier = Modifier.size(180.dp).clip(RoundedCornerShape(12.dp)))
                // SelectionContainer lets the user select and copy the URL text.
                SelectionContainer { Text(qr.qrUrl, color = mutedColor(dark), style = MaterialTheme.typography.bodySmall) }
            }
            uiState.qrLoginStatus?.let { Text(it, color = titleColor(dark)) }
            // One callback serves both states; only the label changes, from 获取 to 刷新, once qr is
            // non-null.
            Button(onClick = AccountScreenCreateQrLogin(viewModel)) { Text(if (qr == null) "获取二维码" else "刷新二维码") }
        } else {
            // Both fields are controlled: they show uiState's value and send edits to the view
            // model, so text appears only once the view model stores it.
            OutlinedTextField(uiState.phone, AccountScreenUpdatePhone(viewModel), Modifier.fillMaxWidth(), label = { Text("手机号") }, singleLine = true)
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(uiState.captcha, AccountScreenUpdateCaptcha(viewModel), Modifier.weight(1f), label = { Text("验证码") }, singleLine = true)
                TextButton(onClick = AccountScreenSendSmsCode(viewModel)) { Text("发送验证码") }
            }
            // Disabled while isLoggingIn, so a second tap cannot start another login while the
            // first runs.
            Button(onClick = AccountScreenLoginNetease(viewModel), Modifier.fillMaxWidth(), enabled = !uiState.isLoggingIn) {
                Text(if (uiState.isLoggingIn) "登录中…" else "登录")
            }
        }
    }
}

/** The signed-in account: avatar and name, sync and sign out. */
@Composable
private fun AccountProfile(viewModel: WelteLioViewModel, user: NeteaseUser) {
    val dark = LocalWelteLioAppearance.current.dark
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // A blank avatarUrl makes CoverImage show the Person icon in a circle.
            CoverImage(user.avatarUrl, CircleShape, Icons.Rounded.Person, Modifier.size(64.dp))
            Column {
                Text(user.nickname, color = titleColor(dark), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text("UID ${user.userId}", color = mutedColor(dark), style = MaterialTheme.typography.bodySmall)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(onClick = AccountScreenSyncAccountContent(viewModel)) { Text("同步") }
            OutlinedButton(onClick = AccountScreenLogoutNetease(viewModel)) { Text("退出登录") }
        }
    }
}
