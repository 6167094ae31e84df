/*
 * One-argument callback that hands each phone string it receives to updatePhone on the view model.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

internal class AccountScreenUpdatePhone(
    private val viewModel: WelteLioViewModel,
) : Function1<String, Unit> {
    override fun invoke(phone: String) {
        viewModel.updatePhone(phone)
    }
}
