/*
 * Zero-argument callback that forwards each invocation to the view model's syncAccountContent
 * action.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenSyncAccountContent(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.syncAccountContent()
    }
}
