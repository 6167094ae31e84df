package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.PlayerSheetPanel
import com.weltelio.app.WelteLioViewModel

/** The full player, opened on [panel]. */
@Composable
fun PlayerSheet(viewModel: WelteLioViewModel, panel: PlayerSheetPanel, onClose: () -> Unit) {
    ScreenPage(viewModel.playbackState.currentSong?.title.orEmpty(), onClose)
}
