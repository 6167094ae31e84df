/*
 * Holds the app state as one observable WelteLioUiState and turns user actions into repository,
 * Netease and player calls launched on a main-thread scope. Most long calls capture what they
 * asked for (song, playlist id, sort or search generation) and drop their result on return if the
 * state has moved on, so late replies do not overwrite newer pages. Player state flows in through
 * a collector that reloads lyrics and comments when the song changes. Settings, search history,
 * local playlists and the cookie are read from a JSON file at construction and rewritten whole
 * after changes to them; source and quality settings are also handed to the lx scripts.
 */
package com.weltelio.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.weltelio.app.data.model.CustomSourceConfig
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.model.SourceSettingsState
import com.weltelio.app.data.repository.ALL_SOURCES_ID
import com.weltelio.app.data.repository.MusicRepository
import com.weltelio.app.data.setting
import com.weltelio.app.data.source.LxCustomSources
import com.weltelio.app.data.source.LxQualityInfo
import com.weltelio.app.data.source.NeteaseApiClient
import com.weltelio.app.data.source.NeteaseMusicSource
import com.weltelio.app.data.source.userPlaylistsCached
import com.weltelio.app.playback.PlaybackMode
import com.weltelio.app.playback.PlaybackState
import com.weltelio.app.playback.PlayerController
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A page shorter than its size is read as the last one. HISTORY_LIMIT caps the kept keywords, the
 * delay goes to the collection searches, and QR_POLL_MS is the gap between QR status checks.
 */
private const val SONG_PAGE = 30
internal const val COLLECTION_PAGE = 15
private const val ARTIST_SONG_PAGE = 30
private const val COMMENT_PAGE = 20
private const val HISTORY_LIMIT = 12
private const val COLLECTION_SEARCH_DELAY_MS = 250L
private const val QR_POLL_MS = 2_000L

/**
 * The app's state and actions over the repository, the Netease source and the player. What the
 * user sets is kept in settings.json under [dataDir], read here and written on every change.
 */
class WelteLioViewModel(
    private val apiClient: NeteaseApiClient,
    val musicRepository: MusicRepository,
    private val player: PlayerController,
    private val dataDir: File = File(setting("weltelio.dataDir", "${System.getProperty("user.home")}/.weltelio")),
) : AutoCloseable {
    /**
     * SupervisorJob keeps one failing launch from cancelling its siblings. The Main dispatcher
     * keeps every state write on the UI thread, and close cancels all of it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Looked up on each access; the cast throws if the registry holds something other than a
     * NeteaseMusicSource under that id.
     */
    private val netease get() = musicRepository.registry.findById("netease") as NeteaseMusicSource
    private val settingsFile get() = File(dataDir, "settings.json")
    /**
     * Pairs the song with its stream URL and is handed to the player with each play and play-next
     * call.
     */
    private val resolver: suspend (Song) -> Pair<Song, String>? = { it to musicRepository.streamUrl(it) }
    /**
     * Bumped once per search. Requests compare against it through isCurrentSearchRequest to spot
     * that a newer search has started.
     */
    private var searchGeneration = 0L
    private var searchJob: Job? = null
    private var qrJob: Job? = null

    var uiState by mutableStateOf(WelteLioUiState())

    var playbackState by mutableStateOf(PlaybackState())
        private set

    /**
     * loadSettings runs first, so the cookie and enabled sources are in place before the launched
     * refreshAccount reads them.
     */
    init {
        loadSettings()
        scope.launch {
            player.state.collect { state ->
                val changed = state.currentSong != playbackState.currentSong
                playbackState = state
                if (changed) onSongChanged()
            }
        }
        scope.launch {
            LxCustomSources.updateAlert.filterNotNull().collect { alert ->
                say("${alert.sourceName} 有更新：${alert.log}" + alert.updateUrl?.let { "（$it）" }.orEmpty())
                // Resetting to null lets a later alert equal to this one be seen again, since a
                // state flow skips values equal to its current one.
                LxCustomSources.updateAlert.value = null
            }
        }
        scope.launch { refreshAccount() }
    }

    /** Stops the view model's work; the window calls it when it closes. */
    override fun close() = scope.cancel()

    private fun say(message: String) {
        uiState = uiState.copy(message = message)
    }

    // Navigation

    fun selectTab(tab: AppTab) {
        uiState = uiState.copy(selectedTab = tab)
    }

    /** Opens the player sheet on [panel]; null closes it. */
    fun openPlayerSheet(panel: PlayerSheetPanel?) {
        uiState = uiState.copy(playerSheetPanel = panel)
    }

    fun openSettings(route: SettingsRoute) {
        uiState = uiState.copy(settingsRoute = route)
    }

    fun openThemeSettings() = openSettings(SettingsRoute.Theme)

    fun openPlaybackSettings() = openSettings(SettingsRoute.Playback)

    fun openSourceSettings() = openSettings(SettingsRoute.Sources)

    fun openDonationSettings() = openSettings(SettingsRoute.Donation)

    // Search

    private fun enabledSourceIds(settings: SourceSettingsState) =
        musicRepository.registry.all().map { it.info.id }.filter { it in settings.enabledSourceIds }

    /**
     * All three must still match. A newer search, a source switch or an edited query each make an
     * older request's result stale.
     */
    fun isCurrentSearchRequest(selectedSourceId: String, query: String, generation: Long): Boolean =
        generation == searchGeneration && selectedSourceId == uiState.searchSourceId && query == uiState.searchQuery

    /** Searches [sourceId] again for the current keyword, if there is one. */
    fun selectSearchSource(sourceId: String) {
        uiState = uiState.copy(searchSourceId = sourceId)
        // With a blank query only the source changes, but that change alone already makes
        // in-flight requests stale.
        if (uiState.searchQuery.isNotBlank()) search(uiState.searchQuery)
    }

    /** Songs first, then playlists, albums and artists a little later, on the selected source or all enabled ones. */
    fun search(query: String) {
        val keyword = query.trim()
        if (keyword.isEmpty()) return
        // The pre-increment makes this request's generation the current one before any coroutine
        // starts.
        val generation = ++searchGeneration
        val sourceId = uiState.searchSourceId
        val settings = uiState.sourceSettings
        // Cancelling the old job also cancels the collection searches launched inside it.
        searchJob?.cancel()
        // The keyword moves to the front of the history: with [a, b, c] and keyword b the history
        // becomes [b, a, c], then it is cut to 12. All result lists and has-more flags are
        // cleared, so the page starts empty.
        uiState = uiState.copy(
            searchQuery = keyword, searchHistory = (listOf(keyword) + (uiState.searchHistory - keyword)).take(HISTORY_LIMIT),
            searchResults = emptyList(), isSearching = true, isLoadingMoreSearch = false, searchHasMoreSongs = false,
            searchPlaylists = emptyList(), searchAlbums = emptyList(), searchArtists = emptyList(), searchPlaylistHasMore = false,
            searchAlbumHasMore = false, searchArtistHasMore = false, searchEmptyMessage = null, message = null,
        )
        // Saved now, so the new history is kept even if the search itself fails.
        saveSettings()
        searchJob = scope.launch {
            // The three collection searches run beside the song search as children of searchJob,
            // each given the same delay, source, keyword and generation.
            launch { searchPlaylistsDelayed(COLLECTION_SEARCH_DELAY_MS, sourceId, keyword, generation, sourceId, settings) }
            launch { searchAlbumsDelayed(COLLECTION_SEARCH_DELAY_MS, sourceId, keyword, generation, sourceId, settings) }
            launch { searchArtistsDelayed(COLLECTION_SEARCH_DELAY_MS, sourceId, keyword, generation, sourceId, settings) }
            // For all sources, the progressive call works through every enabled source inside
            // coroutineScope, which waits for all of them. The page is then null and the results
            // are read back from the state.
            val page = if (sourceId == ALL_SOURCES_ID) {
                coroutineScope { progressiveAllSourceSongSearch(this, enabledSourceIds(settings), keyword, settings, sourceId, generation) }
                null
            } else {
                // A failing source counts as no hits rather than an error.
                runCatching { musicRepository.searchSongs(sourceId, keyword, SONG_PAGE, 0, settings) }.getOrDefault(emptyList())
            }
            if (!isCurrentSearchRequest(sourceId, keyword, generation)) return@launch
            // A null page keeps the results and has-more flag as the state holds them. Otherwise
            // the one source has more only when it returned a full page of 30.
            val songs = page ?: uiState.searchResults
            uiState = uiState.copy(
                searchResults = songs,
                searchHasMoreSongs = page?.let { it.size >= SONG_PAGE } ?: uiState.searchHasMoreSongs,
                isSearching = false,
                message = if (songs.isEmpty()) "没有找到相关歌曲" else uiState.message,
            )
        }
    }

    fun removeSearchHistory(keyword: String) {
        uiState = uiState.copy(searchHistory = uiState.searchHistory - keyword)
        saveSettings()
    }

    /** The next page of [kind]: one more page from each enabled source, or the next page of the one source. */
    fun loadMoreSearchResults(kind: SearchResultKind) {
        // The query, source, settings and generation are captured up front. The
        // isLoadingMoreSearch guard keeps a second tap from starting a parallel load.
        val state = uiState
        val query = state.searchQuery
        val sourceId = state.searchSourceId
        val settings = state.sourceSettings
        val generation = searchGeneration
        if (query.isBlank() || state.isLoadingMoreSearch) return
        uiState = state.copy(isLoadingMoreSearch = true)
        scope.launch {
            // A mutable Boolean box the all-source helpers write into, so the final step can read
            // what they decided.
            val hasMore = Ref.BooleanRef()
            // Only the source ids of the shown items are needed: their counts are the offsets.
            val shown = if (kind == SearchResultKind.Songs) state.searchResults.map { it.sourceId } else currentSearchCollections(kind).map { it.sourceId }
            if (sourceId == ALL_SOURCES_ID) {
                // Per-source offsets come from what is shown: [netease, netease, kw] gives
                // {netease=2, kw=1}, so each source resumes after its own items.
                val offsets = shown.groupingBy { it }.eachCount().toMutableMap()
                val ids = enabledSourceIds(settings)
                coroutineScope {
                    if (kind == SearchResultKind.Songs) loadMoreProgressiveAllSourceSongs(this, ids, query, offsets, settings, sourceId, generation, hasMore)
                    else loadMoreProgressiveAllSourceCollections(this, ids, kind, query, offsets, settings, sourceId, generation, hasMore)
                }
            } else if (kind == SearchResultKind.Songs) {
                // The offset is the number of songs already shown, e.g. 30 after the first page.
                val page = runCatching { musicRepository.searchSongs(sourceId, query, SONG_PAGE, shown.size, settings) }.getOrDefault(emptyList())
                if (!isCurrentSearchRequest(sourceId, query, generation)) return@launch
                hasMore.element = page.size >= SONG_PAGE
                // Songs are deduplicated by source and id together, so equal ids from different
                // sources both stay.
                uiState = uiState.copy(searchResults = (uiState.searchResults + page).distinctBy { "${it.sourceId}:${it.id}" })
            } else {
                val page = runCatching { searchCollectionPage(kind, sourceId, query, COLLECTION_PAGE, shown.size, settings) }.getOrDefault(emptyList())
                if (!isCurrentSearchRequest(sourceId, query, generation)) return@launch
                hasMore.element = collectionHasMore(sourceId, page)
                // Collections are deduplicated by id alone.
                uiState = withCollections(kind, (currentSearchCollections(kind) + page).distinctBy { it.id })
            }
            // Checked once more for every branch before the has-more flag is written.
            if (!isCurrentSearchRequest(sourceId, query, generation)) return@launch
            // Only the requested kind's has-more flag is set, while the single loading flag shared
            // by all kinds is cleared.
            uiState = when (kind) {
                SearchResultKind.Songs -> uiState.copy(searchHasMoreSongs = hasMore.element)
                SearchResultKind.Playlists -> uiState.copy(searchPlaylistHasMore = hasMore.element)
                SearchResultKind.Albums -> uiState.copy(searchAlbumHasMore = hasMore.element)
                SearchResultKind.Artists -> uiState.copy(searchArtistHasMore = hasMore.element)
            }.copy(isLoadingMoreSearch = false)
        }
    }

    /**
     * Songs are not MusicPlaylist items, so that kind returns the state unchanged.
     */
    private fun withCollections(kind: SearchResultKind, items: List<MusicPlaylist>) = when (kind) {
        SearchResultKind.Playlists -> uiState.copy(searchPlaylists = items)
        SearchResultKind.Albums -> uiState.copy(searchAlbums = items)
        SearchResultKind.Artists -> uiState.copy(searchArtists = items)
        SearchResultKind.Songs -> uiState
    }

    /**
     * The Songs kind returns an empty list; song pages go through searchSongs instead.
     */
    suspend fun searchCollectionPage(
        kind: SearchResultKind,
        platformId: String,
        query: String,
        limit: Int,
        offset: Int,
        sourceSettings: SourceSettingsState,
    ): List<MusicPlaylist> = when (kind) {
        SearchResultKind.Playlists -> musicRepository.searchPlaylists(platformId, query, limit, offset, sourceSettings)
        SearchResultKind.Albums -> musicRepository.searchAlbums(platformId, query, limit, offset, sourceSettings)
        SearchResultKind.Artists -> musicRepository.searchArtists(platformId, query, limit, offset, sourceSettings)
        SearchResultKind.Songs -> emptyList()
    }

    fun currentSearchCollections(kind: SearchResultKind): List<MusicPlaylist> = when (kind) {
        SearchResultKind.Playlists -> uiState.searchPlaylists
        SearchResultKind.Albums -> uiState.searchAlbums
        SearchResultKind.Artists -> uiState.searchArtists
        SearchResultKind.Songs -> emptyList()
    }

    /** One source has more after a full page; across sources the first page is cut, so any hit may have more. */
    fun collectionHasMore(sourceId: String, items: List<MusicPlaylist>): Boolean =
        if (sourceId == ALL_SOURCES_ID) items.isNotEmpty() else items.size >= COLLECTION_PAGE

    /** A message when no playlists, albums or artists were found; the kinds not given are taken from the state. */
    fun searchEmptyMessage(
        playlists: List<MusicPlaylist> = uiState.searchPlaylists,
        albums: List<MusicPlaylist> = uiState.searchAlbums,
        artists: List<MusicPlaylist> = uiState.searchArtists,
    ): String? = if (playlists.isEmpty() && albums.isEmpty() && artists.isEmpty()) "没有找到相关的歌单、专辑或歌手" else null

    // Home and account

    /** The account the kept cookie signs in, its playlists and liked songs, and the home lists. */
    private suspend fun refreshAccount() {
        // No kept cookie means signed out without a network call. A failing login check is also
        // treated as signed out.
        val user = if (apiClient.cookie.isEmpty()) null else runCatching { netease.loginState().user }.getOrNull()
        // 0 stands for no user in the loaders below.
        val userId = user?.userId ?: 0L
        // Emptied right before userPlaylistsCached reads it, so this refresh does not reuse lists
        // kept from before it.
        netease.playlistListCache.clear()
        val playlists = netease.userPlaylistsCached(userId)
        val likedIds = loadLikedSongIds(userId, this)
        // Each enabled source's featured lists, in registry order. A source whose call fails adds
        // nothing instead of failing the refresh.
        val featured = musicRepository.registry.all().filter { it.info.id in uiState.sourceSettings.enabledSourceIds }
            .flatMap { runCatching { it.featured() }.getOrDefault(emptyList()) }
        val daily = loadDailyDiscovery(this)
        val fm = loadPersonalFm(this)
        val podcasts = loadPodcasts(this)
        val liked = loadLikedSongs(userId, this)
        val cloud = loadCloudSongs(userId, this)
        // Read the state only now: it may have changed while the lists loaded.
        uiState = uiState.copy(
            user = user, userPlaylists = playlists, likedSongIds = likedIds, dailyDiscovery = daily, personalFm = fm,
            podcasts = podcasts, likedSongs = liked, cloudSongs = cloud, featuredPlaylists = featured,
        )
    }

    /**
     * The message appears only after the whole refresh has finished.
     */
    fun syncAccountContent() {
        scope.launch {
            refreshAccount()
            say("已同步")
        }
    }

    fun updatePhone(phone: String) {
        uiState = uiState.copy(phone = phone)
    }

    fun updateCaptcha(captcha: String) {
        uiState = uiState.copy(captcha = captcha)
    }

    fun sendSmsCode() {
        val phone = uiState.phone.trim()
        // say returns Unit, so return say(...) shows the message and exits early.
        if (phone.isEmpty()) return say("请输入手机号")
        scope.launch { say(netease.sendCaptcha(phone).message) }
    }

    fun loginNetease() {
        val phone = uiState.phone.trim()
        val captcha = uiState.captcha.trim()
        if (phone.isEmpty() || captcha.isEmpty()) return say("请输入手机号和验证码")
        // The flag is cleared when the result arrives, whether the login succeeded or not.
        uiState = uiState.copy(isLoggingIn = true)
        scope.launch {
            val result = netease.loginWithCaptcha(phone, captcha)
            uiState = uiState.copy(isLoggingIn = false, message = result.message)
            if (result.success) signedIn()
        }
    }

    /** Shows a new QR code and checks it until it is confirmed or expires. */
    fun createQrLogin() {
        // Cancelling the previous job stops its poll loop, so only one code is polled at a time.
        qrJob?.cancel()
        qrJob = scope.launch {
            // On failure the job ends with a message and no code is shown.
            val code = runCatching { netease.createQrLogin() }.getOrElse { return@launch say("获取二维码失败") }
            uiState = uiState.copy(qrLogin = code, qrLoginStatus = code.message)
            while (true) {
                delay(QR_POLL_MS)
                // A failed check is skipped and retried after the next delay.
                val check = runCatching { netease.checkQrLogin(code.key) }.getOrNull() ?: continue
                uiState = uiState.copy(qrLoginStatus = check.message)
                // Status 800 ends polling and 803 signs in. Any other status shows its message and
                // keeps polling every 2 seconds.
                if (check.code == 800) return@launch
                if (check.code == 803) return@launch signedIn()
            }
        }
    }

    /**
     * Clears the QR and captcha fields, then saves settings, which include the client's cookie,
     * and then reloads account content.
     */
    private suspend fun signedIn() {
        uiState = uiState.copy(qrLogin = null, qrLoginStatus = null, captcha = "")
        saveSettings()
        refreshAccount()
    }

    fun logoutNetease() {
        scope.launch {
            // A failed logout call is ignored, and the local account state is cleared either way.
            runCatching { netease.logout() }
            // Personal FM, podcasts and featured lists are left as they were.
            uiState = uiState.copy(
                user = null, userPlaylists = emptyList(), likedSongIds = emptySet(), dailyDiscovery = null,
                likedSongs = null, cloudSongs = null, message = "已退出登录",
            )
            saveSettings()
        }
    }

    // Playlist and artist pages

    /** Opens the playlist or album page, or the artist page for an artist, and loads its detail. */
    fun openPlaylist(playlist: MusicPlaylist) {
        // Artist entries go to the artist page, which has its own loader.
        if (playlist.kind == PlaylistKind.Artist) return openArtist(playlist)
        uiState = uiState.copy(
            selectedPlaylist = playlist, isPlaylistLoading = true, playlistSongSearchQuery = "", showingPlaylistComments = false,
            playlistComments = emptyList(), isPlaylistCommentsLoading = false,
        )
        scope.launch {
            // Local playlists already carry their songs, so no detail request is made.
            val detail = if (playlist.kind == PlaylistKind.LocalPlaylist) playlist else musicRepository.playlistDetail(playlist)
            // Dropped if another playlist was opened or this one was closed meanwhile.
            if (uiState.selectedPlaylist?.id != playlist.id) return@launch
            uiState = uiState.copy(
                // A detail without songs, or none at all, keeps the songs the playlist came with.
                selectedPlaylist = detail?.let { if (it.songs.isEmpty()) it.copy(songs = playlist.songs) else it } ?: playlist,
                isPlaylistLoading = false,
                message = if (detail == null && playlist.songs.isEmpty()) "歌单加载失败" else uiState.message,
            )
        }
    }

    /** Closes the playlist page, or the artist page when no playlist is open. */
    fun closePlaylist() {
        // The playlist page sits over the artist page, so it closes first.
        uiState = if (uiState.selectedPlaylist != null) uiState.copy(selectedPlaylist = null) else uiState.copy(selectedArtist = null)
    }

    fun updatePlaylistSongSearchQuery(query: String) {
        uiState = uiState.copy(playlistSongSearchQuery = query)
    }

    fun toggleSelectedPlaylistSubscription() {
        val playlist = uiState.selectedPlaylist ?: return
        // Only other users' Netease playlists pass. The user check comes after it, so a signed-out
        // tap on such a playlist shows the sign-in message.
        if (!uiState.selectedPlaylistSubscribable) return
        val user = uiState.user ?: return say("请先登录网易云音乐账号")
        scope.launch {
            // On failure only the message changes.
            runCatching { netease.setPlaylistSubscribed(playlist, !playlist.subscribed) }.onFailure { return@launch say("操作失败，请稍后再试") }
            // The captured playlist's old subscribed flag decides both the new flag and the
            // message. The flag is changed only if the same playlist is still open.
            uiState = uiState.copy(
                selectedPlaylist = uiState.selectedPlaylist?.let { if (it.id == playlist.id) it.copy(subscribed = !playlist.subscribed) else it },
                message = if (playlist.subscribed) "已取消收藏" else "已收藏歌单",
            )
            // The user's playlist list is read again so the new subscription state shows in the
            // library.
            val playlists = netease.userPlaylistsCached(user.userId)
            uiState = uiState.copy(userPlaylists = playlists)
        }
    }

    fun showPlaylistOverview() {
        uiState = uiState.copy(showingPlaylistComments = false)
    }

    fun showPlaylistComments() {
        uiState = uiState.copy(showingPlaylistComments = true)
        // Comments load only when the list is empty, so an empty result loads again the next time
        // the tab is shown.
        if (uiState.playlistComments.isEmpty()) refreshPlaylistComments()
    }

    fun selectPlaylistCommentSort(sort: PlaylistCommentSort) {
        uiState = uiState.copy(playlistCommentSort = sort)
        refreshPlaylistComments()
    }

    fun refreshPlaylistComments() {
        val playlist = uiState.selectedPlaylist ?: return
        val sort = uiState.playlistCommentSort
        uiState = uiState.copy(isPlaylistCommentsLoading = true)
        scope.launch {
            // Only the first page of 20, from offset 0.
            val bundle = runCatching { musicRepository.playlistComments(playlist, sort, 0, COMMENT_PAGE) }.getOrNull()
            // Stale if the playlist or sort changed while loading; the later request sets the list
            // instead.
            if (uiState.selectedPlaylist?.id != playlist.id || uiState.playlistCommentSort != sort) return@launch
            uiState = uiState.copy(
                playlistComments = bundle?.comments.orEmpty(),
                isPlaylistCommentsLoading = false,
                message = if (bundle == null) "评论加载失败" else uiState.message,
            )
        }
    }

    private fun openArtist(artist: MusicPlaylist) {
        // Opening an artist closes any playlist page and the player sheet and resets the songs
        // pager.
        uiState = uiState.copy(
            selectedArtist = artist, selectedPlaylist = null, isArtistLoading = true, artistTab = ArtistPageTab.Detail,
            artistSongsPage = ArtistSongsPageState(), playerSheetPanel = null,
        )
        scope.launch {
            val detail = musicRepository.playlistDetail(artist)
            if (uiState.selectedArtist?.id != artist.id) return@launch
            uiState = uiState.copy(
                selectedArtist = detail ?: artist,
                isArtistLoading = false,
                message = if (detail == null) "歌手信息加载失败" else uiState.message,
            )
        }
        // Runs right after the reset, so it sees an empty page with hasMore true and loads the
        // first 30 songs beside the detail request.
        loadMoreArtistSongs()
    }

    fun openArtistFromSong(song: Song) {
        if (song.artistId.isEmpty()) return say("找不到这首歌的歌手")
        // Only the first name of a joined artist string is kept: "A / B" becomes "A". The id comes
        // from the song.
        openArtist(MusicPlaylist(song.artistId, song.artist.substringBefore(" / "), song.sourceId, kind = PlaylistKind.Artist))
    }

    fun selectArtistTab(tab: ArtistPageTab) {
        uiState = uiState.copy(artistTab = tab)
    }

    fun loadMoreArtistSongs() {
        val artist = uiState.selectedArtist ?: return
        val page = uiState.artistSongsPage
        // One load runs at a time, and none runs once a short page has marked the end.
        if (page.isLoading || !page.hasMore) return
        uiState = uiState.copy(artistSongsPage = page.copy(isLoading = true))
        scope.launch {
            // The offset is the count already loaded: after 30 songs the next request starts at
            // offset 30.
            val songs = musicRepository.artistSongs(artist, ARTIST_SONG_PAGE, page.songs.size)
            if (uiState.selectedArtist?.id != artist.id) return@launch
            // A page of exactly 30 keeps hasMore true, while 29 ends paging. distinct drops songs
            // equal to ones already shown.
            uiState = uiState.copy(
                artistSongsPage = ArtistSongsPageState((page.songs + songs).distinct(), songs.size >= ARTIST_SONG_PAGE, false),
            )
        }
    }

    // Player

    /** The list [song] is shown in, the page on top first: the playlist, the artist, search, then the home lists. */
    private fun listContaining(song: Song): List<Song> = with(uiState) {
        // The open playlist contributes its filtered songs, so playing from a filtered list plays
        // only the matches. The first list containing the song wins, and when none does the song
        // plays alone.
        listOfNotNull(
            selectedPlaylist?.let { playlistSongs }, selectedArtist?.songs, artistSongsPage.songs, searchResults,
            dailyDiscovery?.songs, personalFm?.songs, podcasts?.songs, likedSongs?.songs, cloudSongs?.songs,
        ).firstOrNull { song in it } ?: listOf(song)
    }

    /** Plays the list the song was shown in, from that song. */
    fun playSong(song: Song) {
        val songs = listContaining(song)
        // indexOf picks the first equal entry, so with duplicates playback starts at the first
        // copy.
        player.play(songs, songs.indexOf(song), resolver)
    }

    fun playSongNext(song: Song) = player.playNext(song, resolver)

    fun playSongAndOpenComments(song: Song) {
        playSong(song)
        openPlayerSheet(PlayerSheetPanel.Comments)
    }

    fun playQueueIndex(index: Int) = player.playQueueIndex(index)

    fun togglePlayback() = player.togglePlayback()

    fun next() = player.next()

    fun previous() = player.previous()

    fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    fun selectPlaybackMode(mode: PlaybackMode) = player.selectPlaybackMode(mode)

    /** When the minutes of the sleep timer started last run out, in epoch milliseconds. */
    var sleepTimerEndsAtMs = 0L
        private set

    fun startSleepTimer(minutes: Int, endAtSongEnd: Boolean) {
        // Example: 15 minutes started at time t gives t + 900000 ms.
        sleepTimerEndsAtMs = System.currentTimeMillis() + minutes * 60_000L
        player.startSleepTimer(minutes, endAtSongEnd)
    }

    /**
     * The previous song's lyrics and comments are cleared before reloading, so nothing from it
     * shows under the new song.
     */
    private fun onSongChanged() {
        uiState = uiState.copy(lyrics = emptyList(), playerComments = emptyList(), playerCommentTotal = 0, playerCommentReplyLoadingIds = emptySet())
        refreshCurrentLyrics()
        refreshPlayerComments()
    }

    fun refreshCurrentLyrics() {
        val song = playbackState.currentSong ?: return
        uiState = uiState.copy(isLyricsLoading = true)
        scope.launch {
            val lines = runCatching { musicRepository.lyrics(song) }.getOrDefault(emptyList())
            // Applied only if the same song is still current.
            if (playbackState.currentSong == song) uiState = uiState.copy(lyrics = lines, isLyricsLoading = false)
        }
    }

    fun selectPlayerCommentSort(sort: PlaylistCommentSort) {
        uiState = uiState.copy(playerCommentSort = sort)
        refreshPlayerComments()
    }

    fun refreshPlayerComments() = loadPlayerComments(reset = true)

    fun loadMorePlayerComments() {
        // Loads only when more exist and neither a first load nor a more-load is running.
        if (uiState.playerCommentsHaveMore && !uiState.isLoadingMorePlayerComments && !uiState.isPlayerCommentsLoading) loadPlayerComments(reset = false)
    }

    private fun loadPlayerComments(reset: Boolean) {
        val song = playbackState.currentSong ?: return
        val sort = uiState.playerCommentSort
        // A reset requests offset 0. Otherwise the offset is the count shown: with 20 of 57 shown,
        // the next request starts at 20.
        val shown = if (reset) emptyList() else uiState.playerComments
        uiState = if (reset) uiState.copy(isPlayerCommentsLoading = true) else uiState.copy(isLoadingMorePlayerComments = true)
        scope.launch {
            val bundle = runCatching { musicRepository.songComments(song, sort, shown.size, COMMENT_PAGE) }.getOrNull()
            // Stale when the song or sort changed meanwhile.
            if (playbackState.currentSong != song || uiState.playerCommentSort != sort) return@launch
            // A failed load keeps the shown comments and total. A successful one appends the page
            // and drops comments whose id is already present.
            uiState = uiState.copy(
                playerComments = if (bundle == null) uiState.playerComments else (shown + bundle.comments).distinctBy { it.id },
                playerCommentTotal = bundle?.totalCount ?: uiState.playerCommentTotal,
                isPlayerCommentsLoading = false,
                isLoadingMorePlayerComments = false,
                message = if (bundle == null) "评论加载失败" else uiState.message,
            )
        }
    }

    /** Loads the replies under the current Netease song's comment [parentId]. */
    fun loadPlayerCommentReplies(parentId: String) {
        // Replies load only for Netease songs, and a parentId that is not a number is ignored.
        val song = playbackState.currentSong?.takeIf { it.sourceId == "netease" } ?: return
        val id = parentId.toLongOrNull() ?: return
        // The id stays in the loading set until the request ends, whether it succeeds or fails.
        uiState = uiState.copy(playerCommentReplyLoadingIds = uiState.playerCommentReplyLoadingIds + id)
        scope.launch {
            val replies = runCatching { netease.songCommentReplies(song, id) }.getOrNull()
            // The replies are attached to the matching comment only on success.
            uiState = uiState.copy(
                playerComments = uiState.playerComments.map { if (it.id == id && replies != null) it.copy(replies = replies) else it },
                playerCommentReplyLoadingIds = uiState.playerCommentReplyLoadingIds - id,
                message = if (replies == null) "回复加载失败" else uiState.message,
            )
        }
    }

    // Likes

    fun isSongLiked(song: Song): Boolean = song.sourceId == "netease" && song.id in uiState.likedSongIds

    /**
     * Like state is tracked only for Netease songs, so other sources always read false.
     */
    fun isSongLikeLoading(song: Song): Boolean = song.sourceId == "netease" && song.id in uiState.likeLoadingSongIds

    /** Likes or unlikes a Netease song; signed out, it asks for sign-in instead. */
    fun toggleSongLike(song: Song) {
        // Local songs and songs with a request in flight are ignored silently. Next comes the
        // sign-in check, and only then the source check with its message.
        if (song.sourceId == "local" || isSongLikeLoading(song)) return
        // Signed out, a prompt is shown instead of a message, and dismissLikePrompt clears it.
        if (uiState.user == null) {
            uiState = uiState.copy(likePrompt = "登录网易云音乐账号后，才能把歌曲加入“我喜欢的音乐”。")
            return
        }
        if (song.sourceId != "netease") return say("只能收藏网易云音乐的歌曲")
        // The direction is decided from the current set before the request. The loading id blocks
        // a second toggle until the result arrives.
        val like = !isSongLiked(song)
        uiState = uiState.copy(likeLoadingSongIds = uiState.likeLoadingSongIds + song.id)
        scope.launch {
            val done = runCatching { netease.setSongLiked(song, like) }.isSuccess
            val ids = uiState.likedSongIds
            // On failure the liked set is left as it was. On success the id is added or removed by
            // the captured direction.
            uiState = uiState.copy(
                likeLoadingSongIds = uiState.likeLoadingSongIds - song.id,
                likedSongIds = if (!done) ids else if (like) ids + song.id else ids - song.id,
                message = if (done) uiState.message else "操作失败，请稍后再试",
            )
        }
    }

    /** Closes the like prompt; a [reason] becomes the message. */
    fun dismissLikePrompt(reason: String?) {
        uiState = uiState.copy(likePrompt = null, message = reason ?: uiState.message)
    }

    // Library

    fun createLocalPlaylist(name: String) {
        val title = name.trim()
        if (title.isEmpty()) return say("请输入歌单名称")
        // Local ids carry a random UUID, so two playlists with the same name stay apart.
        val playlist = MusicPlaylist("local-playlist:${UUID.randomUUID()}", title, "local", kind = PlaylistKind.LocalPlaylist)
        uiState = uiState.copy(localPlaylists = uiState.localPlaylists + playlist)
        saveSettings()
    }

    fun deleteLocalPlaylist(playlist: MusicPlaylist) {
        // Deleting the open playlist also closes its page.
        uiState = uiState.copy(
            localPlaylists = uiState.localPlaylists.filterNot { it.id == playlist.id },
            selectedPlaylist = uiState.selectedPlaylist?.takeIf { it.id != playlist.id },
        )
        saveSettings()
    }

    /** Opens the chooser for [song]; null closes it. */
    fun openAddToPlaylistChooser(song: Song?) {
        uiState = uiState.copy(chooserSong = song)
    }

    /** Adds the chooser's song to a local playlist, or to one of the user's Netease playlists. */
    fun addPlaylistChooserSongToPlaylist(playlist: MusicPlaylist) {
        val song = uiState.chooserSong ?: return
        val added = "已添加到《${playlist.title}》"
        if (playlist.kind == PlaylistKind.LocalPlaylist) {
            // The same update is applied to the list and to the open page, which keeps them in
            // step. distinct keeps a song that is already there from being added twice.
            val update = { p: MusicPlaylist -> if (p.id == playlist.id) p.copy(songs = (p.songs + song).distinct()) else p }
            uiState = uiState.copy(
                localPlaylists = uiState.localPlaylists.map(update), selectedPlaylist = uiState.selectedPlaylist?.let(update),
                chooserSong = null, message = added,
            )
            // Local adds need no network and are saved at once.
            return saveSettings()
        }
        if (song.sourceId != "netease") return say("只能把网易云音乐的歌曲加入网易云歌单")
        // The playlist id is in the loading set only while the network add runs.
        uiState = uiState.copy(playlistAddLoadingIds = uiState.playlistAddLoadingIds + playlist.id)
        scope.launch {
            val done = runCatching { netease.addSongToPlaylist(song, playlist) }.isSuccess
            // On failure the chooser stays open with the song, so the add can be tried again.
            uiState = uiState.copy(
                playlistAddLoadingIds = uiState.playlistAddLoadingIds - playlist.id,
                chooserSong = if (done) null else uiState.chooserSong,
                message = if (done) added else "添加失败，请稍后再试",
            )
        }
    }

    fun isPlaylistAddLoading(playlist: MusicPlaylist): Boolean = playlist.id in uiState.playlistAddLoadingIds

    // Settings

    /** Applies a settings change, hands the custom sources and quality to the lx scripts, and saves. */
    fun updateSettings(change: (WelteLioUiState) -> WelteLioUiState) {
        // The state changes first, then the lx hand-over reads the new state, then the save writes
        // it.
        uiState = change(uiState)
        handOverToLxScripts()
        saveSettings()
    }

    private fun handOverToLxScripts() {
        LxCustomSources.configs = uiState.sourceSettings.customSources
        // The Netease source built in main reads this quality through its lambda, so it follows
        // the same setting.
        LxCustomSources.quality = uiState.playbackQuality
    }

    fun selectThemeUiMode(mode: ThemeUiModeOption) = updateSettings { it.copy(themeUiMode = mode) }

    fun setSourceEnabled(sourceId: String, enabled: Boolean) = updateSettings {
        // Set arithmetic: enabling twice or disabling an absent id changes nothing.
        val ids = it.sourceSettings.enabledSourceIds
        it.copy(sourceSettings = it.sourceSettings.copy(enabledSourceIds = if (enabled) ids + sourceId else ids - sourceId))
    }

    /** Adds a custom source from [script], or replaces [editing] with it; its header names it. */
    fun saveCustomSource(script: String, editing: CustomSourceConfig? = null) {
        if (script.isBlank()) return say("请粘贴自定义音源脚本")
        // With editing set, the new config replaces the entry with editing's id; otherwise it is
        // appended.
        val config = LxCustomSources.config(script, editing)
        updateCustomSources { list -> if (editing == null) list + config else list.map { if (it.id == editing.id) config else it } }
    }

    fun updateCustomSource(id: String, change: (CustomSourceConfig) -> CustomSourceConfig) =
        updateCustomSources { list -> list.map { if (it.id == id) change(it) else it } }

    fun deleteCustomSource(id: String) = updateCustomSources { list -> list.filterNot { it.id == id } }

    private fun updateCustomSources(change: (List<CustomSourceConfig>) -> List<CustomSourceConfig>) =
        updateSettings { it.copy(sourceSettings = it.sourceSettings.copy(customSources = change(it.sourceSettings.customSources))) }

    private fun loadSettings() {
        // A missing or unparsable file gives null and leaves the defaults, but the lx hand-over
        // below still runs.
        val json = runCatching { JSONObject(settingsFile.readText()) }.getOrNull()
        if (json != null) {
            // Null when the key is absent, so the default is kept rather than replaced by an empty
            // list.
            fun strings(name: String) = json.optJSONArray(name)?.map { it.toString() }
            val defaults = uiState
            // Each opt call falls back to the default state's value when its key is missing.
            uiState = defaults.copy(
                themeUiMode = ThemeUiModeOption.valueOf(json.optString("themeUiMode", defaults.themeUiMode.name)),
                blurEnabled = json.optBoolean("blurEnabled", defaults.blurEnabled),
                floatingBottomBarEnabled = json.optBoolean("floatingBottomBarEnabled", defaults.floatingBottomBarEnabled),
                floatingBottomBarBlurEnabled = json.optBoolean("floatingBottomBarBlurEnabled", defaults.floatingBottomBarBlurEnabled),
                playbackQuality = PlaybackQuality.valueOf(json.optString("playbackQuality", defaults.playbackQuality.name)),
                lyricWordByWord = json.optBoolean("lyricWordByWord", defaults.lyricWordByWord),
                lyricPlain = json.optBoolean("lyricPlain", defaults.lyricPlain),
                sourceSettings = SourceSettingsState(
                    strings("enabledSourceIds")?.toSet() ?: defaults.sourceSettings.enabledSourceIds,
                    json.optJSONArray("customSources")?.map { it as JSONObject }.orEmpty().map {
                        // Each saved source is rebuilt through LxCustomSources.config with its
                        // saved id, enabled flag and update-alert flag.
                        val script = it.getString("script")
                        LxCustomSources.config(script, CustomSourceConfig(it.getString("id"), script, enabled = it.getBoolean("enabled"), allowUpdateAlert = it.getBoolean("allowUpdateAlert")))
                    },
                ),
                localPlaylists = json.optJSONArray("localPlaylists")?.map { it as JSONObject }.orEmpty().map {
                    // Saved local playlists come back with source "local", and their songs are
                    // read by toSong.
                    MusicPlaylist(it.getString("id"), it.getString("title"), "local", kind = PlaylistKind.LocalPlaylist, songs = it.getJSONArray("songs").map { song -> (song as JSONObject).toSong() })
                },
                searchHistory = strings("searchHistory").orEmpty(),
            )
            // optString gives an empty string when no cookie was saved, and refreshAccount treats
            // that as signed out.
            apiClient.cookie = json.optString("cookie")
        }
        handOverToLxScripts()
    }

    /**
     * Writes the whole file from the current state each time.
     */
    private fun saveSettings() {
        val state = uiState
        val json = JSONObject()
            .put("themeUiMode", state.themeUiMode.name)
            .put("blurEnabled", state.blurEnabled)
            .put("floatingBottomBarEnabled", state.floatingBottomBarEnabled)
            .put("floatingBottomBarBlurEnabled", state.floatingBottomBarBlurEnabled)
            .put("playbackQuality", state.playbackQuality.name)
            .put("lyricWordByWord", state.lyricWordByWord)
            .put("lyricPlain", state.lyricPlain)
            .put("enabledSourceIds", JSONArray(state.sourceSettings.enabledSourceIds))
            .put("customSources", JSONArray(state.sourceSettings.customSources.map {
                JSONObject().put("id", it.id).put("script", it.script).put("enabled", it.enabled).put("allowUpdateAlert", it.allowUpdateAlert)
            }))
            .put("localPlaylists", JSONArray(state.localPlaylists.map {
                JSONObject().put("id", it.id).put("title", it.title).put("songs", JSONArray(it.songs.map { song -> song.toJson() }))
            }))
            .put("searchHistory", JSONArray(state.searchHistory))
            .put("cookie", apiClient.cookie)
        // Creates the data directory on first save.
        dataDir.mkdirs()
        // Written with two-space indentation.
        settingsFile.writeText(json.toString(2))
    }
}

/**
 * In org.json, put with a null value removes the key, so a null size or hash is simply absent.
 * toSong reads it back as "" and turns that into null.
 */
private fun Song.toJson() = JSONObject()
    .put("id", id).put("title", title).put("artist", artist).put("sourceId", sourceId).put("album", album).put("cover", cover)
    .put("durationMs", durationMs).put("artistId", artistId)
    .put("lxQualities", JSONArray(lxQualities.map { JSONObject().put("type", it.type).put("size", it.size).put("hash", it.hash) }))

/**
 * id, title, artist and sourceId are read with getString, which throws if one is absent. The other
 * fields default to "" or 0 when missing.
 */
private fun JSONObject.toSong() = Song(
    getString("id"), getString("title"), getString("artist"), getString("sourceId"), optString("album"), optString("cover"),
    optLong("durationMs"), optString("artistId"),
    optJSONArray("lxQualities")?.map { it as JSONObject }.orEmpty().map {
        LxQualityInfo(it.getString("type"), it.optString("size").ifEmpty { null }, it.optString("hash").ifEmpty { null })
    },
)
