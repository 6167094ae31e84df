/*
 * Forwards a chosen appearance mode straight to the view model as a one-argument callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.ThemeUiModeOption

/** 外观模式选择动作：直接调用 ViewModel 更新配色模式。 */
internal class ThemeUiModeSelector(
    private val viewModel: WelteLioViewModel
) : (ThemeUiModeOption) -> Unit {
    /**
     * The mode is passed on unchanged.
     */
    override fun invoke(mode: ThemeUiModeOption) {
        viewModel.selectThemeUiMode(mode)
    }
}
