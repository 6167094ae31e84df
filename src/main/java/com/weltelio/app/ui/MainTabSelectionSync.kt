/*
 * Keeps the current main tab, the pending tab lock and the view model's tab in step with the
 * pager, acting only on the main settings route.
 */
package com.weltelio.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.weltelio.app.AppTab
import com.weltelio.app.SettingsRoute
import com.weltelio.app.WelteLioViewModel

// Applies the pager page at [index] as the current main tab, ignoring pages that differ from a pending lock.
internal suspend fun syncMainTabSelection(
    index: Int,
    latestSettingsRoute: State<SettingsRoute>,
    mainTabs: List<AppTab>,
    latestLockedMainTab: State<AppTab?>,
    latestSelectedTab: State<AppTab>,
    viewModel: WelteLioViewModel,
    lockedMainTab: MutableState<AppTab?>,
    currentMainTab: MutableState<AppTab>,
) {
    if (latestSettingsRoute.value != SettingsRoute.Main) return
    // An index outside mainTabs falls back to Home; for example, index 7 with five tabs selects
    // AppTab.Home.
    val selected = mainTabs.getOrElse(index) { AppTab.Home }
    val locked = latestLockedMainTab.value
    // While a lock is pending, intermediate pages are ignored: if the lock is Library and the
    // pager passes Search, nothing changes.
    if (locked != null && selected != locked) return
    // Getting here with a lock set means the pager has landed on the locked tab, so the lock is
    // released.
    if (locked == selected) {
        lockedMainTab.value = null
    }
    currentMainTab.value = selected
    // Calls selectTab only when latestSelectedTab differs, so no redundant selection reaches the
    // view model.
    if (latestSelectedTab.value != selected) {
        viewModel.selectTab(selected)
    }
}
