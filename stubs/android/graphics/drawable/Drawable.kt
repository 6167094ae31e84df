/*
 * Stand-in for Android's android.graphics.drawable.Drawable: the decoded image an image loader
 * returns, held as a Skia image.
 */
package android.graphics.drawable

import org.jetbrains.skia.Image

class Drawable(val image: Image)
