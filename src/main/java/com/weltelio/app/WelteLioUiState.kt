/*
 * Defines the immutable snapshot of screen state, which the view model replaces through copy on
 * each change. It also defines the enums that pick the tab, settings page, player sheet page,
 * search result kind, artist tab and theme mode. Derived values such as the filtered playlist
 * songs and whether more player comments exist are computed from the snapshot on each read rather
 * than stored, so they cannot drift from the fields they come from.
 */
package com.weltelio.app

import com.weltelio.app.data.model.LyricLine
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.PlaylistComment
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.model.SourceSettingsState
import com.weltelio.app.data.repository.ALL_SOURCES_ID
import com.weltelio.app.data.source.NeteaseQrLoginCode
import com.weltelio.app.data.source.NeteaseUser

/**
 * The main tabs; selectedTab holds one and starts at Home.
 */
enum class AppTab { Home, Search, Sources, Account, Settings }

/**
 * Which result list a load-more request targets; Songs is the only kind not held as MusicPlaylist
 * items.
 */
enum class SearchResultKind { Songs, Playlists, Albums, Artists }

/**
 * Tabs of the artist page; opening an artist resets artistTab to Detail.
 */
enum class ArtistPageTab { Detail, Hot, Songs, Albums }

/** The settings page shown over the tabs; Main shows none. */
enum class SettingsRoute(val label: String) {
    Main("设置"),
    Theme("主题"),
    Playback("播放"),
    Sources("音源"),
    Donation("赞赏"),
}

/** The player sheet page that a caller opens directly. */
enum class PlayerSheetPanel { Detail, Queue, Comments }

/**
 * The label is the text shown for the option. Settings store the constant's name and read it back
 * by name, so renaming a constant changes what saved settings map to.
 */
enum class ThemeUiModeOption(val label: String) {
    System("跟随系统"),
    Light("浅色"),
    Dark("深色"),
}

/** An artist's songs, loaded page by page. */
data class ArtistSongsPageState(
    val songs: List<Song> = emptyList(),
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
)

/**
 * Everything the screens show. A null [playerSheetPanel] means the player sheet is closed; the
 * playlist page ([selectedPlaylist]) is shown over the artist page ([selectedArtist]).
 */
data class WelteLioUiState(
    val selectedTab: AppTab = AppTab.Home,
    val settingsRoute: SettingsRoute = SettingsRoute.Main,
    val playerSheetPanel: PlayerSheetPanel? = null,
    val message: String? = null,
    val searchQuery: String = "",
    val searchSourceId: String = ALL_SOURCES_ID,
    val searchResults: List<Song> = emptyList(),
    val isSearching: Boolean = false,
    val isLoadingMoreSearch: Boolean = false,
    val searchHasMoreSongs: Boolean = false,
    val searchPlaylists: List<MusicPlaylist> = emptyList(),
    val searchAlbums: List<MusicPlaylist> = emptyList(),
    val searchArtists: List<MusicPlaylist> = emptyList(),
    val searchPlaylistHasMore: Boolean = false,
    val searchAlbumHasMore: Boolean = false,
    val searchArtistHasMore: Boolean = false,
    val searchEmptyMessage: String? = null,
    val searchHistory: List<String> = emptyList(),
    val dailyDiscovery: MusicPlaylist? = null,
    val personalFm: MusicPlaylist? = null,
    val podcasts: MusicPlaylist? = null,
    val likedSongs: MusicPlaylist? = null,
    val cloudSongs: MusicPlaylist? = null,
    val featuredPlaylists: List<MusicPlaylist> = emptyList(),
    val selectedPlaylist: MusicPlaylist? = null,
    val isPlaylistLoading: Boolean = false,
    val playlistSongSearchQuery: String = "",
    val showingPlaylistComments: Boolean = false,
    val playlistComments: List<PlaylistComment> = emptyList(),
    val playlistCommentSort: PlaylistCommentSort = PlaylistCommentSort.Hot,
    val isPlaylistCommentsLoading: Boolean = false,
    val selectedArtist: MusicPlaylist? = null,
    val isArtistLoading: Boolean = false,
    val artistTab: ArtistPageTab = ArtistPageTab.Detail,
    val artistSongsPage: ArtistSongsPageState = ArtistSongsPageState(),
    val lyrics: List<LyricLine> = emptyList(),
    val isLyricsLoading: Boolean = false,
    val playerComments: List<PlaylistComment> = emptyList(),
    val playerCommentSort: PlaylistCommentSort = PlaylistCommentSort.Hot,
    val playerCommentTotal: Int = 0,
    val isPlayerCommentsLoading: Boolean = false,
    val isLoadingMorePlayerComments: Boolean = false,
    val playerCommentReplyLoadingIds: Set<Long> = emptySet(),
    val likedSongIds: Set<String> = emptySet(),
    val likeLoadingSongIds: Set<String> = emptySet(),
    val likePrompt: String? = null,
    val user: NeteaseUser? = null,
    val phone: String = "",
    val captcha: String = "",
    val qrLogin: NeteaseQrLoginCode? = null,
    val qrLoginStatus: String? = null,
    val isLoggingIn: Boolean = false,
    val userPlaylists: List<MusicPlaylist> = emptyList(),
    val localPlaylists: List<MusicPlaylist> = emptyList(),
    val chooserSong: Song? = null,
    val playlistAddLoadingIds: Set<String> = emptySet(),
    val themeUiMode: ThemeUiModeOption = ThemeUiModeOption.System,
    val blurEnabled: Boolean = true,
    val floatingBottomBarEnabled: Boolean = true,
    val floatingBottomBarBlurEnabled: Boolean = true,
    val playbackQuality: PlaybackQuality = PlaybackQuality.ExHigh,
    val lyricWordByWord: Boolean = true,
    val lyricPlain: Boolean = false,
    val sourceSettings: SourceSettingsState = SourceSettingsState(),
) {
    /** The open playlist's songs whose title, artist or album holds the in-playlist search text. */
    val playlistSongs: List<Song>
        get() = selectedPlaylist?.songs.orEmpty().filter { song ->
            val query = playlistSongSearchQuery.trim()
            // The query is trimmed, so a blank or all-space query becomes empty, and contains with
            // an empty string is true for every field, so all songs pass. With "love ", a song
            // whose album is "Love Songs" passes because case is ignored.
            listOf(song.title, song.artist, song.album).any { it.contains(query, ignoreCase = true) }
        }

    /** A Netease playlist that someone else made, which the user may subscribe to. */
    val selectedPlaylistSubscribable: Boolean
        get() = selectedPlaylist?.let {
            // All four must hold: a Netease source, not an album, a known creator (0 counts as
            // none) and a creator other than the signed-in user. Signed out, user?.userId is null,
            // so any nonzero creator passes this check.
            it.sourceId == "netease" && it.kind != PlaylistKind.Album && it.creatorId != 0L && it.creatorId != user?.userId
        } == true

    // Compares the loaded comments with the total the last page reported: 20 loaded of 57 gives
    // true. Before any load both are 0, giving false.
    val playerCommentsHaveMore: Boolean get() = playerComments.size < playerCommentTotal
}
