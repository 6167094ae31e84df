/*
 * Wraps the view model's theme-settings navigation as a no-argument click callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel

/** 点击动作：打开主题设置页。 */
private class OpenThemeSettingsAction(
    private val viewModel: WelteLioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openThemeSettings()
    }
}
