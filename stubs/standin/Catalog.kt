/*
 * Stand-in data: the catalog the stand-in server answers from (catalog.json beside this file),
 * with the keyword filter and paging every endpoint shares.
 */
package standin

import org.json.JSONArray
import org.json.JSONObject

class CatalogArtist(val id: String, val name: String, val color: String)

class CatalogAlbum(val id: String, val title: String, val artist: CatalogArtist, val color: String, val publishTime: Long)

/** A lyric line: start time, text, translation and romanization (either may be blank). */
class CatalogLyricLine(val timeMs: Long, val text: String, val translation: String, val romanization: String)

class CatalogSong(
    val id: String,
    val title: String,
    val artist: CatalogArtist,
    val album: CatalogAlbum,
    val durationMs: Long,
    val lyric: List<CatalogLyricLine>,
)

class CatalogPlaylist(
    val id: String,
    var title: String,
    val creatorId: Long,
    val creator: String,
    val color: String,
    val description: String,
    val songs: MutableList<CatalogSong>,
)

/** A comment on "song:<id>" or "playlist:<id>"; images are cover colours. */
class CatalogComment(
    val id: Long,
    val target: String,
    val user: String,
    val content: String,
    val timeMs: Long,
    val likedCount: Int,
    val images: List<String>,
    val replies: List<CatalogComment>,
)

class Catalog(
    val accountUserId: Long,
    val accountNickname: String,
    val accountColor: String,
    val artists: List<CatalogArtist>,
    val albums: List<CatalogAlbum>,
    val songs: List<CatalogSong>,
    val playlists: MutableList<CatalogPlaylist>,
    val comments: List<CatalogComment>,
    val update: JSONObject,
) {
    fun song(id: String): CatalogSong? = songs.firstOrNull { it.id == id }
    fun album(id: String): CatalogAlbum? = albums.firstOrNull { it.id == id }
    fun artist(id: String): CatalogArtist? = artists.firstOrNull { it.id == id }
    fun playlist(id: String): CatalogPlaylist? = playlists.firstOrNull { it.id == id }

    fun searchSongs(keyword: String): List<CatalogSong> =
        songs.filter { keyword.matches(it.title, it.artist.name, it.album.title) }
    fun searchAlbums(keyword: String): List<CatalogAlbum> =
        albums.filter { keyword.matches(it.title, it.artist.name) }
    fun searchArtists(keyword: String): List<CatalogArtist> = artists.filter { keyword.matches(it.name) }
    fun searchPlaylists(keyword: String): List<CatalogPlaylist> =
        playlists.filter { playlist -> keyword.matches(playlist.title, playlist.description) || playlist.songs.any { keyword.matches(it.title, it.artist.name) } }

    fun songsOfArtist(artistId: String): List<CatalogSong> = songs.filter { it.artist.id == artistId }
    fun songsOfAlbum(albumId: String): List<CatalogSong> = songs.filter { it.album.id == albumId }
    fun albumsOfArtist(artistId: String): List<CatalogAlbum> = albums.filter { it.artist.id == artistId }
    fun commentsOn(target: String): List<CatalogComment> = comments.filter { it.target == target }

    companion object {
        fun load(): Catalog {
            val text = Catalog::class.java.getResourceAsStream("/standin/catalog.json")!!.readBytes().toString(Charsets.UTF_8)
            val json = JSONObject(text)
            val artists = json.getJSONArray("artists").objects().map {
                CatalogArtist(it.getString("id"), it.getString("name"), it.getString("color"))
            }
            val albums = json.getJSONArray("albums").objects().map {
                CatalogAlbum(it.getString("id"), it.getString("title"), artists.first { a -> a.id == it.getString("artistId") }, it.getString("color"), it.getLong("publishTime"))
            }
            val songs = json.getJSONArray("songs").objects().map { song ->
                val lyric = song.getJSONArray("lyric").let { lines ->
                    (0 until lines.length()).map { i ->
                        val line = lines.getJSONArray(i)
                        CatalogLyricLine(line.getLong(0), line.getString(1), line.getString(2), line.getString(3))
                    }
                }
                CatalogSong(
                    song.getString("id"), song.getString("title"),
                    artists.first { it.id == song.getString("artistId") },
                    albums.first { it.id == song.getString("albumId") },
                    song.getLong("durationMs"), lyric,
                )
            }
            val playlists = json.getJSONArray("playlists").objects().map { p ->
                CatalogPlaylist(
                    p.getString("id"), p.getString("title"), p.getLong("creatorId"), p.getString("creator"),
                    p.getString("color"), p.getString("description"),
                    p.getJSONArray("songIds").let { ids -> (0 until ids.length()).map { i -> songs.first { it.id == ids.getString(i) } } }.toMutableList(),
                )
            }.toMutableList()
            val account = json.getJSONObject("account")
            return Catalog(
                account.getLong("userId"), account.getString("nickname"), account.getString("color"),
                artists, albums, songs, playlists,
                json.getJSONArray("comments").objects().map { comment(it, "") },
                json.getJSONObject("update"),
            )
        }

        private fun comment(json: JSONObject, target: String): CatalogComment = CatalogComment(
            json.getLong("id"), json.optString("target", target), json.getString("user"), json.getString("content"),
            json.getLong("timeMs"), json.getInt("likedCount"),
            json.optJSONArray("images")?.let { images -> (0 until images.length()).map { images.getString(it) } }.orEmpty(),
            json.optJSONArray("replies")?.objects().orEmpty().map { comment(it, json.optString("target")) },
        )
    }
}

/** True when every word of the keyword appears in one of the fields, ignoring case; a blank keyword matches all. */
fun String.matches(vararg fields: String): Boolean =
    split(' ').filter { it.isNotBlank() }.all { word -> fields.any { it.contains(word, ignoreCase = true) } }

/** The slice [offset, offset + limit) of the list, empty past its end. */
fun <T> List<T>.page(offset: Int, limit: Int): List<T> = drop(offset.coerceAtLeast(0)).take(limit.coerceAtLeast(0))

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

/** The address of a catalog colour's placeholder cover on the server at [baseUrl]. */
fun coverUrl(baseUrl: String, color: String): String = "$baseUrl/cover?color=$color"
