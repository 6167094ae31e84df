package com.weltelio.app.ui

import androidx.compose.runtime.Composable
import com.weltelio.app.WelteLioViewModel

/** The 账号 tab. */
@Composable
fun AccountScreen(viewModel: WelteLioViewModel) {
    ScreenPage("账号")
}
