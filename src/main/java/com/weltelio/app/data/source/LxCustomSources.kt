package com.weltelio.app.data.source

import com.weltelio.app.data.model.CustomSourceConfig
import com.weltelio.app.data.model.PlaybackQuality
import com.weltelio.app.data.model.Song
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/** An update notice a custom source script sent while its config allowed update alerts. */
internal data class LxUpdateAlert(val sourceName: String, val log: String, val updateUrl: String?)

/** The lx types from worst to best; PlaybackQuality's ordinal is the best one it allows. */
private val LX_TYPES = listOf("128k", "192k", "320k", "flac", "flac24bit")

/** The source keys lx scripts use for the platforms. */
private val LX_KEYS = mapOf("kuwo" to "kw", "kugou" to "kg", "qq" to "tx", "migu" to "mg")

/**
 * The custom lx source scripts that resolve stream URLs for lx platform songs; the view model
 * hands over the user's scripts and quality setting when they change.
 */
internal object LxCustomSources {
    /**
     * Volatile, so streamUrl calls on other threads see the latest list without locking.
     */
    @Volatile
    var configs: List<CustomSourceConfig> = emptyList()

    @Volatile
    var quality: PlaybackQuality = PlaybackQuality.ExHigh

    /** The latest update alert to show; the view model sets it back to null once shown. */
    val updateAlert = MutableStateFlow<LxUpdateAlert?>(null)

    /**
     * Read and changed only under mutex.
     */
    private val runners = mutableMapOf<String, LxScriptRunner>()
    private val mutex = Mutex()

    /** A config for [script] with its header fields; editing passes the edited config as [base]. */
    fun config(script: String, base: CustomSourceConfig? = null): CustomSourceConfig {
        val meta = LxScriptMetadata.parse(script)
        return (base ?: CustomSourceConfig(UUID.randomUUID().toString(), script)).copy(
            script = script, name = meta.name, description = meta.description, author = meta.author,
            homepage = meta.homepage, version = meta.version,
        )
    }

    /**
     * The stream URL of [song] on the lx platform [platformId], from the first enabled script whose
     * sources offer musicUrl there, at the best type the song and script have and quality allows.
     */
    suspend fun streamUrl(platformId: String, song: Song): String {
        // A platform id with no lx key is passed on unchanged.
        val key = LX_KEYS[platformId] ?: platformId
        // Configs are tried in list order and the first match wins; a script that fails to load is
        // skipped.
        val (runner, source) = configs.filter { it.enabled }.firstNotNullOfOrNull { config ->
            runner(config)?.let { runner -> runner.sources[key]?.takeIf { "musicUrl" in it.actions }?.let { runner to it } }
        } ?: throw IllegalStateException("没有可用的自定义音源，请先在音源设置中添加")
        // Types that both the script and the song offer, kept in LX_TYPES order.
        val types = LX_TYPES.filter { type -> type in source.qualitys && song.lxQualities.any { it.type == type } }
        // The best type at or below quality, else the worst one above it: with ExHigh, [128k,
        // flac] gives 128k and [flac, flac24bit] gives flac.
        val type = types.lastOrNull { LX_TYPES.indexOf(it) <= quality.ordinal } ?: types.firstOrNull()
            ?: throw IllegalStateException("自定义音源没有这首歌可用的音质")
        // first cannot fail here, since type was chosen from song.lxQualities.
        val musicInfo = JSONObject().put("songmid", song.id).put("name", song.title).put("singer", song.artist)
            .put("albumName", song.album).put("hash", song.lxQualities.first { it.type == type }.hash)
            .put("types", JSONArray(song.lxQualities.map { JSONObject().put("type", it.type).put("size", it.size).put("hash", it.hash) }))
        return runner.musicUrl(key, type, musicInfo)
    }

    /** The loaded script of [config], loaded anew when its script changed; null when it fails to load. */
    private suspend fun runner(config: CustomSourceConfig): LxScriptRunner? = mutex.withLock {
        // Drops the runners of configs that are no longer listed on every lookup.
        runners.keys.retainAll(configs.map { it.id }.toSet())
        // Reloads when the script text changed; a failed load is not cached, so it is tried again
        // next time.
        runners[config.id]?.takeIf { it.script == config.script }
            ?: runCatching { LxScriptRunner.load(config.script) { log, url -> alert(config.id, log, url) } }
                .getOrNull()?.also { runners[config.id] = it }
    }

    private fun alert(configId: String, log: String, updateUrl: String?) {
        // Configs are read again when the alert arrives, so the current allowUpdateAlert applies
        // and alerts from removed configs are dropped.
        val config = configs.firstOrNull { it.id == configId } ?: return
        if (config.allowUpdateAlert) updateAlert.value = LxUpdateAlert(config.name ?: "自定义音源", log, updateUrl)
    }
}
