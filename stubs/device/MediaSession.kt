/*
 * Stand-in for the system media session (lock screen and notification controls): it only holds
 * the now-playing title and artwork the player hands it.
 */
package device

import android.graphics.Bitmap

class MediaSession {
    var title: String? = null
        private set
    var artwork: Bitmap? = null
        private set

    fun setNowPlaying(title: String, artwork: Bitmap?) {
        this.title = title
        this.artwork = artwork
    }
}
