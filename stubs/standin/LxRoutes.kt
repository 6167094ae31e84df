/*
 * Stand-in for the four lx platforms' web APIs, each under its path prefix (/kuwo, /kugou, /qq,
 * /migu): song, playlist, album and artist search, the songs of a playlist, album or artist,
 * and song comments, in each platform's request and reply shapes (only the fields the client
 * reads), computed from the catalog (platform ids are catalog ids).
 */
package standin

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONObject

private val commentDate = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

private fun reply(vararg pairs: Pair<String, Any>) = StandInReply(JSONObject(mapOf(*pairs)))

/** The 1-based [page] of [size] items. */
private fun <T> List<T>.pageNo(page: Int, size: Int) = page((page - 1) * size, size)

/** Comments on song [id], the most liked or the latest first. */
private fun Catalog.songComments(id: String, hot: Boolean) =
    commentsOn("song:$id").sortedByDescending { if (hot) it.likedCount.toLong() else it.timeMs }

/** File sizes in bytes of a song at 128k, 320k and flac. */
private fun sizes(song: CatalogSong) = listOf(16, 40, 110).map { song.durationMs * it }

/** A kugou file hash per quality; the 128k one (no prefix) is the song's id. */
private fun kugouHash(prefix: String, song: CatalogSong) = (prefix + song.id).padStart(32, '0')

/** Playlists, albums or artists ([kind]) matching [keyword], each as id, title, creator or artist, cover URL. */
private fun StandInServer.hits(kind: String, keyword: String): List<List<String>> = when (kind) {
    "album" -> catalog.searchAlbums(keyword).map { listOf(it.id, it.title, it.artist.name, it.color) }
    "artist" -> catalog.searchArtists(keyword).map { listOf(it.id, it.name, "", it.color) }
    else -> catalog.searchPlaylists(keyword).map { listOf(it.id, it.title, it.creator, it.color) }
}.map { it.dropLast(1) + coverUrl(baseUrl, it.last()) }

/** A hit under a platform's field [names] for id, title, subtitle and cover; a blank name leaves that out. */
private fun List<String>.named(names: String) = names.split(",").zip(this).filter { it.first.isNotEmpty() }.toMap()

fun StandInServer.registerLxRoutes() {
    val cover = { color: String -> coverUrl(baseUrl, color) }
    val time = { comment: CatalogComment -> commentDate.format(Instant.ofEpochMilli(comment.timeMs)) }

    val kuwoSong = { s: CatalogSong ->
        mapOf(
            "rid" to s.id, "name" to s.title, "artist" to s.artist.name, "artistid" to s.artist.id, "album" to s.album.title,
            "pic" to cover(s.album.color), "duration" to s.durationMs / 1000, "hasLossless" to true,
        )
    }
    fun kuwo(path: String, key: String, find: (StandInRequest) -> List<Map<String, Any>>) = route("/kuwo/api/www/$path") { r ->
        reply("data" to mapOf(key to find(r).pageNo(r.int("pn", 1), r.int("rn", 30))))
    }
    kuwo("search/searchMusicBykeyWord", "list") { catalog.searchSongs(it.param("key")).map(kuwoSong) }
    for ((kind, name, key, names) in listOf(
        listOf("playlist", "PlayList", "list", "id,name,uname,img"),
        listOf("album", "Album", "albumList", "albumid,album,artist,pic"),
        listOf("artist", "Artist", "artistList", "id,name,,pic"),
    )) kuwo("search/search${name}BykeyWord", key) { r -> hits(kind, r.param("key")).map { it.named(names) } }
    kuwo("playlist/playListInfo", "musicList") { catalog.playlist(it.param("pid"))?.songs.orEmpty().map(kuwoSong) }
    kuwo("album/albumInfo", "musicList") { catalog.songsOfAlbum(it.param("albumId")).map(kuwoSong) }
    route("/kuwo/comment") { r ->
        val all = catalog.songComments(r.param("sid"), r.param("type") == "get_rec_comment")
        reply("total" to all.size, "rows" to all.pageNo(r.int("page", 1), r.int("rows", 20)).map {
            mapOf("id" to it.id, "u_name" to it.user, "msg" to it.content, "time" to "${it.timeMs / 1000}", "like_num" to it.likedCount)
        })
    }

    val kugouSong = { s: CatalogSong ->
        val (small, high, lossless) = sizes(s)
        mapOf(
            "hash" to kugouHash("", s), "songname" to s.title, "singername" to s.artist.name, "album_name" to s.album.title,
            "duration" to s.durationMs / 1000, "filesize" to small, "320hash" to kugouHash("320", s), "320filesize" to high,
            "sqhash" to kugouHash("999", s), "sqfilesize" to lossless,
            "trans_param" to mapOf("union_cover" to cover(s.album.color) + "&size={size}"),
        )
    }
    fun kugou(path: String, find: (StandInRequest) -> List<Map<String, Any>>) = route("/kugou/api/v3/$path") { r ->
        reply("data" to mapOf("info" to find(r).pageNo(r.int("page", 1), r.int("pagesize", 30))))
    }
    kugou("search/song") { catalog.searchSongs(it.param("keyword")).map(kugouSong) }
    for ((kind, type, names) in listOf(
        listOf("playlist", "special", "specialid,specialname,nickname,imgurl"),
        listOf("album", "album", "albumid,albumname,singername,imgurl"),
        listOf("artist", "singer", "singerid,singername,,imgurl"),
    )) kugou("search/$type") { r -> hits(kind, r.param("keyword")).map { it.named(names).mapValues { (k, v) -> if (k == "imgurl") "$v&size={size}" else v } } }
    kugou("special/song") { catalog.playlist(it.param("specialid"))?.songs.orEmpty().map(kugouSong) }
    kugou("album/song") { catalog.songsOfAlbum(it.param("albumid")).map(kugouSong) }
    kugou("singer/song") { catalog.songsOfArtist(it.param("singerid")).map(kugouSong) }
    route("/kugou/index.php") { r ->
        val all = catalog.songComments(r.param("extdata").trimStart('0'), r.param("r").contains("Hot"))
        reply("count" to all.size, "list" to all.pageNo(r.int("p", 1), r.int("pagesize", 20)).map {
            mapOf("id" to it.id, "user_name" to it.user, "content" to it.content, "addtime" to time(it), "like" to mapOf("count" to it.likedCount))
        })
    }

    val qqSong = { s: CatalogSong ->
        val (small, high, lossless) = sizes(s)
        mapOf(
            "mid" to s.id, "name" to s.title, "interval" to s.durationMs / 1000, "album" to mapOf("name" to s.album.title),
            "singer" to listOf(mapOf("mid" to s.artist.id, "name" to s.artist.name)),
            "file" to mapOf("size_128mp3" to small, "size_320mp3" to high, "size_flac" to lossless),
        )
    }
    route("/qq/cgi-bin/musicu.fcg") { r ->
        val request = JSONObject(r.param("body")).getJSONObject("req")
        val p = request.getJSONObject("param")
        val method = request.getString("method")
        val songList = { songs: List<CatalogSong> ->
            mapOf("totalNum" to songs.size, "songList" to songs.page(p.optInt("begin"), p.optInt("num", 10)).map { mapOf("songInfo" to qqSong(it)) })
        }
        val data = when (method) {
            "DoSearchForQQMusicDesktop" -> {
                val q = p.optString("query")
                val (key, all) = when (p.optInt("search_type")) {
                    1 -> "singer" to hits("artist", q).map { it.named("singerMID,singerName,,singerPic") }
                    2 -> "album" to hits("album", q).map { it.named("albumMID,albumName,singerName,albumPic") }
                    3 -> "songlist" to hits("playlist", q).map { it.named("dissid,dissname,,imgurl") + ("creator" to mapOf("name" to it[2])) }
                    else -> "song" to catalog.searchSongs(q).map(qqSong)
                }
                mapOf("body" to mapOf(key to mapOf("list" to all.pageNo(p.optInt("page_num", 1), p.optInt("num_per_page", 20)))))
            }
            "GetSingerSongList" -> songList(catalog.songsOfArtist(p.optString("singerMid")))
            "GetAlbumSongList" -> songList(catalog.songsOfAlbum(p.optString("albumMid")))
            "uniform_get_Dissinfo" -> catalog.playlist(p.optString("disstid"))?.songs.orEmpty()
                .let { mapOf("songlist" to it.page(p.optInt("song_begin"), p.optInt("song_num", 100)).map(qqSong)) }
            "GetHotCommentList", "GetNewCommentList" -> {
                val all = catalog.songComments(p.optString("BizId"), method == "GetHotCommentList")
                val size = p.optInt("PageSize", 20)
                mapOf("CommentList" to mapOf("Total" to all.size, "Comments" to all.page(p.optInt("PageNum") * size, size).map {
                    mapOf("CmId" to it.id, "Nick" to it.user, "Content" to it.content, "PubTime" to it.timeMs / 1000, "PraiseNum" to it.likedCount)
                }))
            }
            else -> error("unknown method $method")
        }
        reply("req" to mapOf("data" to data))
    }

    val images = { url: String -> listOf(mapOf("img" to url)) }
    val miguSong = { s: CatalogSong ->
        mapOf(
            "copyrightId" to s.id, "name" to s.title, "singers" to listOf(mapOf("id" to s.artist.id, "name" to s.artist.name)),
            "albums" to listOf(mapOf("name" to s.album.title)), "imgItems" to images(cover(s.album.color)),
            "rateFormats" to listOf("PQ", "HQ", "SQ").zip(sizes(s)) { type, size -> mapOf("formatType" to type, "size" to size) },
        )
    }
    route("/migu/MIGUM2.0/v1.0/content/search_all.do") { r ->
        val type = JSONObject(r.param("searchSwitch")).keys().next()
        val text = r.param("text")
        val all = when (type) {
            "songlist" -> hits("playlist", text).map { it.named("id,name,userName,") + ("imgItems" to images(it[3])) }
            "album" -> hits("album", text).map { it.named("id,name,,") + ("singers" to listOf(mapOf("name" to it[2]))) + ("imgItems" to images(it[3])) }
            "singer" -> hits("artist", text).map { it.named("id,name,,") + ("imgItems" to images(it[3])) }
            else -> catalog.searchSongs(text).map(miguSong)
        }
        reply("${type.replace("songlist", "songList")}ResultData" to mapOf("result" to all.pageNo(r.int("pageNo", 1), r.int("pageSize", 20))))
    }
    route("/migu/MIGUM2.0/v1.0/user/queryMusicListSongs.do") { r ->
        val songs = catalog.playlist(r.param("musicListId"))?.songs.orEmpty()
        reply("list" to songs.pageNo(r.int("pageNo", 1), r.int("pageSize", 50)).map(miguSong))
    }
    route("/migu/MIGUM2.0/v1.0/content/queryAlbumSong.do") { r ->
        reply("songList" to catalog.songsOfAlbum(r.param("albumId")).pageNo(r.int("pageNo", 1), r.int("pageSize", 50)).map(miguSong))
    }
    route("/migu/MIGUM3.0/user/comment/stack/v1.0") { r ->
        val all = catalog.songComments(r.param("resourceId"), r.param("queryType") == "1")
        reply("data" to mapOf("itemTotal" to all.size, "items" to all.pageNo(r.int("pageNo", 1), r.int("pageSize", 20)).map {
            mapOf(
                "commentId" to it.id, "author" to mapOf("name" to it.user), "body" to it.content, "commentTime" to time(it),
                "opNumItem" to mapOf("thumbsUpCount" to it.likedCount),
            )
        }))
    }
}
