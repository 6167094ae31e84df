/*
 * Zero-argument callback bound to one playlist; invoking it passes that playlist to the view
 * model's openPlaylist.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist

internal class AccountScreenOpenPlaylist(
    private val viewModel: WelteLioViewModel,
    private val playlist: MusicPlaylist,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.openPlaylist(playlist)
    }
}
