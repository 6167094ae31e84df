package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

/** The search page; [onOpenPlaylist] opens a result's page, [onClose] closes the search. */
@Composable
fun SearchScreen(viewModel: WelteLioViewModel, onOpenPlaylist: (MusicPlaylist) -> Unit, onClose: () -> Unit) {
    ScreenPage("搜索", onClose)
}
