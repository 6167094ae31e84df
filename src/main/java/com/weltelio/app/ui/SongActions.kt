package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Comment
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.automirrored.rounded.PlaylistPlay
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** A card of choices over the page, closed by [onDismiss]. */
@Composable
private fun ChoiceCard(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    val dark = LocalWelteLioAppearance.current.dark
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainer) {
            Column(Modifier.padding(vertical = 16.dp)) {
                Text(title, Modifier.padding(horizontal = 20.dp, vertical = 6.dp), color = titleColor(dark), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                content()
            }
        }
    }
}

@Composable
private fun ChoiceRow(label: String, icon: ImageVector, busy: Boolean = false, onClick: () -> Unit) {
    val dark = LocalWelteLioAppearance.current.dark
    Row(
        Modifier.fillMaxWidth().noRippleClick(RoundedCornerShape(12.dp), onClick).padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = mutedColor(dark))
        Text(label, Modifier.weight(1f), color = titleColor(dark))
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
    }
}

/** The actions for the song whose "more" was tapped, held in [actionSong]; each closes the sheet. */
@Composable
fun SongActionsSheet(viewModel: WelteLioViewModel, actionSong: MutableState<Song?>) {
    val song = actionSong.value ?: return
    val close = { actionSong.value = null }
    fun act(action: (Song) -> Unit): () -> Unit = {
        close()
        action(song)
    }
    ChoiceCard(song.title, close) {
        ChoiceRow("下一首播放", Icons.AutoMirrored.Rounded.PlaylistPlay, onClick = act(PlaySongNextRef(viewModel)))
        ChoiceRow("播放并查看评论", Icons.AutoMirrored.Rounded.Comment, onClick = act(PlaySongAndOpenCommentsRef(viewModel)))
        ChoiceRow("添加到歌单", Icons.AutoMirrored.Rounded.PlaylistAdd, onClick = act(OpenAddToPlaylistChooserRef(viewModel)))
        ChoiceRow("歌手：${song.artist}", Icons.Rounded.Person, onClick = act(OpenArtistFromSongReference(viewModel)))
        if (song.sourceId != "local") {
            ChoiceRow(if (viewModel.isSongLiked(song)) "取消喜欢" else "喜欢", Icons.Rounded.Favorite, onClick = act(ToggleSongLikeRef(viewModel)))
        }
    }
}

/** While the view model holds a chooser song: the local playlists and the user's own Netease playlists to add it to. */
@Composable
fun AddToPlaylistChooser(viewModel: WelteLioViewModel) {
    val state = viewModel.uiState
    val song = state.chooserSong ?: return
    val close = remember(viewModel) { { OpenAddToPlaylistChooserRef(viewModel)(null) } }
    val add = remember(viewModel) { AddPlaylistChooserSongToPlaylistReference(viewModel) }
    val loading = remember(viewModel) { IsPlaylistAddLoadingReference(viewModel) }
    val playlists = state.localPlaylists + state.userPlaylists.filter { it.creatorId == state.user?.userId }
    ChoiceCard("把《${song.title}》添加到", close) {
        if (playlists.isEmpty()) {
            Text("还没有歌单，先在音乐库里新建一个吧", Modifier.padding(20.dp), color = mutedColor(LocalWelteLioAppearance.current.dark))
        }
        playlists.forEach { playlist -> ChoiceRow(playlist.title, Icons.Rounded.LibraryMusic, loading(playlist)) { add(playlist) } }
    }
}

/** While the view model holds a like prompt: sign in from the account tab ([onOpenAccount]), or not now. */
@Composable
fun LikePromptDialog(viewModel: WelteLioViewModel, onOpenAccount: () -> Unit) {
    val prompt = viewModel.uiState.likePrompt ?: return
    val dismiss = remember(viewModel) { DismissLikePromptReference(viewModel) }
    AlertDialog(
        onDismissRequest = { dismiss(null) },
        title = { Text("需要登录") },
        text = { Text(prompt) },
        confirmButton = {
            TextButton(onClick = {
                dismiss("请在账号页登录网易云音乐")
                onOpenAccount()
            }) { Text("去登录") }
        },
        dismissButton = { TextButton(onClick = { dismiss(null) }) { Text("以后再说") } },
    )
}
