/*
 * Stand-in server: answers the HTTP endpoints the project's clients call (the Netease API
 * gateway, the four lx platforms, the update check) from catalog.json beside this file, so the
 * program and its tests run without the real services. Start it with `main` (port argument,
 * 0 = any free port, printed) or in-process from tests.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

/** One request: its path below the route's prefix, query and form parameters merged, and cookies. */
class StandInRequest(
    val path: String,
    val params: Map<String, String>,
    val cookies: Map<String, String>,
) {
    fun param(name: String): String = params[name].orEmpty()
    fun int(name: String, default: Int): Int = params[name]?.toIntOrNull() ?: default
}

/** A reply: a body and its type; a handler may also set cookies (name to value) on the client. */
class StandInReply(
    val body: ByteArray,
    val contentType: String = "application/json; charset=utf-8",
    val status: Int = 200,
    val setCookies: Map<String, String> = emptyMap(),
) {
    constructor(json: Any, setCookies: Map<String, String> = emptyMap(), status: Int = 200) :
        this(json.toString().toByteArray(), status = status, setCookies = setCookies)
}

class StandInServer(port: Int = 0) : AutoCloseable {
    val catalog = Catalog.load()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableMapOf<String, (StandInRequest) -> StandInReply>()

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Registers [handler] for the exact path [path] (query string aside). */
    fun route(path: String, handler: (StandInRequest) -> StandInReply) {
        routes[path] = handler
    }

    init {
        route("/cover") { request -> StandInReply(coverPng(request.param("color")), "image/png") }
        route("/update/latest") { StandInReply(catalog.update) }
        registerLxUrlRoutes()
        registerLxRoutes()
        registerNeteaseRoutes()
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val handler = routes[exchange.requestURI.path]
        val reply = if (handler == null) {
            StandInReply("""{"code":404,"msg":"no such endpoint"}""", status = 404)
        } else {
            runCatching { handler(request(exchange)) }.getOrElse {
                StandInReply("""{"code":400,"msg":"${it.message.orEmpty().replace("\"", "'")}"}""", status = 400)
            }
        }
        reply.setCookies.forEach { (name, value) ->
            exchange.responseHeaders.add("Set-Cookie", "$name=$value; Path=/")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun request(exchange: HttpExchange): StandInRequest {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val form = if (exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json")) "" else body
        val cookies = exchange.requestHeaders["Cookie"].orEmpty()
            .flatMap { it.split(";") }
            .mapNotNull { part -> part.trim().split("=", limit = 2).takeIf { it.size == 2 } }
            .associate { (name, value) -> name to value }
        val params = parseQuery(exchange.requestURI.rawQuery) + parseQuery(form) +
            if (form.isEmpty() && body.isNotBlank()) mapOf("body" to body) else emptyMap()
        return StandInRequest(exchange.requestURI.path, params, cookies)
    }

    private fun parseQuery(query: String?): Map<String, String> = query.orEmpty()
        .split("&")
        .filter { it.isNotEmpty() }
        .associate { part ->
            val (name, value) = (part.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    override fun close() = server.stop(0)
}

/** A 64x64 square of one colour (hex such as "3a7bd5"), the catalog's placeholder cover art. */
private fun coverPng(color: String): ByteArray {
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = Color(color.toIntOrNull(16) ?: 0x808080)
    graphics.fillRect(0, 0, 64, 64)
    graphics.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("stand-in server at ${server.baseUrl}")
}
