package com.weltelio.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.weltelio.app.WelteLioUiState
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.repository.ALL_SOURCES_ID
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor
import kotlinx.coroutines.launch

/**
 * The search page: the keyword, the source, and the results by kind in a pager, paged at each
 * list's end; with no keyword, the history. [onOpenPlaylist] opens a result's page; a downward drag
 * with the list at its top, like the back button, calls [onClose].
 */
@Composable
fun SearchScreen(viewModel: WelteLioViewModel, onOpenPlaylist: (MusicPlaylist) -> Unit, onClose: () -> Unit) {
    val state = viewModel.uiState
    val dark = LocalWelteLioAppearance.current.dark
    var keyword by remember { mutableStateOf(state.searchQuery) }
    val search = remember(viewModel) {
        { text: String ->
            keyword = text
            viewModel.search(text)
        }
    }
    val actionSong = remember { mutableStateOf<Song?>(null) }
    val tabs = SearchResultTab.entries
    val pagerState = rememberPagerState { tabs.size }
    val listStates = tabs.map { rememberLazyListState() }
    val historyState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val dragOffset = remember { mutableFloatStateOf(0f) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { if (keyword.isEmpty()) focus.requestFocus() }
    LaunchedEffect(state.searchQuery, state.searchSourceId) { listStates.forEach { it.scrollToItem(0) } }
    LaunchedEffect(pagerState.currentPage, state, keyword) {
        val tab = tabs[pagerState.currentPage]
        val list = listStates[pagerState.currentPage]
        val nearEnd = snapshotFlow { list.layoutInfo.run { (visibleItemsInfo.lastOrNull()?.index ?: -1) >= totalItemsCount - 3 } }
        val check = SearchLoadMoreCheck(keyword, tab.hasMore(state), state, viewModel, tab)
        SearchScreenFilterFlow(nearEnd).collect { check(it) }
    }
    Box(
        Modifier.fillMaxSize().graphicsLayer { translationY = dragOffset.floatValue }.pointerInput(Unit) {
            awaitEachGesture {
                val list = if (keyword.isBlank()) historyState else listStates[pagerState.currentPage]
                awaitDismissDrag(list, viewConfiguration.touchSlop, onClose, 120.dp.toPx(), onClose, dragOffset)
            }
        },
    ) {
        ScreenPage("搜索", onClose) {
            OutlinedTextField(
                keyword,
                { keyword = it },
                Modifier.fillMaxWidth().padding(horizontal = 18.dp).focusRequester(focus),
                placeholder = { Text("搜索歌曲、歌单、专辑、歌手") },
                leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
                trailingIcon = {
                    if (keyword.isNotEmpty()) IconButton(onClick = { keyword = "" }) { Icon(Icons.Rounded.Close, contentDescription = "清空") }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search(keyword) }),
                singleLine = true,
                shape = RoundedCornerShape(999.dp),
            )
            val sources = listOf(ALL_SOURCES_ID to "全部") + viewModel.musicRepository.registry.all().map { it.info }
                .filter { it.id in state.sourceSettings.enabledSourceIds }.map { it.id to it.name }
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 18.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                sources.forEach { (id, name) -> FilterChip(state.searchSourceId == id, { viewModel.selectSearchSource(id) }, { Text(name) }) }
            }
            if (keyword.isBlank()) {
                SearchHistory(state.searchHistory, historyState, dark, search) { viewModel.removeSearchHistory(it) }
            } else {
                TabRow(pagerState.currentPage) {
                    tabs.forEach { tab ->
                        Tab(pagerState.currentPage == tab.ordinal, { scope.launch { scrollToSearchTab(pagerState, tabs, tab) } }, text = { Text(tab.label) })
                    }
                }
                HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                    SearchResults(tabs[page], listStates[page], viewModel, dark, actionSong, onOpenPlaylist)
                }
            }
        }
    }
    SongActionsSheet(viewModel, actionSong)
}

/** The history chips, newest first: a tap searches the keyword, a long press removes it. */
@Composable
private fun SearchHistory(history: List<String>, listState: LazyListState, dark: Boolean, onSearch: (String) -> Unit, onRemove: (String) -> Unit) {
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = 10.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                if (history.isEmpty()) "还没有搜索历史" else "搜索历史（长按删除）",
                color = if (history.isEmpty()) mutedColor(dark) else titleColor(dark),
                fontWeight = FontWeight.Bold,
            )
        }
        items(history.size, key = SearchHistoryItemKey({ it!! }, history), contentType = SearchHistoryContentType(SearchHistoryNullKey, history)) {
            SearchHistoryItem(history, mutedColor(dark).copy(alpha = 0.24f), onRemove, onSearch, MaterialTheme.colorScheme.surfaceContainer, dark)(this, it)
        }
    }
}

/** One tab's results, with the spinner, the empty-result message and the load-more spinner from the state. */
@Composable
private fun SearchResults(
    tab: SearchResultTab,
    listState: LazyListState,
    viewModel: WelteLioViewModel,
    dark: Boolean,
    actionSong: MutableState<Song?>,
    onOpenPlaylist: (MusicPlaylist) -> Unit,
) {
    val state = viewModel.uiState
    val count = if (tab == SearchResultTab.Songs) state.searchResults.size else viewModel.currentSearchCollections(tab.toKind()).size
    Box(Modifier.fillMaxSize()) {
        LazyColumn(state = listState, contentPadding = PaddingValues(start = 6.dp, end = 6.dp, top = 6.dp, bottom = 120.dp)) {
            when (tab) {
                SearchResultTab.Songs -> {
                    val songs = state.searchResults
                    items(songs.size, key = IndexedItemKey({ i, song -> "$i:${(song as Song).sourceId}:${song.id}" }, songs), contentType = IndexedDefaultContentType(songs)) {
                        IndexedSongItem(songs, dark, viewModel, actionSong)(this, it)
                    }
                }
                SearchResultTab.Playlists -> {
                    val playlists = state.searchPlaylists
                    items(playlists.size, key = PlaylistItemsKey(MusicPlaylist::id, playlists), contentType = PlaylistItemsContentType(PlaylistItemsNullKey, playlists)) {
                        PlaylistItemContent(playlists, dark, onOpenPlaylist)(this, it)
                    }
                }
                SearchResultTab.Albums -> {
                    val albums = state.searchAlbums
                    items(albums.size, key = AlbumItemsKey(MusicPlaylist::id, albums), contentType = AlbumItemsContentType(AlbumItemsNullKey, albums)) {
                        val album = albums[it]
                        SearchCollectionResultRow(album, dark, album.subtitle, RoundedCornerShape(12.dp), Icons.Rounded.Album, remember(onOpenPlaylist, album) { OpenAlbumAction(onOpenPlaylist, album) })
                    }
                }
                SearchResultTab.Artists -> {
                    val artists = state.searchArtists
                    items(artists.size, key = PlaylistItemsKey(MusicPlaylist::id, artists)) {
                        SearchScreenArtistItem(artists, dark, { artist -> OpenArtistAction(onOpenPlaylist, artist)() }, it)
                    }
                }
            }
            if (state.isLoadingMoreSearch && count > 0) {
                item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp) } }
            }
        }
        val empty = if (tab == SearchResultTab.Songs) "没有找到相关歌曲".takeIf { state.searchQuery.isNotBlank() } else state.searchEmptyMessage
        when {
            count > 0 -> Unit
            state.isSearching -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            empty != null -> Text(empty, Modifier.align(Alignment.Center).padding(24.dp), color = mutedColor(dark))
        }
    }
}

/** Whether the state says this tab has another page. */
private fun SearchResultTab.hasMore(state: WelteLioUiState): Boolean = when (this) {
    SearchResultTab.Songs -> state.searchHasMoreSongs
    SearchResultTab.Playlists -> state.searchPlaylistHasMore
    SearchResultTab.Albums -> state.searchAlbumHasMore
    SearchResultTab.Artists -> state.searchArtistHasMore
}
