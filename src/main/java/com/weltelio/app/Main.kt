package com.weltelio.app

import android.content.Context
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import coil.ImageLoader
import com.weltelio.app.data.repository.MusicRepository
import com.weltelio.app.data.source.LxCustomSources
import com.weltelio.app.data.source.MusicSourceRegistry
import com.weltelio.app.data.source.NeteaseApiClient
import com.weltelio.app.playback.PlayerController
import com.weltelio.app.ui.WelteLioApp

/** Starts the player: the Netease client, the sources, the repository and the player behind the view model, in a phone-sized window. */
fun main() {
    // One client is shared: the view model signs in with it, and the Netease source in the
    // registry uses it too.
    val client = NeteaseApiClient()
    // Netease streams at the quality the view model hands the lx scripts.
    val repository = MusicRepository(MusicSourceRegistry.create(client) { LxCustomSources.quality })
    val player = PlayerController(Context(), ImageLoader(Context()))
    application {
        // remember keeps one view model across recompositions of the application block.
        val viewModel = remember { WelteLioViewModel(client, repository, player) }
        // The view model's coroutines are cancelled before the application exits.
        val close = {
            viewModel.close()
            exitApplication()
        }
        Window(onCloseRequest = close, title = "WelteLio", state = rememberWindowState(width = 420.dp, height = 860.dp)) {
            WelteLioApp(viewModel)
        }
    }
}
