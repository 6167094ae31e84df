package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel

/** The open playlist or album. */
@Composable
fun PlaylistScreen(viewModel: WelteLioViewModel, onClose: () -> Unit) {
    ScreenPage(viewModel.uiState.selectedPlaylist?.title.orEmpty(), onClose)
}
