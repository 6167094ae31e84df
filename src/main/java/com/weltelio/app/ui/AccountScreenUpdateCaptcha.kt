/*
 * One-argument callback that hands each captcha string it receives to the view model's
 * updateCaptcha.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenUpdateCaptcha(
    private val viewModel: WelteLioViewModel,
) : Function1<String, Unit> {
    override fun invoke(captcha: String) {
        viewModel.updateCaptcha(captcha)
    }
}
