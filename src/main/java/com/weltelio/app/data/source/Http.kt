package com.weltelio.app.data.source

import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.future.await

/** A finished HTTP exchange: its body and the cookies the server set. */
internal class HttpReply(val body: String, val cookies: Map<String, String>)

/**
 * One client shared by every request; NORMAL follows redirects except from HTTPS to HTTP.
 */
private val httpClient: HttpClient = HttpClient.newBuilder()
    .connectTimeout(Duration.ofSeconds(10))
    .followRedirects(HttpClient.Redirect.NORMAL)
    .build()

/**
 * Sends one request; a [body] makes it a POST of that form (or JSON, by [headers]) text. A status
 * outside 2xx throws IOException.
 */
internal suspend fun httpRequest(
    url: String,
    body: String? = null,
    headers: Map<String, String> = emptyMap(),
): HttpReply {
    /**
     * A 15 s limit on the whole exchange, on top of the 10 s connect limit.
     */
    val builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
    headers.forEach { (name, value) -> builder.header(name, value) }
    if (body != null) {
        // A Content-Type the caller passes wins; otherwise the body is sent as a form.
        if (headers.keys.none { it.equals("Content-Type", ignoreCase = true) }) {
            builder.header("Content-Type", "application/x-www-form-urlencoded")
        }
        // Without a body the request stays a GET.
        builder.POST(HttpRequest.BodyPublishers.ofString(body))
    }
    val response = httpClient.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString()).await()
    if (response.statusCode() !in 200..299) throw IOException("HTTP ${response.statusCode()}: $url")
    /**
     * Only the name=value before the first ';' is kept, so attributes are dropped; a cookie
     * without '=' is skipped, and a later cookie of the same name replaces an earlier one.
     */
    val cookies = response.headers().allValues("set-cookie")
        .mapNotNull { it.substringBefore(';').split("=", limit = 2).takeIf { part -> part.size == 2 } }
        .associate { (name, value) -> name.trim() to value.trim() }
    return HttpReply(response.body(), cookies)
}

/**
 * Form encoding, so a space becomes '+'.
 */
internal fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
