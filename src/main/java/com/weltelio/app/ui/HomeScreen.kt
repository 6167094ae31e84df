package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel

/** The 首页 tab. */
@Composable
fun HomeScreen(viewModel: WelteLioViewModel) {
    ScreenPage("首页")
}
