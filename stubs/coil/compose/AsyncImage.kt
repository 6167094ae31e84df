/*
 * Stand-in for coil's AsyncImage: loads the model through the ImageLoader stand-in and draws it;
 * a plain tinted box stands in while it loads or when it cannot be loaded.
 */
package coil.compose

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    val image by produceState<ImageBitmap?>(null, model) {
        value = runCatching {
            val context = Context()
            val result = ImageLoader(context).execute(ImageRequest.Builder(context).data(model).build()) as SuccessResult
            result.drawable.image.toComposeImageBitmap()
        }.getOrNull()
    }
    val loaded = image
    if (loaded != null) {
        Image(loaded, contentDescription, modifier, contentScale = contentScale)
    } else {
        // While the image loads, or after any failure, this stub draws a grey box. coil's
        // AsyncImage, given no placeholder or error painter, draws nothing in those cases.
        Box(modifier.background(Color.Gray.copy(alpha = 0.24f)).semantics { contentDescription?.let { this.contentDescription = it } })
    }
}
