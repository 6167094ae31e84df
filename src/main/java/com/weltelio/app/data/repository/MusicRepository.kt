package com.weltelio.app.data.repository

import com.weltelio.app.data.model.LyricLine
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaylistCommentBundle
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.model.SourceSettingsState
import com.weltelio.app.data.source.CollectionSearchSource
import com.weltelio.app.data.source.LxPlatformMusicSource
import com.weltelio.app.data.source.MusicSource
import com.weltelio.app.data.source.MusicSourceRegistry
import com.weltelio.app.data.source.NeteaseMusicSource
import com.weltelio.app.data.source.PagedMusicSearchSource
import com.weltelio.app.data.source.commentsForSong

/** The source id that searches every enabled source at once. */
const val ALL_SOURCES_ID = "all"

/**
 * What the view model asks of the music sources: searches on one source or across the enabled
 * ones, and detail, comments, lyrics and stream URLs from each item's own source.
 */
class MusicRepository(val registry: MusicSourceRegistry) {
    /**
     * Looked up on every use; throws when the registry has no "netease" source of this type.
     */
    private val netease: NeteaseMusicSource get() = registry.findById("netease") as NeteaseMusicSource

    /** Songs of one enabled source; a source without paging is searched whole and sliced. */
    suspend fun searchSongs(sourceId: String, query: String, limit: Int, offset: Int, settings: SourceSettingsState): List<Song> {
        // A disabled source gives nothing even when the registry has it.
        if (sourceId !in settings.enabledSourceIds) return emptyList()
        val source = registry.findById(sourceId) ?: return emptyList()
        // Slicing the whole result: offset 20 and limit 10 give results 21 to 30.
        return if (source is PagedMusicSearchSource) searchSourceSongs(source, query, limit, offset)
        else source.search(query).drop(offset).take(limit)
    }

    suspend fun searchPlaylists(sourceId: String, query: String, limit: Int, offset: Int, settings: SourceSettingsState) =
        searchCollections(sourceId, query, limit, offset, settings, searchPlaylistsOfSource) { searchSourcePlaylists(it, query, limit, offset) }

    suspend fun searchAlbums(sourceId: String, query: String, limit: Int, offset: Int, settings: SourceSettingsState) =
        searchCollections(sourceId, query, limit, offset, settings, ::searchAlbumsCall) { searchSourceAlbums(it, query, limit, offset) }

    suspend fun searchArtists(sourceId: String, query: String, limit: Int, offset: Int, settings: SourceSettingsState) =
        searchCollections(sourceId, query, limit, offset, settings, ::searchArtistsCall) { searchSourceArtists(it, query, limit, offset) }

    private suspend fun searchCollections(
        sourceId: String,
        query: String,
        limit: Int,
        offset: Int,
        settings: SourceSettingsState,
        search: suspend (CollectionSearchSource, String, Int, Int) -> List<MusicPlaylist>,
        searchOne: suspend (MusicSource) -> List<MusicPlaylist>,
    ): List<MusicPlaylist> = if (sourceId == ALL_SOURCES_ID) {
        // Keeps registry order and drops sources the settings leave out.
        val ids = registry.all().map { it.info.id }.filter { it in settings.enabledSourceIds }
        searchCollectionsAcrossEnabledSources(ids, query, limit, limit, offset, search)
    } else {
        // A single source is not checked against the settings here, unlike searchSongs; an unknown
        // id gives an empty list.
        registry.findById(sourceId)?.let { searchOne(it) }.orEmpty()
    }

    /** The filled-in playlist, album or artist, or null when its source cannot give one. */
    suspend fun playlistDetail(playlist: MusicPlaylist): MusicPlaylist? =
        registry.findById(playlist.sourceId)?.let { playlistDetailFetch(it, playlist) }

    suspend fun artistSongs(artist: MusicPlaylist, limit: Int, offset: Int): List<Song> =
        registry.findById(artist.sourceId)?.let { artistSongsFetch(it, artist, limit, offset) }.orEmpty()

    /**
     * Only Netease and lx platform sources have song comments; any other source gives an empty
     * bundle with a total of 0.
     */
    suspend fun songComments(song: Song, sort: PlaylistCommentSort, offset: Int, limit: Int): PlaylistCommentBundle =
        when (val source = registry.findById(song.sourceId)) {
            is NeteaseMusicSource -> source.songComments(song, sort, offset, limit)
            is LxPlatformMusicSource -> source.commentsForSong(song, sort, offset, limit)
            else -> PlaylistCommentBundle(emptyList(), 0)
        }

    /**
     * Only Netease playlists have comments.
     */
    suspend fun playlistComments(playlist: MusicPlaylist, sort: PlaylistCommentSort, offset: Int, limit: Int): PlaylistCommentBundle =
        if (playlist.sourceId == "netease") netease.playlistComments(playlist, sort, offset, limit)
        else PlaylistCommentBundle(emptyList(), 0)

    /**
     * The song's own lyrics; when its source has none, those of the best Netease match scoring
     * at least 74.
     */
    suspend fun lyrics(song: Song): List<LyricLine> {
        // A failing source counts as having no lyrics, so the fallback can still run.
        val own = registry.findById(song.sourceId)?.let { source -> runCatching { source.lyrics(song) }.getOrNull() }.orEmpty()
        // A Netease song with no lyrics skips the fallback, which would only search Netease again.
        if (own.isNotEmpty() || song.sourceId == "netease") return own
        // The search text is the title then the artist, separated by a space.
        val match = fallbackLyricsBestFetch(netease, "${song.title} ${song.artist}", this, song) ?: return emptyList()
        // A failing lyrics fetch for the match gives no lyrics rather than an error.
        return runCatching { netease.lyrics(match) }.getOrDefault(emptyList())
    }

    /**
     * How well [candidate] matches [song], 0 to 100: the title gives 60 when equal (ignoring case,
     * spaces and punctuation) or 40 when one holds the other, a shared artist name 30, and
     * durations within 5 s of each other 10.
     */
    fun scoreSongMatch(song: Song, candidate: Song): Int {
        // Keeps letters and digits only, so "Hello!" and "hello" are equal.
        fun String.normalized() = lowercase().filter { it.isLetterOrDigit() }
        // "A/B" and "B & C" share the name "b" and so earn the artist score.
        fun String.names() = split('/', ',', '、', '&').map { it.normalized() }.filter { it.isNotEmpty() }.toSet()
        val title = song.title.normalized()
        val other = candidate.title.normalized()
        // With the bar of 74 used in lyrics, a title held in the other plus a shared artist (70)
        // falls short unless the durations also agree (80); an equal title plus an artist (90)
        // passes.
        val titleScore = when {
            // An empty title would be found in every string, so it scores 0 instead of 40.
            title.isEmpty() || other.isEmpty() -> 0
            title == other -> 60
            title in other || other in title -> 40
            else -> 0
        }
        val artistScore = if (song.artist.names().intersect(candidate.artist.names()).isNotEmpty()) 30 else 0
        // A song duration of 0 counts as unknown and earns nothing; the candidate's duration is
        // not checked for 0.
        val durationScore = if (song.durationMs > 0 && kotlin.math.abs(song.durationMs - candidate.durationMs) <= 5_000) 10 else 0
        return titleScore + artistScore + durationScore
    }

    /**
     * An unknown sourceId throws IllegalStateException instead of returning an empty URL.
     */
    suspend fun streamUrl(song: Song): String =
        (registry.findById(song.sourceId) ?: error("找不到歌曲的音源")).streamUrl(song)

    suspend fun neteaseDailyDiscovery(): MusicPlaylist = netease.dailyDiscovery()

    suspend fun neteasePersonalFm(): MusicPlaylist = netease.personalFm()

    suspend fun neteasePodcasts(): MusicPlaylist = netease.podcasts()

    suspend fun neteaseLikedSongIds(userId: Long): Set<String> = netease.likedSongIds(userId)

    suspend fun neteaseLikedSongs(userId: Long): MusicPlaylist = netease.likedSongs(userId)

    suspend fun neteaseCloudSongs(): MusicPlaylist = netease.cloudSongs()
}

/** Takes the first of each list in turn, then the second of each, and so on. */
internal fun interleavePlaylists(lists: List<List<MusicPlaylist>>): List<MusicPlaylist> =
    (0 until (lists.maxOfOrNull { it.size } ?: 0)).flatMap { index -> lists.mapNotNull { it.getOrNull(index) } }
