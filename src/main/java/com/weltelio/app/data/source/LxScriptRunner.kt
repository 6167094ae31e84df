/*
 * Loads a custom lx source script into a Rhino interpreter and asks it for stream URLs. All
 * interpreter work runs on one daemon thread. `load` builds the runner, installs the native
 * __send, __md5 and __request functions, evaluates the prelude and then the script, and waits for
 * the script's `inited` message to learn its sources. `musicUrl` passes a JSON request to the
 * prelude's __ask, which calls the handler the script registered and settles a deferred through
 * two native callbacks. HTTP requests made by a script run as coroutines that re-enter Rhino on
 * the same thread to deliver the reply.
 */
package com.weltelio.app.data.source

import java.security.MessageDigest
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function as JsFunction
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/** The one thread all scripts run on, off the main thread; Rhino is never entered from two at once. */
private val lxThread = Executors.newSingleThreadExecutor { Thread(it, "lx-scripts").apply { isDaemon = true } }
    .asCoroutineDispatcher()

/**
 * Both the wait for `inited` in load and each wait for a musicUrl answer give up after 20 seconds.
 */
private const val TIMEOUT_MS = 20_000L

/** The lx global a script sees, over the native __send, __request and __md5 set beside it. */
private val PRELUDE = """
    var __handler = null;
    globalThis.lx = {
        EVENT_NAMES: { request: 'request', inited: 'inited', updateAlert: 'updateAlert' },
        on: function (event, handler) { if (event == 'request') __handler = handler },
        send: function (event, data) { __send(event, JSON.stringify(data || {})) },
        request: function (url, options, callback) {
            __request(url, JSON.stringify(options || {}), function (err, body) {
                if (err) return callback(new Error(err), null, null);
                var parsed = body;
                try { parsed = JSON.parse(body) } catch (e) {}
                callback(null, { statusCode: 200, body: parsed }, body);
            });
        },
        utils: { crypto: { md5: function (text) { return __md5(String(text)) } } },
    };
    function __ask(request, ok, fail) {
        Promise.resolve().then(function () { return __handler(JSON.parse(request)) })
            .then(function (url) { ok(String(url)) }, function (e) { fail(String(e && e.message || e)) });
    }
""".trimIndent()

/**
 * One custom lx source script loaded in Rhino: the sources its `inited` message named, and its
 * request handler; [onUpdateAlert] gets the log and update URL of an `updateAlert` message.
 */
internal class LxScriptRunner private constructor(
    val script: String,
    private val onUpdateAlert: (log: String, updateUrl: String?) -> Unit,
) {
    // SupervisorJob keeps one failing script request from cancelling the others, and lxThread as
    // dispatcher makes each reply re-enter Rhino on the script thread.
    private val scope = CoroutineScope(lxThread + SupervisorJob())
    // Built while the constructor runs, which load places on lxThread, so the global scope is
    // created on the script thread.
    private val global: ScriptableObject = js { it.initStandardObjects() }
    // Completed by send when the script emits `inited`; a second `inited` is ignored because a
    // completed deferred cannot complete again.
    private val inited = CompletableDeferred<Map<String, LxSourceInfo>>()
    var sources: Map<String, LxSourceInfo> = emptyMap()
        private set

    /** Asks the script's request handler for the musicUrl of [musicInfo] on [source] at [type]. */
    suspend fun musicUrl(source: String, type: String, musicInfo: JSONObject): String {
        // Settled by whichever native callback __ask calls first; a handler that never settles
        // leaves it pending until the timeout.
        val url = CompletableDeferred<String>()
        val request = JSONObject().put("source", source).put("action", "musicUrl")
            .put("info", JSONObject().put("type", type).put("musicInfo", musicInfo))
        // Only the call into __ask needs the script thread; js then runs the queued promise jobs,
        // so a handler that answers synchronously settles url before this block returns.
        withContext(lxThread) {
            js { cx ->
                ScriptableObject.callMethod(cx, global, "__ask", arrayOf(
                    request.toString(),
                    fn { url.complete(it[0].toString()) },
                    fn { url.completeExceptionally(IllegalStateException(it[0].toString())) },
                ))
            }
        }
        // The await happens off the script thread, which stays free to deliver __request replies
        // the handler may be waiting on; a rejected handler makes await throw the
        // IllegalStateException built from its message.
        return withTimeoutOrNull(TIMEOUT_MS) { url.await() } ?: error("自定义音源响应超时")
    }

    // Order matters: the natives must exist before the prelude's lx functions can use them, and
    // the prelude must run before the script calls lx.on or lx.send at its top level.
    private fun start() = js { cx ->
        global.put("__send", global, fn { send(it[0].toString(), JSONObject(it[1].toString())) })
        // Lowercase hex MD5 of the text's UTF-8 bytes, two digits per byte; the string goes back
        // to JS because fn passes strings through.
        global.put("__md5", global, fn { args ->
            MessageDigest.getInstance("MD5").digest(args[0].toString().toByteArray()).joinToString("") { "%02x".format(it) }
        })
        // Returns undefined to JS at once; the reply arrives later through the callback.
        global.put("__request", global, fn { args ->
            val options = JSONObject(args[1].toString())
            val callback = args[2] as JsFunction
            scope.launch {
                // Catching here turns a failed request into error text for the script instead of
                // an exception in the scope.
                val reply = runCatching {
                    httpRequest(
                        args[0].toString(),
                        options.optString("body").ifEmpty { null },
                        options.optJSONObject("headers")?.toMap()?.mapValues { it.value.toString() }.orEmpty(),
                    )
                }
                // The error's message, or its toString when it has none; stays null on success.
                val error = reply.exceptionOrNull()?.let { it.message ?: it.toString() }
                // Re-enters Rhino to call the prelude's callback with (error, body); a null error
                // reaches JS as null and the prelude then tries to parse the body as JSON.
                js { cx -> callback.call(cx, global, global, arrayOf(error, reply.getOrNull()?.body)) }
            }
        })
        cx.evaluateString(global, PRELUDE, "lx", 1, null)
        cx.evaluateString(global, script, "script", 1, null)
    }

    // Only `inited` and `updateAlert` are handled; other events are ignored.
    private fun send(event: String, data: JSONObject) {
        when (event) {
            "inited" -> inited.complete(data.optJSONObject("sources")?.let { sources ->
                sources.keySet().associateWith { key ->
                    val source = sources.getJSONObject(key)
                    // The name falls back to the key, and missing actions or qualitys become empty
                    // lists.
                    LxSourceInfo(key, source.optString("name", key), source.optJSONArray("actions").strings(), source.optJSONArray("qualitys").strings())
                }
            }.orEmpty())
            "updateAlert" -> onUpdateAlert(data.optString("log"), data.optString("updateUrl").ifEmpty { null })
        }
    }

    companion object {
        /** Runs [script] until it sends `inited`; a script that fails or stays silent throws. */
        suspend fun load(script: String, onUpdateAlert: (log: String, updateUrl: String?) -> Unit): LxScriptRunner {
            val runner = withContext(lxThread) { LxScriptRunner(script, onUpdateAlert).apply { start() } }
            // If start throws, withContext rethrows it; if the script stays silent, this throws
            // after the timeout.
            runner.sources = withTimeoutOrNull(TIMEOUT_MS) { runner.inited.await() } ?: error("自定义音源初始化超时")
            return runner
        }
    }
}

/**
 * A missing array gives an empty list.
 */
private fun JSONArray?.strings(): List<String> = this?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()

/** Runs [block] in a Rhino context on the script thread, then the promise jobs it queued. */
private fun <T> js(block: (Context) -> T): T {
    // Each call enters and exits its own context, so the enter and exit always pair up, even when
    // block throws.
    val cx = Context.enter()
    try {
        cx.languageVersion = Context.VERSION_ES6
        // Promise continuations queued by block run before the context exits; without this they
        // would wait until a later js call.
        return block(cx).also { cx.processMicrotasks() }
    } finally {
        Context.exit()
    }
}

/** A native JS function running [body]; it returns the body's string, else undefined. */
private fun fn(body: (Array<out Any?>) -> Any?) = object : BaseFunction() {
    // Anything but a String, such as the Boolean from complete, becomes undefined for the JS
    // caller.
    override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any =
        body(args) as? String ?: Undefined.instance
}
