/*
 * Stand-in route for the sample custom lx source script (stubs/lx/sample-source.js): answers the
 * stream URL of a catalog song at an lx quality, as a custom source's URL service would.
 */
package standin

import java.security.MessageDigest
import org.json.JSONObject

private val LX_TYPES = listOf("128k", "192k", "320k", "flac", "flac24bit")

/** `/lxurl?source=&id=&quality=&sign=`: sign is the md5 hex of source + id + quality. */
fun StandInServer.registerLxUrlRoutes() {
    route("/lxurl") { request ->
        val (source, id, quality) = listOf("source", "id", "quality").map { request.param(it) }
        val sign = MessageDigest.getInstance("MD5").digest("$source$id$quality".toByteArray()).joinToString("") { "%02x".format(it) }
        require(request.param("sign") == sign) { "sign mismatch" }
        require(quality in LX_TYPES) { "unknown quality $quality" }
        // Kugou songs go by their 128k hash: the catalog id padded with zeros (LxRoutes.kt).
        val song = requireNotNull(catalog.song(id) ?: catalog.song(id.trimStart('0'))) { "no song $id" }
        val ext = if (quality.startsWith("flac")) "flac" else "mp3"
        StandInReply(JSONObject().put("code", 0).put("url", "$baseUrl/lxstream/$source/${song.id}.$ext?quality=$quality"))
    }
}
