/*
 * Stand-in for coil's ImageLoader: fetches the request's file: or http: address and decodes it
 * with Skia; no caching.
 */
package coil

import android.content.Context
import android.graphics.drawable.Drawable
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.request.SuccessResult
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image

class ImageLoader(context: Context) {
    /** Throws when the address cannot be read or decoded. */
    suspend fun execute(request: ImageRequest): ImageResult = withContext(Dispatchers.IO) {
        val bytes = URI(request.data.toString()).toURL().readBytes()
        SuccessResult(Drawable(Image.makeFromEncoded(bytes)))
    }
}
