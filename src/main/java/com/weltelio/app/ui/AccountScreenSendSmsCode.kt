/*
 * Zero-argument callback that forwards each invocation to the view model's sendSmsCode.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenSendSmsCode(
    private val viewModel: WelteLioViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.sendSmsCode()
    }
}
