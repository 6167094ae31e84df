/*
 * Builds the app's single screen. A three-page pager holds the main tabs, and the artist,
 * playlist, settings and search pages are drawn over it. The bottom chrome sits outside the
 * recorded backdrop, and the player sheet, dialogs and a timed message sit on top. Tab state lives
 * in remembered MutableStates: currentMainTab is what the bottom bar shows, lockedMainTab is set
 * while a tab switch scrolls the pager, and returnToSearchOrigin holds the tab a search result was
 * opened from. Tab changes go through showMainTab, and a snapshotFlow collector feeds each new
 * pager page back through syncMainTabSelection. Opening a playlist from search collapses the
 * search and stores its origin; closing that playlist expands the search again over that tab.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weltelio.app.AppTab
import com.weltelio.app.SettingsRoute
import com.weltelio.app.WelteLioUiState
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.ui.theme.WelteLioTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.blur.recordBackdrop
import top.yukonga.miuix.kmp.blur.rememberBackdropLayer

/** Whether the search dock is stretched into the open search page. */
enum class SearchChromeState { Collapsed, Expanded }

/** Turns the pager to [tab]; a tab to pass pages on the way to is locked until it is reached. */
private fun showMainTab(tab: AppTab, mainTabs: List<AppTab>, pagerState: PagerState, pagerScope: CoroutineScope, lockedMainTab: MutableState<AppTab?>, currentMainTab: MutableState<AppTab>) {
    // A tab missing from mainTabs leaves every state untouched. Otherwise its list position is its
    // pager page, e.g. Account is page 2.
    val index = mainTabs.indexOf(tab).takeIf { it >= 0 } ?: return
    // currentMainTab changes before any scroll starts, so the bottom bar shows the target tab at
    // once. Going from Home to Account, the pager still passes page 1 on the way.
    currentMainTab.value = tab
    if (pagerState.currentPage == index) return
    // The lock is set only when the pager has to move. A request for the page already shown
    // returns above and leaves lockedMainTab as it was.
    lockedMainTab.value = tab
    // The scroll runs in pagerScope, so this function returns before the animation ends.
    pagerScope.launch { pagerState.animateScrollToPage(index) }
}

/** Opens a search result's page over the tab in view, closing the search until the page is closed. */
internal fun openPlaylistFromSearch(
    viewModel: WelteLioViewModel,
    searchChromeState: MutableState<SearchChromeState>,
    mainTabs: List<AppTab>,
    pagerState: PagerState,
    visibleMainTab: State<AppTab>,
    currentMainTab: MutableState<AppTab>,
    returnToSearchOrigin: MutableState<AppTab?>,
    pagerScope: CoroutineScope,
    lockedMainTab: MutableState<AppTab?>,
    playlist: MusicPlaylist,
) {
    // The origin is taken from the page actually on screen, not from currentMainTab, before any
    // state changes.
    returnToSearchOrigin.value = visibleMainTab.value
    // visibleMainTab is derived from pagerState.currentPage, so its index equals the current page.
    // This call therefore only brings currentMainTab in line with the pager, without scrolling or
    // locking.
    showMainTab(visibleMainTab.value, mainTabs, pagerState, pagerScope, lockedMainTab, currentMainTab)
    // Collapsing removes SearchScreen from composition while the playlist page is open.
    searchChromeState.value = SearchChromeState.Collapsed
    viewModel.openPlaylist(playlist)
}

/**
 * Closes the playlist (or artist) page; when that leaves no page that search opened, the search
 * opens again over the tab it was opened from.
 */
internal fun closePlaylistWithReturn(
    uiState: WelteLioUiState,
    viewModel: WelteLioViewModel,
    returnToSearchOrigin: MutableState<AppTab?>,
    searchChromeState: MutableState<SearchChromeState>,
    currentMainTab: MutableState<AppTab>,
    mainTabs: List<AppTab>,
    pagerScope: CoroutineScope,
    lockedMainTab: MutableState<AppTab?>,
    pagerState: PagerState,
) {
    // The page is closed in every case, before search is considered.
    viewModel.closePlaylist()
    // With no stored origin, the playlist was not opened from search, so nothing more happens.
    val origin = returnToSearchOrigin.value ?: return
    // A playlist opened over an artist page goes back to that page first.
    if (uiState.selectedPlaylist != null && uiState.selectedArtist != null) return
    // Clearing the origin first means a later close of a page opened some other way finds none and
    // returns early above.
    returnToSearchOrigin.value = null
    searchChromeState.value = SearchChromeState.Expanded
    // If the user swiped to another page while the playlist was open, this animates the pager back
    // to the origin tab.
    showMainTab(origin, mainTabs, pagerState, pagerScope, lockedMainTab, currentMainTab)
}

/**
 * The app shell: the main tabs in a pager, the pages that open over them (search, artist,
 * playlist, settings), the bottom chrome, the player sheet and the state's message.
 */
@Composable
fun WelteLioApp(viewModel: WelteLioViewModel) {
    val uiState = viewModel.uiState
    WelteLioTheme(uiState) {
        // The list order fixes the page numbers: Home 0, Sources 1, Account 2. remember keeps the
        // same list across recompositions.
        val mainTabs = remember { listOf(AppTab.Home, AppTab.Sources, AppTab.Account) }
        val pagerState = rememberPagerState { mainTabs.size }
        val pagerScope = rememberCoroutineScope()
        val currentMainTab = remember { mutableStateOf(AppTab.Home) }
        val lockedMainTab = remember { mutableStateOf<AppTab?>(null) }
        val returnToSearchOrigin = remember { mutableStateOf<AppTab?>(null) }
        val searchChromeState = remember { mutableStateOf(SearchChromeState.Collapsed) }
        // Recomputed only when currentPage changes. During an animated switch it can differ from
        // currentMainTab, which already holds the target.
        val visibleMainTab = remember { derivedStateOf { mainTabs[pagerState.currentPage] } }
        // The collector below runs for the pager's lifetime, so it reads the settings route and
        // selected tab through these holders to see their latest values without restarting.
        val latestSettingsRoute = rememberUpdatedState(uiState.settingsRoute)
        val latestSelectedTab = rememberUpdatedState(uiState.selectedTab)
        val backdrop = rememberBackdropLayer()
        // Keyed on the remembered pagerState, so it starts once. snapshotFlow emits each new value
        // of currentPage, including pages passed during an animated scroll.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.currentPage }.collect {
                syncMainTabSelection(it, latestSettingsRoute, mainTabs, lockedMainTab, latestSelectedTab, viewModel, lockedMainTab, currentMainTab)
            }
        }
        // The search is collapsed first, so choosing a tab here closes it. The view model and then
        // the pager are told of the new tab.
        val selectMainTab = { tab: AppTab ->
            searchChromeState.value = SearchChromeState.Collapsed
            viewModel.selectTab(tab)
            showMainTab(tab, mainTabs, pagerState, pagerScope, lockedMainTab, currentMainTab)
        }
        // Built anew on each recomposition from the uiState read in that pass.
        val closePlaylist = ClosePlaylistWithReturnRef(
            uiState, viewModel, returnToSearchOrigin, searchChromeState, currentMainTab, mainTabs, pagerScope, lockedMainTab, pagerState,
        )
        Box(Modifier.fillMaxSize()) {
            // Everything in this Box is recorded into backdrop for the bottom chrome to blur. The
            // chrome sits in the sibling Box below, so it is not part of the layer it draws from.
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).recordBackdrop(backdrop)) {
                Column(Modifier.fillMaxSize()) {
                    // weight(1f) gives the pager the height left after the reserve below it.
                    HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                        when (mainTabs[page]) {
                            AppTab.Sources -> LibraryScreen(viewModel)
                            AppTab.Account -> AccountScreen(viewModel)
                            else -> HomeScreen(viewModel)
                        }
                    }
                    WelteLioBottomChromeReserve(searching = false, expanded = false)
                }
                // Drawing order sets stacking: a playlist page drawn after the artist page covers
                // it, settings cover both, and search covers all of them.
                if (uiState.selectedArtist != null) ArtistScreen(viewModel, closePlaylist)
                if (uiState.selectedPlaylist != null) PlaylistScreen(viewModel, closePlaylist)
                // Main is the route with no settings page; the close callback returns to it.
                if (uiState.settingsRoute != SettingsRoute.Main) {
                    SettingsScreen(viewModel, uiState.settingsRoute) { viewModel.openSettings(SettingsRoute.Main) }
                }
                if (searchChromeState.value == SearchChromeState.Expanded) {
                    SearchScreen(
                        viewModel,
                        onOpenPlaylist = OpenPlaylistFromSearchReference(
                            viewModel, searchChromeState, mainTabs, pagerState, visibleMainTab, currentMainTab, returnToSearchOrigin, pagerScope, lockedMainTab,
                        ),
                        onClose = { searchChromeState.value = SearchChromeState.Collapsed },
                    )
                }
            }
            Box(Modifier.align(Alignment.BottomCenter)) {
                // A null blurBackdrop turns the blur off when the floating bar setting is off.
                // pillOffset tracks the swipe: halfway from Home to Sources gives 0 + 0.5 = 0.5.
                WelteLioBottomChrome(
                    viewModel,
                    blurBackdrop = if (uiState.floatingBottomBarEnabled) backdrop else null,
                    tab = currentMainTab.value,
                    pillOffset = pagerState.currentPage + pagerState.currentPageOffsetFraction,
                    onTabSelected = selectMainTab,
                    expanded = searchChromeState.value == SearchChromeState.Expanded,
                    onSearchOpen = { searchChromeState.value = SearchChromeState.Expanded },
                    onSearchClose = { searchChromeState.value = SearchChromeState.Collapsed },
                )
            }
            // The sheet's close callback sets the panel to null, which removes it here.
            uiState.playerSheetPanel?.let { panel -> PlayerSheet(viewModel, panel) { viewModel.openPlayerSheet(null) } }
            AddToPlaylistChooser(viewModel)
            // Clears the sheet, artist, playlist and settings pages in one copy of the latest
            // state. It drops the search origin so no later close reopens search, then switches to
            // Account, which also collapses the search.
            LikePromptDialog(viewModel) {
                viewModel.uiState = viewModel.uiState.copy(
                    playerSheetPanel = null, selectedPlaylist = null, selectedArtist = null, settingsRoute = SettingsRoute.Main,
                )
                returnToSearchOrigin.value = null
                selectMainTab(AppTab.Account)
            }
            // Keyed on the message, so a new message restarts the 2.5-second timer, while a
            // recomposition with the same message does not.
            uiState.message?.let { message ->
                LaunchedEffect(message) {
                    delay(2_500)
                    // Copies the view model's current state rather than the uiState captured
                    // above, so changes made during the wait are kept.
                    viewModel.uiState = viewModel.uiState.copy(message = null)
                }
                Surface(
                    Modifier.align(Alignment.TopCenter).padding(16.dp).fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.inverseSurface,
                ) {
                    Text(message, Modifier.padding(14.dp), color = MaterialTheme.colorScheme.inverseOnSurface)
                }
            }
        }
    }
}
