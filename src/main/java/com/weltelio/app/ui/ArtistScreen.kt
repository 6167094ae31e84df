package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel

/** The open artist. */
@Composable
fun ArtistScreen(viewModel: WelteLioViewModel, onClose: () -> Unit) {
    ScreenPage(viewModel.uiState.selectedArtist?.title.orEmpty(), onClose)
}
