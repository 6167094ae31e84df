package com.weltelio.app.data.source

import com.weltelio.app.data.setting
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Calls the Netease API gateway at the setting weltelio.netease.baseUrl. It keeps the cookies the
 * gateway sets (the login among them) and sends them with every call; a failing call throws.
 */
class NeteaseApiClient(
    private val baseUrl: String = setting("weltelio.netease.baseUrl", "http://localhost:3000").trimEnd('/'),
) {
    /**
     * A cookie set again under the same name replaces the earlier value.
     */
    private val cookies = ConcurrentHashMap<String, String>()

    /** The kept cookies as a Cookie header value; set it to restore a saved login, or "" to forget it. */
    var cookie: String
        get() = cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }
        set(value) {
            // The map is cleared first, so setting "" forgets every cookie.
            cookies.clear()
            // Each pair is split at its first '=', and pairs without one are dropped, e.g. "a=1;
            // b" keeps only a.
            value.split(";").map { it.trim().split("=", limit = 2) }.filter { it.size == 2 }
                .forEach { (name, text) -> cookies[name] = text }
        }

    /** GETs [path] (with its query) and returns the JSON reply. */
    suspend fun getJson(path: String): JSONObject {
        // The Cookie header is sent only when some cookie is kept.
        val reply = httpRequest(baseUrl + path, headers = if (cookies.isEmpty()) emptyMap() else mapOf("Cookie" to cookie))
        // Cookies from the reply overwrite kept ones of the same name.
        cookies.putAll(reply.cookies)
        return JSONObject(reply.body)
    }
}
