/*
 * Stand-in for androidx.core's Drawable.toBitmap: draws the drawable scaled into a new bitmap with
 * Skia.
 */
package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface

/**
 * Unlike androidx, width and height have no defaults and there is no config.
 */
fun Drawable.toBitmap(width: Int, height: Int): Bitmap {
    val surface = Surface.makeRasterN32Premul(width, height)
    surface.canvas.drawImageRect(image, Rect.makeWH(width.toFloat(), height.toFloat()))
    return Bitmap(surface.makeImageSnapshot())
}
