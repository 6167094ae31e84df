/*
 * Stand-in for Android's android.graphics.Bitmap: a decoded picture held as a Skia image.
 */
package android.graphics

import org.jetbrains.skia.Image

class Bitmap(val image: Image)
