package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor

/** The 音乐库 tab: the local playlists, created by name, opened on tap, deleted after a confirmation. */
@Composable
fun LibraryScreen(viewModel: WelteLioViewModel) {
    val dark = LocalWelteLioAppearance.current.dark
    val create = remember(viewModel) { CreateLocalPlaylistFunction(viewModel) }
    val open = remember(viewModel) { OpenPlaylistFunction(viewModel) }
    val delete = remember(viewModel) { DeleteLocalPlaylistFunction(viewModel) }
    var name by remember { mutableStateOf("") }
    var deleting by remember { mutableStateOf<MusicPlaylist?>(null) }
    val playlists = viewModel.uiState.localPlaylists
    ScreenPage("音乐库") {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(name, { name = it }, Modifier.weight(1f), placeholder = { Text("新歌单名称") }, singleLine = true)
            Button(onClick = {
                create(name)
                if (name.isNotBlank()) name = ""
            }) { Text("新建") }
        }
        LazyColumn(contentPadding = PaddingValues(start = 6.dp, end = 6.dp, top = 8.dp, bottom = 120.dp)) {
            if (playlists.isEmpty()) {
                item { Text("还没有本地歌单，输入名称新建一个吧", Modifier.padding(14.dp), color = mutedColor(dark)) }
            }
            items(playlists, key = { it.id }) { playlist ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { AccountLibraryRow(playlist, "${playlist.songs.size} 首歌曲", dark) { open(playlist) } }
                    IconButton(onClick = { deleting = playlist }) { Icon(Icons.Rounded.Delete, contentDescription = "删除歌单", tint = mutedColor(dark)) }
                }
            }
        }
    }
    deleting?.let { playlist ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = { Text("删除歌单") },
            text = { Text("确定删除《${playlist.title}》吗？") },
            confirmButton = {
                TextButton(onClick = {
                    delete(playlist)
                    deleting = null
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("取消") } },
        )
    }
}
