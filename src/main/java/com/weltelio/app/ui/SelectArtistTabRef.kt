/*
 * Forwards the chosen ArtistPageTab to viewModel.selectArtistTab as a (ArtistPageTab) -> Unit
 * callback for artist page tab controls.
 */
package com.weltelio.app.ui

import com.weltelio.app.ArtistPageTab
import com.weltelio.app.WelteLioViewModel

internal class SelectArtistTabRef(private val viewModel: WelteLioViewModel) : (ArtistPageTab) -> Unit {
    override fun invoke(tab: ArtistPageTab) {
        viewModel.selectArtistTab(tab)
    }
}
