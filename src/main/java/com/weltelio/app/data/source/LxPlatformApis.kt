/*
 * Talks to the web APIs of the four lx platforms (Kuwo, Kugou, QQ and Migu) and maps their JSON
 * into Song, MusicPlaylist and PlaylistCommentBundle values. The functions extend
 * LxPlatformMusicSource, so every request goes through its getJson and every song carries its
 * platform id. For each platform there is a song search, a collection search chosen by
 * PlaylistKind, a collection detail and a comment fetch. Each song's lxQualities name the types
 * LxCustomSources.streamUrl may pick from, intersected with what the script offers. Collection
 * detail fetches at most the first 100 songs, and the artist kind is handed to artistDetail
 * instead.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.PlaylistComment
import com.weltelio.app.data.model.PlaylistCommentBundle
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.data.model.PlaylistKind
import com.weltelio.app.data.model.Song
import org.json.JSONObject

// Kuwo's web API: /api/www/... answers {"data": {...}}; every song has 128k and 320k, flac when
// hasLossless.

private fun LxPlatformMusicSource.kuwoSong(json: JSONObject) = Song(
    json.optString("rid"), json.optString("name"), json.optString("artist"), platform.id,
    album = json.optString("album"), cover = json.optString("pic"), durationMs = json.optLong("duration") * 1000,
    artistId = json.optString("artistid"),
    lxQualities = listOfNotNull(LxQualityInfo("128k"), LxQualityInfo("320k"), LxQualityInfo("flac").takeIf { json.optBoolean("hasLossless") }),
)

/**
 * getJSONObject throws when "data" is missing, so an unexpected reply fails the call instead of
 * giving an empty list.
 */
private suspend fun LxPlatformMusicSource.kuwoData(path: String) = getJson("/api/www/$path").getJSONObject("data")

/**
 * page goes in as pn and limit as rn unchanged, so page numbering is Kuwo's own.
 */
internal suspend fun LxPlatformMusicSource.searchKuwo(keyword: String, page: Int, limit: Int): List<Song> =
    kuwoData("search/searchMusicBykeyWord?key=${encode(keyword)}&pn=$page&rn=$limit").optJSONArray("list").items().map { kuwoSong(it) }

/**
 * The kind picks both the endpoint name and the array key of the reply, e.g. Album searches
 * searchAlbumBykeyWord and reads albumList; any kind other than Album or Artist is searched as a
 * playlist.
 */
internal suspend fun LxPlatformMusicSource.kuwoCollections(keyword: String, page: Int, limit: Int, kind: PlaylistKind): List<MusicPlaylist> {
    val (name, key) = when (kind) {
        PlaylistKind.Album -> "Album" to "albumList"
        PlaylistKind.Artist -> "Artist" to "artistList"
        else -> "PlayList" to "list"
    }
    return kuwoData("search/search${name}BykeyWord?key=${encode(keyword)}&pn=$page&rn=$limit").optJSONArray(key).items().map {
        // Each kind names its id, title, subtitle and cover fields differently; artists get an
        // empty subtitle.
        when (kind) {
            PlaylistKind.Album -> collection(kind, it.optString("albumid"), it.optString("album"), it.optString("artist"), it.optString("pic"))
            PlaylistKind.Artist -> collection(kind, it.optString("id"), it.optString("name"), "", it.optString("pic"))
            else -> collection(kind, it.optString("id"), it.optString("name"), it.optString("uname"), it.optString("img"))
        }
    }
}

/**
 * Artists return early through artistDetail, so data only ever holds an album or playlist reply.
 */
internal suspend fun LxPlatformMusicSource.kuwoCollectionDetail(playlist: MusicPlaylist): MusicPlaylist {
    val id = encode(rawCollectionId(playlist))
    val data = when (playlist.kind) {
        PlaylistKind.Artist -> return artistDetail(playlist)
        PlaylistKind.Album -> kuwoData("album/albumInfo?albumId=$id&pn=1&rn=100")
        else -> kuwoData("playlist/playListInfo?pid=$id&pn=1&rn=100")
    }
    // Only musicList is read from the reply; everything else in playlist is kept as it was.
    return playlist.copy(songs = data.optJSONArray("musicList").items().map { kuwoSong(it) })
}

/**
 * Always asks for page 1 with rows set to limit, so there is no offset here; the song's rid goes
 * in as sid.
 */
internal suspend fun LxPlatformMusicSource.kuwoComments(song: Song, sort: PlaylistCommentSort, limit: Int): PlaylistCommentBundle {
    // Hot asks for get_rec_comment, Latest for get_comment.
    val type = if (sort == PlaylistCommentSort.Hot) "get_rec_comment" else "get_comment"
    val json = getJson("/comment?type=$type&f=web&page=1&rows=$limit&digest=15&sid=${encode(song.id)}")
    return PlaylistCommentBundle(
        json.optJSONArray("rows").items().map {
            // time comes in seconds and is scaled to milliseconds, so 1700000000 becomes
            // 1700000000000.
            PlaylistComment(it.optLong("id"), it.optString("u_name"), it.optString("u_pic"), it.optString("msg"), it.optLong("time") * 1000, it.optInt("like_num"))
        },
        json.optInt("total"),
    )
}

// Kugou's mobile web API: /api/v3/... answers {"data": {"info": [...]}}; a song's id is its 128k
// file hash, and each quality has its own hash. Image URLs hold a {size} to fill in.

private fun kugouImage(url: String?) = url.orEmpty().replace("{size}", "400")

/**
 * The song id is the plain hash field, the same one passed as the 128k hash; listOfNotNull drops
 * any of the three quality entries that comes back null.
 */
private fun LxPlatformMusicSource.kugouSong(json: JSONObject) = Song(
    json.optString("hash"), json.optString("songname"), json.optString("singername"), platform.id,
    album = json.optString("album_name"), cover = kugouImage(json.optJSONObject("trans_param")?.optString("union_cover")),
    durationMs = json.optLong("duration") * 1000,
    lxQualities = listOfNotNull(
        quality("128k", json.optLong("filesize"), json.optString("hash")),
        quality("320k", json.optLong("320filesize"), json.optString("320hash")),
        quality("flac", json.optLong("sqfilesize"), json.optString("sqhash")),
    ),
)

/**
 * getJSONObject throws when the reply has no "data" object.
 */
private suspend fun LxPlatformMusicSource.kugouInfo(path: String) =
    getJson("/api/v3/$path").getJSONObject("data").optJSONArray("info").items()

/**
 * page and limit go in as page and pagesize unchanged.
 */
internal suspend fun LxPlatformMusicSource.searchKugou(keyword: String, page: Int, limit: Int): List<Song> =
    kugouInfo("search/song?keyword=${encode(keyword)}&page=$page&pagesize=$limit").map { kugouSong(it) }

/**
 * An artist's songs are paged by page number, like song search.
 */
internal suspend fun LxPlatformMusicSource.kugouArtistSongs(singerId: String, page: Int, limit: Int): List<Song> =
    kugouInfo("singer/song?singerid=${encode(singerId)}&page=$page&pagesize=$limit").map { kugouSong(it) }

/** Playlists are "special"s; each kind's id and name fields are named after it. */
internal suspend fun LxPlatformMusicSource.kugouCollections(keyword: String, page: Int, limit: Int, kind: PlaylistKind): List<MusicPlaylist> {
    // type both picks the search path and prefixes the field names: "singer" reads singerid and
    // singername, "special" reads specialid and specialname.
    val type = when (kind) {
        PlaylistKind.Album -> "album"
        PlaylistKind.Artist -> "singer"
        else -> "special"
    }
    return kugouInfo("search/$type?keyword=${encode(keyword)}&page=$page&pagesize=$limit").map {
        // Albums show their singer as subtitle; playlists and artists show the nickname field.
        val subtitle = it.optString(if (kind == PlaylistKind.Album) "singername" else "nickname")
        collection(kind, it.optString("${type}id"), it.optString("${type}name"), subtitle, kugouImage(it.optString("imgurl")))
    }
}

/**
 * Artists return early through artistDetail; albums and playlists both answer with an info array
 * of songs.
 */
internal suspend fun LxPlatformMusicSource.kugouCollectionDetail(playlist: MusicPlaylist): MusicPlaylist {
    val id = encode(rawCollectionId(playlist))
    val songs = when (playlist.kind) {
        PlaylistKind.Artist -> return artistDetail(playlist)
        PlaylistKind.Album -> kugouInfo("album/song?albumid=$id&page=1&pagesize=100")
        else -> kugouInfo("special/song?specialid=$id&page=1&pagesize=100")
    }
    return playlist.copy(songs = songs.map { kugouSong(it) })
}

/**
 * Hot asks for getHotCommentWithLike, Latest for getCommentWithLike; the song's hash goes in as
 * extdata and only page 1 is fetched.
 */
internal suspend fun LxPlatformMusicSource.kugouComments(song: Song, sort: PlaylistCommentSort, limit: Int): PlaylistCommentBundle {
    val method = if (sort == PlaylistCommentSort.Hot) "getHotCommentWithLike" else "getCommentWithLike"
    val json = getJson("/index.php?r=commentsv2/$method&extdata=${encode(song.id)}&p=1&pagesize=$limit")
    return PlaylistCommentBundle(
        json.optJSONArray("list").items().map {
            // addtime is a string handed to dateMs, and a comment without a like object gets 0
            // likes.
            PlaylistComment(
                it.optLong("id"), it.optString("user_name"), it.optString("user_pic"), it.optString("content"),
                dateMs(it.optString("addtime")), it.optJSONObject("like")?.optInt("count") ?: 0,
            )
        },
        json.optInt("count"),
    )
}

// QQ's web API: every call is a module/method request POSTed as JSON to /cgi-bin/musicu.fcg,
// answered in {"req": {"data": {...}}}. Songs list their file sizes per quality.

private suspend fun LxPlatformMusicSource.qqRequest(module: String, method: String, vararg param: Pair<String, Any>): JSONObject {
    // mapOf(*param) turns the vararg pairs into the param object, so callers list fields as "name"
    // to value in any order.
    val request = mapOf("module" to module, "method" to method, "param" to mapOf(*param))
    // The call sits under "req" beside a fixed "comm" block, and the reply is read back from
    // req.data; getJSONObject throws when either level is missing.
    val body = JSONObject(mapOf("comm" to mapOf("ct" to 24, "cv" to 0), "req" to request))
    return getJson("/cgi-bin/musicu.fcg", body.toString()).getJSONObject("req").getJSONObject("data")
}

/**
 * All singer names are joined with "/", one of the separators scoreSongMatch splits on, and the
 * first singer's mid becomes artistId.
 */
private fun LxPlatformMusicSource.qqSong(json: JSONObject): Song {
    val singers = json.optJSONArray("singer").items()
    // A song without a file object gets an empty one, so each size reads 0 through optLong.
    val file = json.optJSONObject("file") ?: JSONObject()
    return Song(
        json.optString("mid"), json.optString("name"), singers.joinToString("/") { it.optString("name") }, platform.id,
        album = json.optJSONObject("album")?.optString("name").orEmpty(), durationMs = json.optLong("interval") * 1000,
        artistId = singers.firstOrNull()?.optString("mid").orEmpty(),
        lxQualities = listOfNotNull(
            quality("128k", file.optLong("size_128mp3")), quality("320k", file.optLong("size_320mp3")), quality("flac", file.optLong("size_flac")),
        ),
    )
}

/** search_type 0 finds songs, 1 singers, 2 albums, 3 playlists. */
private suspend fun LxPlatformMusicSource.qqSearch(keyword: String, page: Int, limit: Int, type: Int, key: String) =
    qqRequest(
        "music.search.SearchCgiService", "DoSearchForQQMusicDesktop",
        "query" to keyword, "page_num" to page, "num_per_page" to limit, "search_type" to type,
    ).getJSONObject("body").getJSONObject(key).optJSONArray("list").items()

/**
 * Song hits are read from body.song.list.
 */
internal suspend fun LxPlatformMusicSource.searchQq(keyword: String, page: Int, limit: Int): List<Song> =
    qqSearch(keyword, page, limit, 0, "song").map { qqSong(it) }

/**
 * Artists and albums carry their MIDs as ids, playlists their dissid, which qqCollectionDetail
 * sends back as a number.
 */
internal suspend fun LxPlatformMusicSource.qqCollections(keyword: String, page: Int, limit: Int, kind: PlaylistKind): List<MusicPlaylist> =
    when (kind) {
        PlaylistKind.Artist -> qqSearch(keyword, page, limit, 1, "singer").map {
            collection(kind, it.optString("singerMID"), it.optString("singerName"), "", it.optString("singerPic"))
        }
        PlaylistKind.Album -> qqSearch(keyword, page, limit, 2, "album").map {
            collection(kind, it.optString("albumMID"), it.optString("albumName"), it.optString("singerName"), it.optString("albumPic"))
        }
        else -> qqSearch(keyword, page, limit, 3, "songlist").map {
            collection(kind, it.optString("dissid"), it.optString("dissname"), it.optJSONObject("creator")?.optString("name").orEmpty(), it.optString("imgurl"))
        }
    }

/** A singer's songs from [offset], and the singer's song count. */
internal suspend fun LxPlatformMusicSource.qqArtistSongs(singerMid: String, offset: Int, limit: Int): Pair<List<Song>, Int> {
    // Paged by offset directly through begin and num, unlike search's page numbers; the reply's
    // totalNum comes back beside the page.
    val data = qqRequest("musichall.song_cgi", "GetSingerSongList", "singerMid" to singerMid, "order" to 1, "begin" to offset, "num" to limit)
    // Each entry wraps its song under songInfo.
    return data.optJSONArray("songList").items().map { qqSong(it.getJSONObject("songInfo")) } to data.optInt("totalNum")
}

/**
 * Album entries wrap each song under songInfo while playlist entries are the songs themselves, so
 * both branches end up with song objects for qqSong.
 */
internal suspend fun LxPlatformMusicSource.qqCollectionDetail(playlist: MusicPlaylist): MusicPlaylist {
    val id = rawCollectionId(playlist)
    val songs = when (playlist.kind) {
        // Artists return early through artistDetail.
        PlaylistKind.Artist -> return artistDetail(playlist)
        PlaylistKind.Album -> qqRequest(
            "music.musichallAlbum.AlbumSongList", "GetAlbumSongList", "albumMid" to id, "begin" to 0, "num" to 100, "order" to 2,
        ).optJSONArray("songList").items().map { it.getJSONObject("songInfo") }
        else -> qqRequest(
            "music.srfDissInfo.aiDissInfo", "uniform_get_Dissinfo", "disstid" to id.toLong(), "song_begin" to 0, "song_num" to 100,
        ).optJSONArray("songlist").items()
    }
    return playlist.copy(songs = songs.map { qqSong(it) })
}

/**
 * Hot asks for GetHotCommentList, Latest for GetNewCommentList.
 */
internal suspend fun LxPlatformMusicSource.qqComments(song: Song, sort: PlaylistCommentSort, limit: Int): PlaylistCommentBundle {
    val method = if (sort == PlaylistCommentSort.Hot) "GetHotCommentList" else "GetNewCommentList"
    // Only the first page is fetched with PageNum 0, PageSize limit, and the song's mid as BizId.
    val list = qqRequest(
        "music.globalComment.CommentRead", method, "BizType" to 1, "BizId" to song.id, "PageSize" to limit, "PageNum" to 0,
    ).getJSONObject("CommentList")
    // Total is the platform's count of all comments, not of this page.
    return PlaylistCommentBundle(
        list.optJSONArray("Comments").items().map {
            // PubTime comes in seconds and is scaled to milliseconds.
            PlaylistComment(it.optLong("CmId"), it.optString("Nick"), it.optString("Avatar"), it.optString("Content"), it.optLong("PubTime") * 1000, it.optInt("PraiseNum"))
        },
        list.optInt("Total"),
    )
}

// Migu's app API: one search_all.do whose searchSwitch picks songs, song lists, albums or
// singers; a song's id is its copyrightId and rateFormats name its qualities (PQ, HQ, SQ, ZQ).

private val miguQualities = mapOf("PQ" to "128k", "HQ" to "320k", "SQ" to "flac", "ZQ" to "flac24bit")

/**
 * Takes the last entry of imgItems, or an empty string when there is none.
 */
private fun LxPlatformMusicSource.miguImage(json: JSONObject) =
    json.optJSONArray("imgItems").items().lastOrNull()?.optString("img").orEmpty()

/**
 * Joins every singer name with "/", for song artists and album subtitles alike.
 */
private fun LxPlatformMusicSource.miguSingers(json: JSONObject) =
    json.optJSONArray("singers").items().joinToString("/") { it.optString("name") }

private fun LxPlatformMusicSource.miguSong(json: JSONObject) = Song(
    json.optString("copyrightId"), json.optString("name"), miguSingers(json), platform.id,
    album = json.optJSONArray("albums").items().firstOrNull()?.optString("name").orEmpty(), cover = miguImage(json),
    artistId = json.optJSONArray("singers").items().firstOrNull()?.optString("id").orEmpty(),
    lxQualities = json.optJSONArray("rateFormats").items().mapNotNull { format ->
        miguQualities[format.optString("formatType")]?.let { quality(it, format.optLong("size")) }
    },
)

/** Search hits of [type] (song, songlist, album or singer), under "<type>ResultData". */
private suspend fun LxPlatformMusicSource.miguSearch(keyword: String, page: Int, limit: Int, type: String) =
    getJson(
        "/MIGUM2.0/v1.0/content/search_all.do?text=${encode(keyword)}&pageNo=$page&pageSize=$limit" +
            "&searchSwitch=${encode("{\"$type\":1}")}",
    ).getJSONObject("${type.replace("songlist", "songList")}ResultData").optJSONArray("result").items()

/**
 * Song hits come from songResultData.result.
 */
internal suspend fun LxPlatformMusicSource.searchMigu(keyword: String, page: Int, limit: Int): List<Song> =
    miguSearch(keyword, page, limit, "song").map { miguSong(it) }

/**
 * Playlists are searched as "songlist", whose hits miguSearch reads from songListResultData;
 * anything but Album or Artist counts as a playlist.
 */
internal suspend fun LxPlatformMusicSource.miguCollections(keyword: String, page: Int, limit: Int, kind: PlaylistKind): List<MusicPlaylist> {
    val type = when (kind) {
        PlaylistKind.Album -> "album"
        PlaylistKind.Artist -> "singer"
        else -> "songlist"
    }
    return miguSearch(keyword, page, limit, type).map {
        // Albums show their singers joined with "/", other kinds the userName field.
        val subtitle = if (kind == PlaylistKind.Album) miguSingers(it) else it.optString("userName")
        collection(kind, it.optString("id"), it.optString("name"), subtitle, miguImage(it))
    }
}

/**
 * Albums and playlists come from different endpoints whose song arrays are named songList and
 * list; artists return early through artistDetail.
 */
internal suspend fun LxPlatformMusicSource.miguCollectionDetail(playlist: MusicPlaylist): MusicPlaylist {
    val id = encode(rawCollectionId(playlist))
    val songs = when (playlist.kind) {
        PlaylistKind.Artist -> return artistDetail(playlist)
        PlaylistKind.Album -> getJson("/MIGUM2.0/v1.0/content/queryAlbumSong.do?albumId=$id&pageNo=1&pageSize=100").optJSONArray("songList")
        else -> getJson("/MIGUM2.0/v1.0/user/queryMusicListSongs.do?musicListId=$id&pageNo=1&pageSize=100").optJSONArray("list")
    }
    return playlist.copy(songs = songs.items().map { miguSong(it) })
}

/** queryType 1 lists hot comments, 2 the latest. */
internal suspend fun LxPlatformMusicSource.miguComments(song: Song, sort: PlaylistCommentSort, limit: Int): PlaylistCommentBundle {
    val queryType = if (sort == PlaylistCommentSort.Hot) 1 else 2
    val data = getJson(
        "/MIGUM3.0/user/comment/stack/v1.0?resourceId=${encode(song.id)}&resourceType=2&queryType=$queryType&pageNo=1&pageSize=$limit",
    ).getJSONObject("data")
    // itemTotal is the count of all comments, not of this page.
    return PlaylistCommentBundle(
        data.optJSONArray("items").items().map {
            // A comment without an author object still maps, with an empty name and avatar.
            val author = it.optJSONObject("author") ?: JSONObject()
            // commentTime is a string handed to dateMs, and a missing opNumItem gives 0 likes.
            PlaylistComment(
                it.optLong("commentId"), author.optString("name"), author.optString("avatar"), it.optString("body"),
                dateMs(it.optString("commentTime")), it.optJSONObject("opNumItem")?.optInt("thumbsUpCount") ?: 0,
            )
        },
        data.optInt("itemTotal"),
    )
}
