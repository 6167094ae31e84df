package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.setting
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * One lx platform (kuwo, kugou, qq or migu) over its web API at the setting
 * weltelio.lx.<id>.baseUrl, read when the source is created. Collection ids read
 * "<platform>:<kind>:<platform's id>"; stream URLs come from the custom source scripts.
 */
class LxPlatformMusicSource(val platform: MusicSourceInfo, defaultBaseUrl: String) :
    MusicSource, PagedMusicSearchSource, CollectionSearchSource, CollectionDetailSource {
    override val info: MusicSourceInfo get() = platform
    /**
     * The setting is read once, so a changed base URL only applies to sources created after the
     * change.
     */
    internal val baseUrl = setting("weltelio.lx.${platform.id}.baseUrl", defaultBaseUrl)
    /**
     * The caches are concurrent maps, so coroutines can read and store entries without extra
     * locking.
     */
    internal val songSearchCache = ConcurrentHashMap<String, CachedSongs>()
    internal val artistSongsCache = ConcurrentHashMap<String, CachedSongs>()
    internal val collectionSearchCache = ConcurrentHashMap<String, CachedCollections>()
    internal val playlistDetailCache = ConcurrentHashMap<String, CachedCollectionDetail>()

    /**
     * A plain search asks for the first 30 songs.
     */
    override suspend fun search(keyword: String): List<Song> = searchPlatformSongs(keyword, 30, 0)

    override suspend fun searchSongs(keyword: String, limit: Int, offset: Int): List<Song> =
        searchPlatformSongs(keyword, limit, offset)

    override suspend fun streamUrl(song: Song): String = LxCustomSources.streamUrl(platform.id, song)

    override suspend fun featured(): List<MusicPlaylist> = emptyList()

    override suspend fun searchPlaylists(query: String, limit: Int, offset: Int) =
        searchKind(query, limit, offset, PlaylistKind.Playlist)

    override suspend fun searchAlbums(query: String, limit: Int, offset: Int) =
        searchKind(query, limit, offset, PlaylistKind.Album)

    override suspend fun searchArtists(query: String, limit: Int, offset: Int) =
        searchKind(query, limit, offset, PlaylistKind.Artist)

    override suspend fun playlistDetail(playlist: MusicPlaylist): MusicPlaylist = platformPlaylistDetail(playlist)

    override suspend fun artistSongs(artist: MusicPlaylist, limit: Int, offset: Int): List<Song> =
        artistSongs(limit, offset, artist)

    /**
     * Any platform id other than kuwo, qq and kugou is sent to the Migu API.
     */
    private suspend fun searchKind(query: String, limit: Int, offset: Int, kind: PlaylistKind) =
        searchCollections(query, limit, offset, kind.name) { keyword, page, size ->
            when (platform.id) {
                "kuwo" -> kuwoCollections(keyword, page, size, kind)
                "qq" -> qqCollections(keyword, page, size, kind)
                "kugou" -> kugouCollections(keyword, page, size, kind)
                else -> miguCollections(keyword, page, size, kind)
            }
        }

    /** Empty results stay a minute, others ten. */
    internal fun cacheTtl(items: List<*>): Long = if (items.isEmpty()) 60_000L else 600_000L

    /**
     * Case and runs of whitespace are folded, so "Hello  World" and "hello world" give the same
     * key.
     */
    internal fun String.cacheKey(): String = lowercase().replace(Regex("\\s+"), " ")

    /**
     * This takes everything after the last ':', e.g. "qq:playlist:7039" gives "7039".
     */
    internal fun rawCollectionId(collection: MusicPlaylist): String = collection.id.substringAfterLast(':')

    /**
     * The kind is lowercased into the id, e.g. an Album with raw id 42 on kuwo gives
     * "kuwo:album:42".
     */
    internal fun collection(kind: PlaylistKind, rawId: String, title: String, subtitle: String, cover: String) =
        MusicPlaylist("${platform.id}:${kind.name.lowercase()}:$rawId", title, platform.id, subtitle, cover, kind)

    /** Songs found by searching the collection's title, for when the platform gives none. */
    internal suspend fun fallbackSongsFor(collection: MusicPlaylist, limit: Int, page: Int): List<Song> =
        searchPlatformSongs(collection.title, limit, (page - 1) * limit)

    /**
     * fallbackSongsFor takes 1-based pages. Page 1 of 30 is offset 0, and page 2 would be offset
     * 30.
     */
    internal suspend fun withFallbackSongs(playlist: MusicPlaylist) =
        playlist.copy(songs = fallbackSongsFor(playlist, 30, 1))

    /**
     * An artist with albums but no songs still counts as loaded.
     */
    internal fun hasCollectionDetailPayload(detail: MusicPlaylist) = detail.songs.isNotEmpty() || detail.albums.isNotEmpty()

    /** Albums and playlists show their song count after the creator or artist. */
    internal fun collectionSubtitleAfterDetail(playlist: MusicPlaylist): String =
        if (playlist.kind == PlaylistKind.Artist || playlist.songs.isEmpty()) playlist.subtitle
        else listOf(playlist.subtitle.substringBefore(" · "), "${playlist.songs.size}首")
            .filter { it.isNotBlank() }.joinToString(" · ")

    /**
     * The fallback is the first song that has a cover, else "".
     */
    internal fun bestCover(playlist: MusicPlaylist): String =
        playlist.cover.ifBlank { playlist.songs.firstOrNull { it.cover.isNotBlank() }?.cover.orEmpty() }

    /** An artist page: its first songs, and the albums a search by its name finds under it. */
    internal suspend fun artistDetail(artist: MusicPlaylist) = artist.copy(
        songs = artistSongs(artist, 30, 0),
        albums = searchAlbums(artist.title, 30, 0).filter { it.subtitle.contains(artist.title) },
    )

    /** GETs [path], or POSTs [body] as JSON to it. */
    internal suspend fun getJson(path: String, body: String? = null): JSONObject = JSONObject(
        httpRequest(baseUrl + path, body, if (body == null) emptyMap() else mapOf("Content-Type" to "application/json")).body,
    )

    /** A stream quality, or null when the platform lists no file (size 0) for it. */
    internal fun quality(type: String, bytes: Long, hash: String? = null) =
        if (bytes > 0) LxQualityInfo(type, "%.2fM".format(bytes / 1048576.0), hash) else null

    /** A comment time written "yyyy-MM-dd HH:mm:ss" in local time, as milliseconds. */
    internal fun dateMs(text: String): Long =
        LocalDateTime.parse(text, dateFormat).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    companion object {
        // A DateTimeFormatter is immutable, so one instance serves every source and thread.
        private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        // Each default base URL applies only while weltelio.lx.<id>.baseUrl is unset.
        fun kuwo() = LxPlatformMusicSource(MusicSourceInfo("kuwo", "酷我音乐"), "http://www.kuwo.cn")
        fun kugou() = LxPlatformMusicSource(MusicSourceInfo("kugou", "酷狗音乐"), "http://mobilecdn.kugou.com")
        fun qq() = LxPlatformMusicSource(MusicSourceInfo("qq", "QQ音乐"), "https://u.y.qq.com")
        fun migu() = LxPlatformMusicSource(MusicSourceInfo("migu", "咪咕音乐"), "https://app.c.nf.migu.cn")
    }
}

/** A cached value until its lifetime ends. */
internal class LxCached<T>(private val value: T, ttlMs: Long) {
    /**
     * The expiry is fixed from the wall clock when the value is created.
     */
    private val expiresAt = System.currentTimeMillis() + ttlMs

    /**
     * After expiry this always returns null, so the entry has to be replaced to be used again.
     */
    fun takeIfFresh(): T? = value.takeIf { System.currentTimeMillis() < expiresAt }
}

internal typealias CachedSongs = LxCached<List<Song>>
internal typealias CachedCollections = LxCached<List<MusicPlaylist>>
internal typealias CachedCollectionDetail = LxCached<MusicPlaylist>

/** The objects of a JSON array; none for a missing one. */
internal fun JSONArray?.items(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }
