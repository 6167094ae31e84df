/*
 * Tests that LxCustomSources.streamUrl hands a song to the configured scripts and returns the URL
 * they produce. Each test builds configs from script text with LxCustomSources.config and assigns
 * them to the object's shared configs. It sets the shared quality and then asks for a platform's
 * stream URL. State on the LxCustomSources object outlives a test, so tearDown clears configs and
 * updateAlert and closes the server.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.Song
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

class LxCustomSourcesTest {
    private val server = StandInServer(0)
    /**
     * The sample is read relative to the working directory, and its API_URL line is swapped for
     * the server's base URL. If the file's line differs from the replaced text, replace changes
     * nothing and the script keeps its own address.
     */
    private val sample = File("stubs/lx/sample-source.js").readText()
        .replace("var API_URL = 'http://127.0.0.1:8080'", "var API_URL = '${server.baseUrl}'")
    private val kuwoSong = Song("301", "晨雾里的光", "林间", "kuwo", lxQualities = listOf("128k", "192k", "320k", "flac").map { LxQualityInfo(it) })

    /** A script offering [source] whose URL is "url-<songmid>", sending an update alert at start. */
    private fun script(source: String) = """
        lx.on(lx.EVENT_NAMES.request, function (e) { return Promise.resolve('url-' + e.info.musicInfo.songmid) })
        lx.send(lx.EVENT_NAMES.updateAlert, { log: '新版本', updateUrl: 'u' })
        lx.send(lx.EVENT_NAMES.inited, { sources: { $source: { name: 'x', actions: ['musicUrl'], qualitys: ['128k'] } } })
    """.trimIndent()

    /**
     * Returns the message of whatever the block throws, or an empty string when it completes or
     * the exception has no message.
     */
    private fun error(block: suspend () -> Unit): String =
        runCatching { runBlocking { block() } }.exceptionOrNull()?.message.orEmpty()

    @After
    fun tearDown() {
        LxCustomSources.configs = emptyList()
        LxCustomSources.updateAlert.value = null
        server.close()
    }

    @Test
    fun resolvesKuwoSongThroughSampleScriptAtBestQualityScriptAndSettingAllow() = runBlocking {
        val config = LxCustomSources.config(sample)
        assertEquals("试听音源", config.name)
        LxCustomSources.configs = listOf(config)
        LxCustomSources.quality = PlaybackQuality.ExHigh
        // ExHigh against this song yields 320k rather than flac, and the path carries the kw code,
        // the id 301 and an mp3 extension.
        assertEquals("${server.baseUrl}/lxstream/kw/301.mp3?quality=320k", LxCustomSources.streamUrl("kuwo", kuwoSong))
        // The script lists no 192k, so Higher falls to 128k; Standard against flac only takes flac.
        LxCustomSources.quality = PlaybackQuality.Higher
        assertTrue(LxCustomSources.streamUrl("kuwo", kuwoSong).endsWith("quality=128k"))
        LxCustomSources.quality = PlaybackQuality.Standard
        val flacOnly = kuwoSong.copy(lxQualities = listOf(LxQualityInfo("flac")))
        assertTrue(LxCustomSources.streamUrl("kuwo", flacOnly).endsWith("301.flac?quality=flac"))
        // An id the server does not know surfaces as an exception whose message starts with the
        // HTTP status, not as a null URL.
        assertTrue(error { LxCustomSources.streamUrl("kuwo", kuwoSong.copy(id = "999")) }.startsWith("HTTP 400"))
    }

    @Test
    fun disabledScriptsAndScriptsWithoutThePlatformAreNotAsked() {
        val kugouOnly = LxCustomSources.config(script("kg"))
        LxCustomSources.configs = listOf(LxCustomSources.config(sample).copy(enabled = false), kugouOnly)
        // The sample is disabled and the other script serves only kg, so nothing can answer kuwo
        // and streamUrl throws this fixed message.
        assertEquals("没有可用的自定义音源，请先在音源设置中添加", error { LxCustomSources.streamUrl("kuwo", kuwoSong) })
        assertEquals("url-301", runBlocking { LxCustomSources.streamUrl("kugou", kuwoSong) })
    }

    @Test
    fun updateAlertIsSurfacedOnlyWhenAllowed() = runBlocking {
        val quiet = LxCustomSources.config(script("kw"))
        LxCustomSources.configs = listOf(quiet)
        LxCustomSources.streamUrl("kuwo", kuwoSong)
        // allowUpdateAlert is not set on this config, so the alert the script sends at start is
        // dropped.
        assertNull(LxCustomSources.updateAlert.value)
        LxCustomSources.configs = listOf(LxCustomSources.config(script("kw")).copy(allowUpdateAlert = true))
        LxCustomSources.streamUrl("kuwo", kuwoSong)
        // The alert's title is 自定义音源 rather than the x from inited, while log and updateUrl fill
        // the other two fields.
        assertEquals(LxUpdateAlert("自定义音源", "新版本", "u"), LxCustomSources.updateAlert.value)
    }
}
