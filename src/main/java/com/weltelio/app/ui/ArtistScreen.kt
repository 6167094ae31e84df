/*
 * Shows the artist in uiState.selectedArtist as a header, a tab row and a HorizontalPager with one
 * page per ArtistDetailTab. Pager and view model stay in step: swiping reports the current page
 * through ArtistDetailTabSelector to selectTab, and tapping a tab scrolls the pager through
 * ArtistDetailTabScroller. Hot and Songs build their rows with the same songItem factory and
 * artistSongKey. Songs also watches its scroll position and asks the view model for more songs
 * near the end. One actionSong holder and SongActionsSheet serve every song row.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.detailCardColors
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor
import kotlinx.coroutines.launch

/** A song row's key: its place and id, so a song listed twice keeps two rows. */
private val artistSongKey: (Int, Any?) -> Any = { index, song -> "$index:${(song as Song).id}" }

/** The open artist: its tabs in a pager; 单曲 loads more at its end, an album opens over this page. */
@Composable
fun ArtistScreen(viewModel: WelteLioViewModel, onClose: () -> Unit) {
    val uiState = viewModel.uiState
    // With no selected artist nothing is composed, not even the actions sheet.
    val artist = uiState.selectedArtist ?: return
    val dark = LocalWelteLioAppearance.current.dark
    val muted = mutedColor(dark)
    val (cardColor, borderColor) = detailCardColors(dark)
    // Passed to every song row and to SongActionsSheet, so a single sheet serves all tabs.
    val actionSong = remember { mutableStateOf<Song?>(null) }
    val tabs = ArtistDetailTab.entries
    // The page count is fixed to the number of tabs.
    val pagerState = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()
    val selectTab = SelectArtistTabRef(viewModel)
    val openAlbum = OpenPlaylistRef(viewModel)
    // A factory rather than a single row builder, so Hot and Songs each get a builder bound to
    // their own list.
    val songItem = { songs: List<Song> ->
        ArtistDetailSongItem(
            songs, dark, cardColor, borderColor, IsSongLikedRef(viewModel), IsSongLikeLoadingRef(viewModel), viewModel::playSong,
            ToggleSongLikeRef(viewModel), actionSong,
        )
    }
    // Keyed on pagerState, so it starts once. snapshotFlow emits the first page and then each
    // change, and the selector turns the page index into a tab for selectTab.
    LaunchedEffect(pagerState) {
        val selector = ArtistDetailTabSelector(tabs, selectTab)
        snapshotFlow { pagerState.currentPage }.collect { selector(it) }
    }
    // Another artist opened over this one starts on 详情.
    LaunchedEffect(artist.id) { pagerState.scrollToPage(0) }
    ScreenPage(artist.title, onClose) {
        DetailRow {
            CoverImage(artist.cover, CircleShape, Icons.Rounded.Person, Modifier.size(72.dp))
            Text(searchArtistSubtitle(artist), color = muted)
        }
        // The highlighted tab follows the pager's currentPage, so it moves while the user swipes.
        TabRow(pagerState.currentPage) {
            // Scrolling a pager suspends, so each tap launches in the remembered scope instead of
            // running inline.
            tabs.forEachIndexed { index, tab ->
                Tab(pagerState.currentPage == index, { scope.launch { ArtistDetailTabScroller(pagerState, tabs, tab, selectTab)(this) } }, text = { Text(tab.label) })
            }
        }
        // weight(1f) gives the pager all the height left under the header and tabs.
        HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
            when (tabs[page]) {
                ArtistDetailTab.Detail -> DetailList {
                    // For example, 20 hot songs and 5 albums read 热门歌曲 20 首 · 专辑 5 张.
                    item { Text("热门歌曲 ${artist.songs.size} 首 · 专辑 ${artist.albums.size} 张", Modifier.padding(18.dp, 8.dp), color = titleColor(dark)) }
                    // The album strip is left out entirely when the artist has no albums.
                    if (artist.albums.isNotEmpty()) item {
                        LazyRow(contentPadding = PaddingValues(horizontal = 18.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            items(artist.albums.size) { PlaylistTile(artist.albums[it], ArtistAlbumPlay(openAlbum, artist.albums[it])) }
                        }
                    }
                    // No empty-state text is passed here, only the artist loading flag.
                    listStatus(uiState.isArtistLoading, null)
                }
                ArtistDetailTab.Hot -> DetailList {
                    val songs = artist.songs
                    val item = songItem(songs)
                    // With artistSongKey, song id 42 at position 3 keys as "3:42", and the same
                    // song at position 7 as "7:42".
                    items(songs.size, ArtistDetailSongKey(artistSongKey, songs), ArtistDetailIndexedContentType(songs)) { item(this, it) }
                    listStatus(uiState.isArtistLoading, "暂无歌曲".takeIf { songs.isEmpty() })
                }
                ArtistDetailTab.Songs -> {
                    val songsPage = uiState.artistSongsPage
                    val listState = rememberLazyListState()
                    // Restarts when artistTab or songsPage changes, so the trigger always holds
                    // the current page and tab.
                    LaunchedEffect(listState, uiState.artistTab, songsPage) {
                        val trigger = ArtistSongsLoadMoreTrigger(uiState.artistTab, songsPage, viewModel::loadMoreArtistSongs)
                        // True once the last visible index reaches totalItemsCount − 2: with 30
                        // items, when item 28 shows. An empty list gives −1 ≥ −2, so it reads as
                        // at the end at once.
                        val atEnd = snapshotFlow { listState.layoutInfo.run { (visibleItemsInfo.lastOrNull()?.index ?: -1) >= totalItemsCount - 2 } }
                        ArtistDetailSongsFilterFlow(atEnd).collect { trigger(it) }
                    }
                    DetailList(listState) {
                        val songs = songsPage.songs
                        val item = songItem(songs)
                        items(songs.size, ArtistDetailIndexedKey(artistSongKey, songs), ArtistDetailIndexedContentType(songs)) { item(this, it) }
                        // Uses the page's own isLoading rather than isArtistLoading, so this tab
                        // shows its paging progress.
                        listStatus(songsPage.isLoading, "暂无歌曲".takeIf { songs.isEmpty() })
                    }
                }
                ArtistDetailTab.Albums -> DetailList {
                    val albums = artist.albums
                    // Colours go in as ARGB numbers widened to Long, matching the ArtistAlbumRow
                    // overload that turns them back into Color.
                    val item = ArtistDetailItemContent(albums, dark, cardColor.toArgb().toLong(), borderColor.toArgb().toLong(), openAlbum)
                    // Albums are keyed by id, so each album id must appear once in artist.albums.
                    items(albums.size, ArtistDetailItemKey({ (it as MusicPlaylist).id }, albums), ArtistDetailItemContentType(ArtistSongsItemKey, albums)) {
                        // The item is called with the current composer and a changed value of 0,
                        // as the Long-colour ArtistAlbumRow expects.
                        item(this, it, currentComposer, 0)
                    }
                    listStatus(uiState.isArtistLoading, "暂无专辑".takeIf { albums.isEmpty() })
                }
            }
        }
    }
    // Placed outside ScreenPage, so the sheet is not confined to the pager's page area.
    SongActionsSheet(viewModel, actionSong)
}
