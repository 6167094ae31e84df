/*
 * Fetches a cover image with the controller's Coil loader and turns it into a 512 by 512 bitmap
 * for the media session, or returns null if anything goes wrong.
 */
package com.weltelio.app.playback

import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class ArtworkBitmapLoader(
    private val controller: PlayerController,
    private val coverUrl: String
) {
    suspend fun load(): Bitmap? {
        // A thrown error and a non-success result both give null.
        return runCatching {
            val request = ImageRequest.Builder(controller.appContext)
                .data(coverUrl)
                .allowHardware(false)
                .size(512)
                .build()
            val result = controller.artworkImageLoader.execute(request)
            (result as? SuccessResult)?.drawable?.toBitmap(
                512,
                512
            )
        }.getOrNull()
    }
}
