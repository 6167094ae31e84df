/*
 * Stand-in for coil's image results: a failed load throws instead of returning an error result.
 */
package coil.request

import android.graphics.drawable.Drawable

abstract class ImageResult

class SuccessResult(val drawable: Drawable) : ImageResult()
