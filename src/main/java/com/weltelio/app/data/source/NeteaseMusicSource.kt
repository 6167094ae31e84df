/*
 * Turns replies from the Netease API gateway into the app's song, collection, lyric and comment
 * models. Each method builds a gateway path with URL-encoded ids and keywords, calls
 * apiClient.getJson, and maps the JSON through the private converters at the end of the file.
 * Paths whose answer depends on the login carry a fresh timestamp. The login lives in the client's
 * cookies: the captcha and QR calls let the client keep them, loginState reads them back, and
 * logout clears them. Lyrics are parsed here from the LRC and yrc text, and LRC lines,
 * translations, romanizations and word timings are joined on each line's start time.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.LyricLine
import com.weltelio.app.data.model.LyricWord
import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.PlaylistComment
import com.weltelio.app.data.model.PlaylistCommentBundle
import com.weltelio.app.data.model.PlaylistCommentImage
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * The source id written on every song and collection built here.
 */
private const val NETEASE = "netease"

/** Keeps the gateway from answering state-dependent calls from its cache. */
private val stamp: String get() = "timestamp=${System.currentTimeMillis()}"

/**
 * Netease through its API gateway: songs, collections and their detail, streams at the quality
 * [qualityProvider] gives, lyrics, comments, the home lists, likes, playlists and sign-in.
 */
class NeteaseMusicSource(
    internal val apiClient: NeteaseApiClient,
    private val qualityProvider: () -> PlaybackQuality,
) : MusicSource, PagedMusicSearchSource, CollectionSearchSource, CollectionDetailSource {
    internal class CachedSearch(val songs: List<Song>, val expiresAt: Long)

    internal class CachedPlaylistList(val items: List<MusicPlaylist>, val expiresAt: Long)

    /**
     * Shared across coroutines, hence concurrent maps; setPlaylistSubscribed empties
     * playlistListCache whole.
     */
    internal val searchCache = ConcurrentHashMap<String, CachedSearch>()
    internal val playlistListCache = ConcurrentHashMap<String, CachedPlaylistList>()

    override val info = MusicSourceInfo(NETEASE, "网易云音乐")

    override suspend fun search(keyword: String): List<Song> = searchSongsCached(keyword, 30, 0)

    override suspend fun searchSongs(keyword: String, limit: Int, offset: Int): List<Song> =
        searchSongsCached(keyword, limit, offset)

    /**
     * Type 1 is songs; a reply without a songs array gives an empty list.
     */
    internal suspend fun searchNeteaseGateway(keyword: String, limit: Int, offset: Int): List<Song> =
        cloudSearch(keyword, 1, limit, offset).optJSONArray("songs").orEmpty().toSongs()

    /**
     * No user id is passed, so every playlist from a search has subscribed false.
     */
    override suspend fun searchPlaylists(query: String, limit: Int, offset: Int): List<MusicPlaylist> =
        cloudSearch(query, 1000, limit, offset).optJSONArray("playlists").orEmpty().toPlaylistShells(limit, PlaylistKind.Playlist)

    override suspend fun searchAlbums(query: String, limit: Int, offset: Int): List<MusicPlaylist> =
        cloudSearch(query, 10, limit, offset).optJSONArray("albums").items().map { it.toAlbum() }

    override suspend fun searchArtists(query: String, limit: Int, offset: Int): List<MusicPlaylist> =
        cloudSearch(query, 100, limit, offset).optJSONArray("artists").items().map { it.toArtist() }

    /** The gateway's result for [type]: 1 songs, 10 albums, 100 artists, 1000 playlists. */
    private suspend fun cloudSearch(keyword: String, type: Int, limit: Int, offset: Int): JSONObject =
        apiClient.getJson("/cloudsearch?keywords=${encode(keyword)}&type=$type&limit=$limit&offset=$offset")
            .optJSONObject("result") ?: JSONObject()

    /**
     * Featured lists are the gateway's top playlists, at most 12.
     */
    override suspend fun featured(): List<MusicPlaylist> =
        apiClient.getJson("/top/playlist?limit=12").optJSONArray("playlists").orEmpty().toPlaylistShells(12, PlaylistKind.Playlist)

    /** Throws when the gateway has no stream for the song (no rights, or unknown). */
    override suspend fun streamUrl(song: Song): String {
        // The quality is read on each call, so a changed setting applies to the next stream;
        // getJSONArray throws when the reply has no data array.
        val data = apiClient.getJson("/song/url/v1?id=${encode(song.id)}&level=${qualityProvider().level}")
            .getJSONArray("data").getJSONObject(0)
        // isNull is true both for a JSON null and for a missing key.
        if (data.isNull("url")) throw IOException("无法获取《${song.title}》的播放地址")
        return data.getString("url")
    }

    /** The LRC lines, each with the translation, romanization and yrc words timed at its start. */
    override suspend fun lyrics(song: Song): List<LyricLine> {
        val json = apiClient.getJson("/lyric/new?id=${encode(song.id)}")
        fun lyric(name: String) = json.optJSONObject(name)?.optString("lyric").orEmpty()
        val translations = lrcLines(lyric("tlyric"))
        val romanizations = lrcLines(lyric("romalrc"))
        val words = yrcWords(lyric("yrc"))
        // Only LRC lines become lyric lines; a translation, romanization or word list whose time
        // does not match an LRC line exactly is dropped, and a missing one is null.
        return lrcLines(lyric("lrc")).map { (time, text) ->
            LyricLine(time, text, translations[time], romanizations[time], words[time])
        }
    }

    /** Hot comments page through songCommentsPage, the latest through the newer comment API. */
    suspend fun songComments(song: Song, sort: PlaylistCommentSort, offset: Int, limit: Int): PlaylistCommentBundle =
        if (sort == PlaylistCommentSort.Hot) songCommentsPage(song, offset, limit) else newComments(0, song.id, sort, offset, limit)

    suspend fun playlistComments(playlist: MusicPlaylist, sort: PlaylistCommentSort, offset: Int, limit: Int): PlaylistCommentBundle =
        newComments(2, playlist.id, sort, offset, limit)

    /** The replies under the song comment [parentId]. */
    suspend fun songCommentReplies(song: Song, parentId: Long): List<PlaylistComment> =
        apiClient.getJson("/comment/floor?parentCommentId=$parentId&id=${encode(song.id)}&type=0&limit=50&$stamp")
            .getJSONObject("data").optJSONArray("comments").orEmpty().toPlaylistComments()

    /** [type] 0 is a song, 2 a playlist. */
    private suspend fun newComments(type: Int, id: String, sort: PlaylistCommentSort, offset: Int, limit: Int): PlaylistCommentBundle {
        // The gateway's sortType 2 orders by hotness and 3 by time.
        val sortType = if (sort == PlaylistCommentSort.Hot) 2 else 3
        // Page numbers start at 1: offset 40 with limit 20 asks for page 3; coerceAtLeast keeps a
        // limit of 0 from dividing by zero.
        val data = apiClient.getJson(
            "/comment/new?type=$type&id=${encode(id)}&sortType=$sortType&pageNo=${offset / limit.coerceAtLeast(1) + 1}&pageSize=$limit&$stamp"
        ).getJSONObject("data")
        val comments = data.optJSONArray("comments").orEmpty().toPlaylistComments()
        // Without a totalCount the size of this page stands in as the total.
        return PlaylistCommentBundle(comments, data.optInt("totalCount", comments.size))
    }

    /** An album with its songs, an artist with hot songs and albums, or a playlist with its tracks. */
    override suspend fun playlistDetail(playlist: MusicPlaylist): MusicPlaylist = when (playlist.kind) {
        PlaylistKind.Album -> apiClient.getJson("/album?id=${encode(playlist.id)}").let {
            it.getJSONObject("album").toAlbum().copy(songs = it.optJSONArray("songs").orEmpty().toSongs())
        }
        PlaylistKind.Artist -> {
            val json = apiClient.getJson("/artists?id=${encode(playlist.id)}")
            // A second call fetches up to 30 albums, since the artist reply gives only the profile
            // and hot songs.
            val albums = apiClient.getJson("/artist/album?id=${encode(playlist.id)}&limit=30").optJSONArray("hotAlbums").orEmpty()
            json.getJSONObject("artist").toArtist()
                .copy(songs = json.optJSONArray("hotSongs").orEmpty().toSongs(), albums = albums.items().map { it.toAlbum() })
        }
        else -> apiClient.getJson("/playlist/detail?id=${encode(playlist.id)}&$stamp").getJSONObject("playlist").let {
            // The subscribed flag comes from the detail reply, not from the shell the caller
            // passed in.
            it.toPlaylist(playlist.kind).copy(songs = it.optJSONArray("tracks").orEmpty().toSongs(), subscribed = it.optBoolean("subscribed"))
        }
    }

    override suspend fun artistSongs(artist: MusicPlaylist, limit: Int, offset: Int): List<Song> =
        apiClient.getJson("/artist/songs?id=${encode(artist.id)}&order=hot&limit=$limit&offset=$offset")
            .optJSONArray("songs").orEmpty().toSongs()

    /**
     * A reply without dailySongs gives an empty list through songList.
     */
    suspend fun dailyDiscovery(): MusicPlaylist =
        songList("daily", "每日推荐", apiClient.getJson("/recommend/songs?$stamp").getJSONObject("data").optJSONArray("dailySongs"))

    /** A few more songs on each call. */
    suspend fun personalFm(): MusicPlaylist = songList("personal-fm", "私人 FM", apiClient.getJson("/personal_fm?$stamp").optJSONArray("data"))

    /** Recommended podcast programs as playable songs. */
    suspend fun podcasts(): MusicPlaylist = MusicPlaylist(
        "podcasts", "推荐播客", NETEASE,
        songs = apiClient.getJson("/program/recommend?limit=10").optJSONArray("programs").items()
            .map { it.getJSONObject("mainSong").toSong() },
    )

    /**
     * Ids become strings so they match Song.id, which toSong also writes as a decimal long.
     */
    suspend fun likedSongIds(userId: Long): Set<String> =
        apiClient.getJson("/likelist?uid=$userId&$stamp").optJSONArray("ids").orEmpty().map { it.toString() }.toSet()

    /**
     * Two calls: the liked ids first, then their details; with no likes the query ends in an empty
     * ids value.
     */
    suspend fun likedSongs(userId: Long): MusicPlaylist = songList(
        "liked-$userId", "我喜欢的音乐",
        apiClient.getJson("/song/detail?ids=${likedSongIds(userId).joinToString(",")}").optJSONArray("songs"),
    )

    suspend fun cloudSongs(): MusicPlaylist = MusicPlaylist(
        "cloud", "我的云盘", NETEASE,
        songs = apiClient.getJson("/user/cloud?limit=200&$stamp").optJSONArray("data").items()
            .map { it.getJSONObject("simpleSong").toSong() },
    )

    private fun songList(id: String, title: String, songs: JSONArray?) = MusicPlaylist(id, title, NETEASE, songs = songs.orEmpty().toSongs())

    suspend fun setSongLiked(song: Song, liked: Boolean) {
        apiClient.getJson("/like?id=${encode(song.id)}&like=$liked&$stamp")
    }

    /** Subscribes or unsubscribes, then drops the cached user playlists so they show the change. */
    suspend fun setPlaylistSubscribed(playlist: MusicPlaylist, subscribed: Boolean) {
        // t=1 subscribes and t=2 unsubscribes.
        apiClient.getJson("/playlist/subscribe?t=${if (subscribed) 1 else 2}&id=${encode(playlist.id)}&$stamp")
        playlistListCache.clear()
    }

    suspend fun addSongToPlaylist(song: Song, playlist: MusicPlaylist) {
        apiClient.getJson("/playlist/tracks?op=add&pid=${encode(playlist.id)}&tracks=${encode(song.id)}&$stamp")
    }

    /** A new QR code; poll [checkQrLogin] with its key. */
    suspend fun createQrLogin(): NeteaseQrLoginCode {
        // The same key is what checkQrLogin polls with.
        val key = apiClient.getJson("/login/qr/key?$stamp").getJSONObject("data").getString("unikey")
        val data = apiClient.getJson("/login/qr/create?key=${encode(key)}&qrimg=true&$stamp").getJSONObject("data")
        return NeteaseQrLoginCode(key, data.getString("qrurl"), data.optString("qrimg"), "请用网易云音乐扫码登录")
    }

    /** Code 800 expired, 801 waiting, 802 scanned, 803 signed in (then with the login state). */
    suspend fun checkQrLogin(key: String): NeteaseQrLoginCheck {
        val json = apiClient.getJson("/login/qr/check?key=${encode(key)}&$stamp")
        val code = json.optInt("code")
        // Only code 803 triggers the account read through loginState.
        return NeteaseQrLoginCheck(code, json.optString("message"), if (code == 803) loginState() else null)
    }

    /**
     * Any failure, a network error included, comes back as an unsuccessful result instead of being
     * thrown.
     */
    suspend fun sendCaptcha(phone: String): NeteaseActionResult =
        runCatching { apiClient.getJson("/captcha/sent?phone=${encode(phone)}&$stamp") }
            .fold({ NeteaseActionResult(true, "验证码已发送") }, { NeteaseActionResult(false, "验证码发送失败") })

    suspend fun loginWithCaptcha(phone: String, captcha: String): NeteaseActionResult =
        runCatching { apiClient.getJson("/login/cellphone?phone=${encode(phone)}&captcha=${encode(captcha)}&$stamp") }
            .fold({ NeteaseActionResult(true, "登录成功") }, { NeteaseActionResult(false, "登录失败，请检查验证码") })

    /** Signs out and forgets the cookie, even when the call fails. */
    suspend fun logout() {
        // The cookie is cleared in finally, so a failed logout call still leaves the client signed
        // out locally.
        try {
            apiClient.getJson("/logout?$stamp")
        } finally {
            apiClient.cookie = ""
        }
    }

    /** The kept cookie and the account it signs in; user is null when it signs in no one. */
    suspend fun loginState(): NeteaseLoginState = NeteaseLoginState(
        apiClient.cookie,
        apiClient.getJson("/user/account?$stamp").optJSONObject("profile")
            ?.let { NeteaseUser(it.getLong("userId"), it.optString("nickname"), it.optString("avatarUrl")) },
    )
}

/**
 * Lets a missing array flow into toSongs or toPlaylistComments as an empty one.
 */
internal fun JSONArray?.orEmpty(): JSONArray = this ?: JSONArray()

private fun JSONArray.toSongs(): List<Song> = items().map { it.toSong() }

/** Reads the gateway's song object, in its current (ar, al, dt) or older (artists, album, duration) names. */
private fun JSONObject.toSong(): Song {
    // The current "ar" key wins over "artists" when both exist.
    val artists = (optJSONArray("ar") ?: optJSONArray("artists")).items()
    val album = optJSONObject("al") ?: optJSONObject("album") ?: JSONObject()
    // The duration takes "dt", then "duration", then 0; artistId is the first artist's id, or
    // empty when there are no artists.
    return Song(
        id = optLong("id").toString(),
        title = optString("name"),
        artist = artists.joinToString(" / ") { it.optString("name") },
        sourceId = NETEASE,
        album = album.optString("name"),
        cover = album.optString("picUrl"),
        durationMs = optLong("dt", optLong("duration")),
        artistId = artists.firstOrNull()?.optLong("id")?.toString().orEmpty(),
    )
}

/** Playlists in [userId]'s list that someone else made are ones the user subscribed to. */
internal fun JSONArray.toPlaylistShells(limit: Int, kind: PlaylistKind, userId: Long = 0L): List<MusicPlaylist> =
    items().take(limit).map { it.toPlaylist(kind, userId) }

/**
 * subscribed is true only when a user id is given and the creator is someone else: user 7 with
 * creator 9 is subscribed, and user 7 with creator 7 is not.
 */
private fun JSONObject.toPlaylist(kind: PlaylistKind, userId: Long = 0L): MusicPlaylist {
    val creator = optJSONObject("creator") ?: JSONObject()
    val creatorId = creator.optLong("userId")
    return MusicPlaylist(
        optLong("id").toString(), optString("name"), NETEASE, creator.optString("nickname"), optString("coverImgUrl"), kind,
        creatorId = creatorId, subscribed = userId != 0L && creatorId != userId,
    )
}

/**
 * The subtitle is the album's artist name, or empty when the album has no artist object.
 */
private fun JSONObject.toAlbum() = MusicPlaylist(
    optLong("id").toString(), optString("name"), NETEASE, optJSONObject("artist")?.optString("name").orEmpty(),
    optString("picUrl"), PlaylistKind.Album,
)

private fun JSONObject.toArtist() =
    MusicPlaylist(optLong("id").toString(), optString("name"), NETEASE, cover = optString("picUrl"), kind = PlaylistKind.Artist)

/**
 * replyCount is 0 when the comment carries no showFloorComment object.
 */
internal fun JSONArray.toPlaylistComments(): List<PlaylistComment> = items().map {
    val user = it.optJSONObject("user") ?: JSONObject()
    PlaylistComment(
        id = it.optLong("commentId"),
        userName = user.optString("nickname"),
        avatarUrl = user.optString("avatarUrl"),
        content = it.optString("content"),
        timeMs = it.optLong("time"),
        likedCount = it.optInt("likedCount"),
        images = it.optJSONArray("pictures").items().map { picture -> PlaylistCommentImage(picture.optString("originUrl")) },
        replyCount = it.optJSONObject("showFloorComment")?.optInt("replyCount") ?: 0,
    )
}

/**
 * Minutes, seconds and an optional fraction after "." or ":". "[01:02.5]" gives 60000 + 2000 + 500
 * = 62500 ms, since "5" pads to "500"; "[01:02]" leaves the fraction empty, which pads to "000".
 * Tags such as "[ar:…]" have no digits and do not match, and when two lines share a time the later
 * one wins.
 */
private val lrcLine = Regex("""^\[(\d+):(\d+)(?:[.:](\d+))?](.*)""")
/**
 * Captures the line start in ms; the line's duration is matched but not kept.
 */
private val yrcLine = Regex("""^\[(\d+),\d+](.*)""")
/**
 * Captures a word's start and duration and its text up to the next "("; the third number is
 * ignored.
 */
private val yrcWord = Regex("""\((\d+),(\d+),\d+\)([^(]*)""")

/** LRC text as time (ms) to text, in time order. */
private fun lrcLines(text: String): Map<Long, String> = text.lines().mapNotNull { lrcLine.find(it.trim())?.destructured }
    .associate { (min, sec, fraction, line) ->
        min.toLong() * 60_000 + sec.toLong() * 1000 + fraction.padEnd(3, '0').take(3).toLong() to line.trim()
    }.toSortedMap()

/** yrc text ("[start,duration](wordStart,wordDuration,0)word…") as line start to its words. */
private fun yrcWords(text: String): Map<Long, List<LyricWord>> = text.lines().mapNotNull { yrcLine.find(it.trim()) }
    .associate { line ->
        val start = line.groupValues[1].toLong()
        // Word starts are made relative to their line: a word at 1250 ms in a line starting at
        // 1000 gets an offset of 250.
        start to yrcWord.findAll(line.groupValues[2]).map {
            LyricWord(it.groupValues[3], it.groupValues[1].toLong() - start, it.groupValues[2].toInt())
        }.toList()
    }
