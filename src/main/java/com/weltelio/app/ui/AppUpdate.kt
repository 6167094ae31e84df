/*
 * Fetches the latest release description as JSON and saves a bitmap as a PNG. Both locations come
 * from setting() with built-in defaults.
 */
package com.weltelio.app.ui

import android.content.Context
import android.graphics.Bitmap
import com.weltelio.app.data.setting
import com.weltelio.app.data.source.httpRequest
import java.io.File
import org.jetbrains.skia.EncodedImageFormat
import org.json.JSONObject

/** The newest release, read from the setting weltelio.update.url. */
internal suspend fun fetchLatestUpdateInfo(): AppUpdateInfo {
    // The whole body is parsed as one object; a non-JSON body or a missing versionCode or
    // versionName throws to the caller, while absent URLs take optString's default and a missing
    // changelog becomes an empty list.
    val json = JSONObject(httpRequest(setting("weltelio.update.url", "http://localhost:3000/update/latest")).body)
    return AppUpdateInfo(
        json.getInt("versionCode"),
        json.getString("versionName"),
        json.optString("downloadUrl"),
        json.optString("releaseUrl"),
        json.optJSONArray("changelog")?.map { it.toString() }.orEmpty(),
    )
}

/** Writes [bitmap] as a PNG into the setting weltelio.picturesDir (default ~/Pictures); false when it cannot. */
internal fun saveDonationBitmapToPictures(context: Context, bitmap: Bitmap): Boolean = runCatching {
    // Any exception in this block, including a failed encode or write, turns the result into
    // false.
    val dir = File(setting("weltelio.picturesDir", "${System.getProperty("user.home")}/Pictures")).apply { mkdirs() }
    val png = bitmap.image.encodeToData(EncodedImageFormat.PNG) ?: error("PNG 编码失败")
    // The millisecond timestamp gives each save its own file name.
    File(dir, "weltelio-reward-${System.currentTimeMillis()}.png").writeBytes(png.bytes)
}.isSuccess
