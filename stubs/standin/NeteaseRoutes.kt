/*
 * Stand-in for the Netease API gateway: the endpoints NeteaseApiClient calls, in the gateway's
 * response shapes (only the fields the client reads), computed from catalog.json. Likes,
 * subscriptions, playlist additions and sign-in live in memory. A QR code counts as scanned once
 * its URL is opened; an SMS code is made up per phone and printed.
 */
package standin

import java.time.LocalDate
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

fun StandInServer.registerNeteaseRoutes() {
    val extras = JSONObject(Catalog::class.java.getResourceAsStream("/standin/catalog.json")!!.readBytes().toString(Charsets.UTF_8))
        .getJSONObject("netease")
    val genres = extras.getJSONObject("genres").let { json ->
        json.keySet().flatMap { genre -> json.getJSONArray(genre).map { it.toString() to genre } }.toMap()
    }
    fun ids(name: String) = extras.getJSONArray(name).map { it.toString() }
    val liked = ids("likedSongIds").toMutableList()
    val subscribed = ids("subscribedPlaylistIds").toMutableSet()
    val cloud = ids("cloudSongIds")
    val sessions = mutableSetOf<String>()
    val qrKeys = mutableMapOf<String, Boolean>()
    val smsCodes = mutableMapOf<String, String>()
    var fmCursor = 0
    val programs = extras.getJSONArray("programs").objects()

    /** The gateway's song object; FM and podcast programs use its older field names. */
    fun songJson(id: String, name: String, artist: JSONObject, album: JSONObject, durationMs: Long, old: Boolean = false) =
        JSONObject().put("id", id.toLong()).put("name", name).put(if (old) "artists" else "ar", JSONArray().put(artist))
            .put(if (old) "album" else "al", album).put(if (old) "duration" else "dt", durationMs)
    fun CatalogSong.json(old: Boolean = false) = songJson(
        id, title, JSONObject().put("id", artist.id.toLong()).put("name", artist.name),
        JSONObject().put("id", album.id.toLong()).put("name", album.title).put("picUrl", coverUrl(baseUrl, album.color)), durationMs, old,
    )
    fun songs(list: List<CatalogSong>) = JSONArray(list.map { it.json() })
    fun artistJson(a: CatalogArtist) = JSONObject().put("id", a.id.toLong()).put("name", a.name).put("picUrl", coverUrl(baseUrl, a.color))
    fun albumJson(a: CatalogAlbum) = JSONObject().put("id", a.id.toLong()).put("name", a.title)
        .put("picUrl", coverUrl(baseUrl, a.color)).put("artist", artistJson(a.artist))
    fun StandInRequest.loggedIn() = cookies["MUSIC_U"] in sessions
    fun StandInRequest.requireLogin() = check(loggedIn()) { "需要登录" }
    fun playlistJson(p: CatalogPlaylist, request: StandInRequest) = JSONObject().put("id", p.id.toLong()).put("name", p.title)
        .put("coverImgUrl", coverUrl(baseUrl, p.color)).put("creator", JSONObject().put("userId", p.creatorId).put("nickname", p.creator))
        .put("subscribed", request.loggedIn() && p.id in subscribed)
    fun commentJson(c: CatalogComment) = JSONObject().put("commentId", c.id).put("content", c.content).put("time", c.timeMs)
        .put("likedCount", c.likedCount).put("showFloorComment", JSONObject().put("replyCount", c.replies.size))
        .put("user", JSONObject().put("nickname", c.user).put("avatarUrl", coverUrl(baseUrl, "%06x".format(c.user.hashCode() and 0xffffff))))
        .put("pictures", JSONArray(c.images.map { JSONObject().put("originUrl", coverUrl(baseUrl, it)) }))
    // sortType 2 orders by likes, and every other value orders by newest first, so the gateway's
    // recommended order (sortType 1) comes back here as time order.
    fun comments(target: String, sortType: Int) = catalog.commentsOn(target)
        .sortedByDescending { if (sortType == 2) it.likedCount.toLong() else it.timeMs }
    fun login(code: Int, message: String): StandInReply {
        val token = UUID.randomUUID().toString()
        sessions += token
        return StandInReply(JSONObject().put("code", code).put("message", message), mapOf("MUSIC_U" to token))
    }
    fun ok(json: JSONObject = JSONObject()) = StandInReply(json.put("code", 200))

    route("/cloudsearch") { request ->
        val keyword = request.param("keywords")
        val offset = request.int("offset", 0)
        val limit = request.int("limit", 30)
        val result = when (request.int("type", 1)) {
            10 -> JSONObject().put("albums", JSONArray(catalog.searchAlbums(keyword).page(offset, limit).map(::albumJson)))
            100 -> JSONObject().put("artists", JSONArray(catalog.searchArtists(keyword).page(offset, limit).map(::artistJson)))
            1000 -> JSONObject().put("playlists", JSONArray(catalog.searchPlaylists(keyword).page(offset, limit).map { playlistJson(it, request) }))
            // Songs match on their genre too, as the gateway's search does.
            else -> JSONObject().put("songs", songs(catalog.songs.filter {
                keyword.matches(it.title, it.artist.name, it.album.title, genres[it.id].orEmpty())
            }.page(offset, limit)))
        }
        ok(JSONObject().put("result", result))
    }
    route("/top/playlist") { request ->
        ok(JSONObject().put("playlists", JSONArray(catalog.playlists.page(request.int("offset", 0), request.int("limit", 50)).map { playlistJson(it, request) })))
    }
    route("/song/url/v1") { request ->
        val known = catalog.songs.map { it.id } + programs.map { it.getString("id") }
        ok(JSONObject().put("data", JSONArray(request.param("id").split(",").map { id ->
            JSONObject().put("url", if (id in known) "$baseUrl/netease/stream/$id.mp3?level=${request.param("level")}" else JSONObject.NULL)
        })))
    }
    route("/lyric/new") { request ->
        val lines = catalog.song(request.param("id"))?.lyric.orEmpty()
        fun lrc(text: (CatalogLyricLine) -> String) = JSONObject().put("lyric", lines.filter { text(it).isNotBlank() }.joinToString("\n") {
            "[%02d:%02d.%02d]%s".format(it.timeMs / 60000, it.timeMs / 1000 % 60, it.timeMs % 1000 / 10, text(it))
        })
        // Word timing: each line's text is split evenly over the time until the next line (4 s for the last).
        val yrc = lines.mapIndexed { i, line ->
            val duration = (lines.getOrNull(i + 1)?.timeMs ?: (line.timeMs + 4000)) - line.timeMs
            val words = Regex("[A-Za-z']+\\s*|\\S\\s*").findAll(line.text).map { it.value }.toList()
            "[${line.timeMs},$duration]" + words.mapIndexed { w, word ->
                "(${line.timeMs + duration * w / words.size},${duration / words.size},0)$word"
            }.joinToString("")
        }.joinToString("\n")
        ok(JSONObject().put("lrc", lrc { it.text }).put("tlyric", lrc { it.translation }).put("romalrc", lrc { it.romanization })
            .put("yrc", JSONObject().put("lyric", yrc)))
    }
    route("/comment/music") { request ->
        val all = comments("song:${request.param("id")}", request.int("sortType", 3))
        ok(JSONObject().put("total", all.size)
            .put("comments", JSONArray(all.page(request.int("offset", 0), request.int("limit", 20)).map(::commentJson))))
    }
    route("/comment/new") { request ->
        val all = comments((if (request.int("type", 0) == 2) "playlist:" else "song:") + request.param("id"), request.int("sortType", 1))
        val size = request.int("pageSize", 20)
        val page = all.page((request.int("pageNo", 1) - 1) * size, size)
        ok(JSONObject().put("data", JSONObject().put("totalCount", all.size).put("comments", JSONArray(page.map(::commentJson)))))
    }
    route("/comment/floor") { request ->
        val parent = catalog.comments.first { it.id == request.param("parentCommentId").toLong() }
        ok(JSONObject().put("data", JSONObject().put("comments", JSONArray(parent.replies.map(::commentJson)))))
    }
    route("/playlist/detail") { request ->
        val playlist = catalog.playlist(request.param("id"))!!
        ok(JSONObject().put("playlist", playlistJson(playlist, request).put("tracks", songs(playlist.songs))))
    }
    route("/album") { request ->
        val album = catalog.album(request.param("id"))!!
        ok(JSONObject().put("album", albumJson(album)).put("songs", songs(catalog.songsOfAlbum(album.id))))
    }
    route("/artists") { request ->
        val artist = catalog.artist(request.param("id"))!!
        ok(JSONObject().put("artist", artistJson(artist)).put("hotSongs", songs(catalog.songsOfArtist(artist.id).take(50))))
    }
    route("/artist/songs") { request ->
        ok(JSONObject().put("songs", songs(catalog.songsOfArtist(request.param("id")).page(request.int("offset", 0), request.int("limit", 50)))))
    }
    route("/artist/album") { request ->
        ok(JSONObject().put("hotAlbums", JSONArray(catalog.albumsOfArtist(request.param("id")).page(request.int("offset", 0), request.int("limit", 30)).map(::albumJson))))
    }
    route("/recommend/songs") { request ->
        request.requireLogin()
        // The real service gives each account its own picks. Here every signed-in caller gets the
        // same eight songs all day, because the shuffle seed is the epoch day, and songs already
        // liked are left out.
        val daily = catalog.songs.filterNot { it.id in liked }.shuffled(Random(LocalDate.now().toEpochDay())).take(8)
        ok(JSONObject().put("data", JSONObject().put("dailySongs", songs(daily))))
    }
    route("/personal_fm") {
        // Instead of personal picks, this walks the catalog in order, three songs per call, and
        // wraps at the end; the cursor is shared by every caller.
        val next = (0 until 3).map { catalog.songs[(fmCursor + it) % catalog.songs.size].json(old = true) }
        fmCursor = (fmCursor + 3) % catalog.songs.size
        ok(JSONObject().put("data", JSONArray(next)))
    }
    route("/program/recommend") { request ->
        ok(JSONObject().put("programs", JSONArray(programs.page(request.int("offset", 0), request.int("limit", 10)).map {
            val radio = JSONObject().put("id", 0).put("name", it.getString("radio"))
            val mainSong = songJson(it.getString("id"), it.getString("name"), radio,
                JSONObject(radio.toMap()).put("picUrl", coverUrl(baseUrl, it.getString("color"))), it.getLong("durationMs"), old = true)
            JSONObject().put("mainSong", mainSong)
        })))
    }
    route("/likelist") { request ->
        ok(JSONObject().put("ids", JSONArray(if (request.param("uid") == catalog.accountUserId.toString()) liked.map { it.toLong() } else emptyList())))
    }
    route("/like") { request ->
        request.requireLogin()
        val id = catalog.song(request.param("id"))!!.id
        // The gateway lists the latest like first.
        liked -= id
        if (request.param("like") != "false") liked.add(0, id)
        ok()
    }
    route("/song/detail") { request ->
        ok(JSONObject().put("songs", songs(request.param("ids").split(",").mapNotNull { catalog.song(it) })))
    }
    route("/user/cloud") { request ->
        request.requireLogin()
        ok(JSONObject().put("data", JSONArray(cloud.mapNotNull { catalog.song(it) }.map { JSONObject().put("simpleSong", it.json()) })))
    }
    route("/user/playlist") { request ->
        val uid = request.param("uid").toLong()
        require(uid == catalog.accountUserId || catalog.playlists.any { it.creatorId == uid }) { "用户不存在" }
        val own = catalog.playlists.filter { it.creatorId == uid || (uid == catalog.accountUserId && it.id in subscribed) }
        ok(JSONObject().put("playlist", JSONArray(own.take(request.int("limit", 30)).map { playlistJson(it, request) })))
    }
    route("/playlist/subscribe") { request ->
        request.requireLogin()
        val id = catalog.playlist(request.param("id"))!!.id
        if (request.param("t") == "1") subscribed += id else subscribed -= id
        ok()
    }
    route("/playlist/tracks") { request ->
        request.requireLogin()
        val playlist = catalog.playlist(request.param("pid"))!!
        check(playlist.creatorId == catalog.accountUserId) { "只能向自己的歌单添加歌曲" }
        playlist.songs += request.param("tracks").split(",").map { catalog.song(it)!! }.filter { it !in playlist.songs }
        ok()
    }
    route("/login/qr/key") {
        val key = UUID.randomUUID().toString()
        qrKeys[key] = false
        ok(JSONObject().put("data", JSONObject().put("unikey", key)))
    }
    route("/login/qr/create") { request ->
        val key = request.param("key")
        require(key in qrKeys) { "二维码不存在" }
        ok(JSONObject().put("data", JSONObject().put("qrurl", "$baseUrl/login/qr/scan?codekey=$key")
            .put("qrimg", coverUrl(baseUrl, "%06x".format(key.hashCode() and 0xffffff)))))
    }
    route("/login/qr/scan") { request ->
        val key = request.param("codekey")
        require(key in qrKeys) { "二维码不存在或已过期" }
        qrKeys[key] = true
        ok(JSONObject().put("message", "已扫码，请回到应用"))
    }
    route("/login/qr/check") { request ->
        val key = request.param("key")
        when (qrKeys[key]) {
            null -> StandInReply(JSONObject().put("code", 800).put("message", "二维码不存在或已过期"))
            false -> StandInReply(JSONObject().put("code", 801).put("message", "等待扫码"))
            // The real check passes through 802 (scanned, awaiting confirmation) before 803. Here
            // a key jumps from 801 to 803 as soon as its scan URL is opened, never expires while
            // unused, and answers 800 once it has been used.
            true -> login(803, "授权登录成功").also { qrKeys -= key }
        }
    }
    route("/captcha/sent") { request ->
        val phone = request.param("phone")
        // No SMS is sent: the four-digit code is only printed to stdout. A new request for the
        // same phone replaces the earlier code, and a successful login removes it, so each code
        // works once.
        smsCodes[phone] = (1000..9999).random().toString()
        println("stand-in: 发给 $phone 的短信验证码是 ${smsCodes[phone]}")
        ok(JSONObject().put("data", true))
    }
    route("/login/cellphone") { request ->
        val phone = request.param("phone")
        check(smsCodes[phone] != null && smsCodes[phone] == request.param("captcha")) { "验证码错误" }
        smsCodes -= phone
        login(200, "登录成功")
    }
    route("/logout") { request ->
        sessions -= request.cookies["MUSIC_U"].orEmpty()
        StandInReply(JSONObject().put("code", 200), mapOf("MUSIC_U" to ""))
    }
    route("/user/account") { request ->
        if (!request.loggedIn()) return@route ok()
        ok(JSONObject().put("profile", JSONObject().put("userId", catalog.accountUserId).put("nickname", catalog.accountNickname)
            .put("avatarUrl", coverUrl(baseUrl, catalog.accountColor))))
    }
}
