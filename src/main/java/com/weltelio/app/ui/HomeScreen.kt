package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** The 首页 tab: the loaded Netease lists and the featured playlists as tiles, then the daily discovery songs. */
@Composable
fun HomeScreen(viewModel: WelteLioViewModel) {
    val state = viewModel.uiState
    val actionSong = remember { mutableStateOf<Song?>(null) }
    val mine = listOfNotNull(state.dailyDiscovery, state.personalFm, state.podcasts, state.likedSongs, state.cloudSongs)
    val daily = state.dailyDiscovery?.songs.orEmpty()
    ScreenPage("首页") {
        LazyColumn(contentPadding = PaddingValues(bottom = 120.dp)) {
            playlistTiles("为你推荐", mine, viewModel)
            playlistTiles("精选歌单", state.featuredPlaylists, viewModel)
            if (daily.isNotEmpty()) item { HomeSectionTitle("每日推荐") }
            items(
                daily.size,
                key = HomeScreenItemKey({ (it as Song).let { song -> "${song.sourceId}:${song.id}" } }, daily),
                contentType = HomeScreenItemContentType(HomeScreenItemsNoKey, daily),
            ) { HomeScreenSongItem(daily, viewModel, actionSong)(this, it) }
            if (mine.isEmpty() && state.featuredPlaylists.isEmpty()) {
                item { Text("登录网易云音乐后，这里会有每日推荐和你的歌单", Modifier.padding(20.dp), color = mutedColor(LocalWelteLioAppearance.current.dark)) }
            }
        }
    }
    SongActionsSheet(viewModel, actionSong)
}

/** A titled row of playlist tiles, none when [playlists] is empty. */
private fun LazyListScope.playlistTiles(title: String, playlists: List<MusicPlaylist>, viewModel: WelteLioViewModel) {
    if (playlists.isEmpty()) return
    item(contentType = "tiles") {
        Column {
            HomeSectionTitle(title)
            LazyRow(contentPadding = PaddingValues(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                items(
                    playlists.size,
                    key = HomeScreenItemKey({ (it as MusicPlaylist).let { p -> "${p.sourceId}:${p.id}" } }, playlists),
                    contentType = HomeScreenContentType(HomeScreenItemsNoKey, playlists),
                ) { HomeScreenPlaylistItem(playlists, viewModel)(this, it) }
            }
        }
    }
}

/** A section heading on the home page. */
@Composable
private fun HomeSectionTitle(title: String) {
    Text(
        title,
        Modifier.padding(start = 18.dp, end = 18.dp, top = 18.dp, bottom = 10.dp),
        color = titleColor(LocalWelteLioAppearance.current.dark),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Black,
    )
}
