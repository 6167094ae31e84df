package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel

/** The 音乐库 tab. */
@Composable
fun LibraryScreen(viewModel: WelteLioViewModel) {
    ScreenPage("音乐库")
}
