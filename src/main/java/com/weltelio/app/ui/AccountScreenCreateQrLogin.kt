/*
 * Zero-argument callback that forwards each invocation to the view model's createQrLogin.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenCreateQrLogin(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.createQrLogin()
    }
}
