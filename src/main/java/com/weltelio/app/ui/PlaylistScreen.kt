/*
 * Draws the detail page of the selected playlist or album and turns taps into calls on the view
 * model. PlaylistScreen reads uiState on each composition and renders nothing if no playlist is
 * selected. Three pieces of screen-local state control what appears over the list: the search
 * bottom sheet, the unsubscribe dialog, and the song picked for SongActionsSheet. The list starts
 * with a header, an action row and a tab row, then shows either comments or songs depending on
 * uiState. DetailRow, DetailList and listStatus are small layout helpers that other pages can
 * share.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.PlaylistComment
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.Song
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.detailCardColors
import com.weltelio.app.ui.theme.mutedColor
import com.weltelio.app.ui.theme.titleColor

/** A header row of a page, inset like its cards. */
@Composable
internal fun DetailRow(content: @Composable RowScope.() -> Unit) =
    Row(Modifier.padding(horizontal = 18.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically, content)

/** A page's list, leaving room at its end for the bottom chrome. */
@Composable
internal fun DetailList(state: LazyListState = rememberLazyListState(), content: LazyListScope.() -> Unit) =
    LazyColumn(Modifier.fillMaxSize(), state, PaddingValues(bottom = 180.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)

/** A spinner while [loading], else [emptyText] when there is one. */
internal fun LazyListScope.listStatus(loading: Boolean, emptyText: String?) {
    // Loading wins over the empty text, so an empty list that is still loading shows only the
    // spinner. With loading false and emptyText null, this adds no item at all.
    if (loading) {
        item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
    } else if (emptyText != null) {
        item { Text(emptyText, Modifier.fillMaxWidth().padding(24.dp), color = mutedColor(LocalWelteLioAppearance.current.dark), textAlign = TextAlign.Center) }
    }
}

/** The open playlist or album: its header, play all, subscribe, the song search sheet, then its songs or comments. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistScreen(viewModel: WelteLioViewModel, onClose: () -> Unit) {
    val uiState = viewModel.uiState
    // With no selected playlist, the function returns before any list, sheet or dialog is
    // composed.
    val playlist = uiState.selectedPlaylist ?: return
    val dark = LocalWelteLioAppearance.current.dark
    val muted = mutedColor(dark)
    val (cardColor, borderColor) = detailCardColors(dark)
    // Kept as a State object, not a delegated var, because the song items and SongActionsSheet
    // both read and write the same holder.
    val actionSong = remember { mutableStateOf<Song?>(null) }
    var searching by remember { mutableStateOf(false) }
    var confirmUnsubscribe by remember { mutableStateOf(false) }
    // Built once per composition and used twice: as the subscribe click handler, and after the
    // user confirms in the unsubscribe dialog.
    val toggleSubscription = ToggleSelectedPlaylistSubscriptionRef(viewModel)
    val songs = uiState.playlistSongs
    ScreenPage(playlist.title, onClose) {
        DetailList {
            item {
                DetailRow {
                    CoverImage(playlist.cover, RoundedCornerShape(20.dp), Icons.Rounded.LibraryMusic, Modifier.size(112.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (playlist.subtitle.isNotBlank()) {
                            Text(playlist.subtitle, color = titleColor(dark), maxLines = 3, overflow = TextOverflow.Ellipsis)
                        }
                        // The count comes from playlist.songs, not from the songs list below, so
                        // it is read from a different source than the rows.
                        Text("${playlist.songs.size} 首歌", color = muted, style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
            item {
                DetailRow {
                    // songs.first() would throw on an empty list, and enabled = songs.isNotEmpty()
                    // is what prevents that click.
                    Button(onClick = { viewModel.playSong(songs.first()) }, enabled = songs.isNotEmpty(), content = playAllButtonContent)
                    if (uiState.selectedPlaylistSubscribable) {
                        // Subscribing runs straight away, while unsubscribing only opens the
                        // confirmation dialog at the end of this function.
                        OutlinedButton(onClick = if (playlist.subscribed) { { confirmUnsubscribe = true } } else toggleSubscription) {
                            Text(if (playlist.subscribed) "已收藏" else "收藏")
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    IconButton(onClick = { searching = true }) { Icon(Icons.Rounded.Search, contentDescription = "搜索歌单", tint = muted) }
                }
            }
            item {
                // Tab index 1 is the comments tab and 0 is the songs tab; the two Tab calls below
                // must stay in that order.
                TabRow(if (uiState.showingPlaylistComments) 1 else 0) {
                    Tab(!uiState.showingPlaylistComments, ShowPlaylistOverviewRef(viewModel), text = { Text("歌曲") })
                    Tab(uiState.showingPlaylistComments, ShowPlaylistCommentsRef(viewModel), text = { Text("评论") })
                }
            }
            // Only one branch adds rows, so switching tabs swaps the whole lower part of the list.
            if (uiState.showingPlaylistComments) {
                item {
                    DetailRow {
                        val selectSort = SelectPlaylistCommentSortRef(viewModel)
                        PlaylistCommentSort.entries.forEach { sort ->
                            FilterChip(sort == uiState.playlistCommentSort, { selectSort(sort) }, label = { Text(sort.label) })
                        }
                        Spacer(Modifier.weight(1f))
                        IconButton(onClick = RefreshPlaylistCommentsRef(viewModel)) { Icon(Icons.Rounded.Refresh, contentDescription = "刷新评论", tint = muted) }
                    }
                }
                val comments = uiState.playlistComments
                // Comment rows are left out while loading, so old comments never show above the
                // spinner.
                if (!uiState.isPlaylistCommentsLoading) {
                    val item = PlaylistDetailCommentItem(comments, dark)
                    // Keys are comment ids, so the LazyColumn needs those ids to be unique in the
                    // list.
                    val key = PlaylistDetailSecondItemKey({ (it as PlaylistComment).id }, comments)
                    items(comments.size, key, PlaylistDetailSecondItemContentType(PlaylistDetailDefaultKey, comments)) { item(this, it) }
                }
                // Empty text is passed only when the list is empty. For example, when loading has
                // finished with zero comments, this shows the empty-text line.
                listStatus(uiState.isPlaylistCommentsLoading, "暂无评论".takeIf { comments.isEmpty() })
            } else {
                val item = PlaylistDetailSongItem(
                    songs, borderColor, cardColor, IsSongLikedRef(viewModel), IsSongLikeLoadingRef(viewModel), viewModel::playSong,
                    ToggleSongLikeRef(viewModel), actionSong,
                )
                // The key joins sourceId and id, so songs with the same id from different sources
                // still get different keys; duplicate keys are not allowed in a LazyColumn.
                val key = PlaylistDetailItemKey({ "${(it as Song).sourceId}:${it.id}" }, songs)
                items(songs.size, key, PlaylistDetailItemContentType(PlaylistDetailDefaultContentType, songs)) { item(this, it) }
                // Unlike comments, song rows stay visible while loading, and the spinner is added
                // after them.
                listStatus(uiState.isPlaylistLoading, "暂无歌曲".takeIf { songs.isEmpty() })
            }
        }
    }
    // The sheet's dismiss callback only clears searching; the query stays in uiState and is still
    // there when the sheet opens again.
    if (searching) {
        ModalBottomSheet({ searching = false }, containerColor = MaterialTheme.colorScheme.surfaceContainer) {
            Column(Modifier.padding(start = 20.dp, end = 20.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                val focus = remember { FocusRequester() }
                // Keyed on the remembered requester, so focus is requested once when the sheet
                // appears, which lets the keyboard open without another tap.
                LaunchedEffect(focus) { focus.requestFocus() }
                ProvideTextStyle(MaterialTheme.typography.titleMedium.copy(color = titleColor(dark), fontWeight = FontWeight.Black), searchTitle)
                OutlinedTextField(
                    uiState.playlistSongSearchQuery, UpdatePlaylistSongSearchQueryRef(viewModel), Modifier.fillMaxWidth().focusRequester(focus),
                    singleLine = true, leadingIcon = searchIcon, placeholder = { Text("歌名、歌手或专辑") },
                )
            }
        }
    }
    if (confirmUnsubscribe) {
        // Shared by the dialog's outside dismiss, the cancel button and the confirm button, so
        // every path closes the dialog.
        val dismiss = { confirmUnsubscribe = false }
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = {
                TextButton(onClick = {
                    dismiss()
                    toggleSubscription()
                }, content = unfavoriteTextButtonContent)
            },
            dismissButton = { TextButton(onClick = dismiss, content = thinkAgainTextButtonContent) },
            title = unfavoriteTitle,
            text = unfavoriteMessage,
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        )
    }
    // Composed on every pass; it reads actionSong, which the song rows set.
    SongActionsSheet(viewModel, actionSong)
}
