/*
 * Stand-in for coil's ImageRequest: only the image's address is kept; there are no hardware
 * bitmaps to avoid, and the size is left to toBitmap.
 */
package coil.request

import android.content.Context

class ImageRequest private constructor(val data: Any?) {
    class Builder(context: Context) {
        private var data: Any? = null

        fun data(data: Any?) = apply { this.data = data }
        fun allowHardware(enable: Boolean) = this
        fun size(size: Int) = this
        fun build() = ImageRequest(data)
    }
}
