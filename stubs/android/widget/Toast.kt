/*
 * Stand-in for Android's android.widget.Toast: prints the text and, where there is a display,
 * shows it for a moment in a small undecorated window at the bottom of the screen.
 */
package android.widget

import android.content.Context
import java.awt.GraphicsEnvironment
import javax.swing.BorderFactory
import javax.swing.JLabel
import javax.swing.JWindow
import javax.swing.SwingUtilities
import javax.swing.Timer

class Toast private constructor(private val text: CharSequence, private val duration: Int) {
    fun show() {
        println("toast: $text")
        if (GraphicsEnvironment.isHeadless()) return
        SwingUtilities.invokeLater {
            val window = JWindow()
            window.contentPane.add(JLabel(text.toString()).apply { border = BorderFactory.createEmptyBorder(10, 16, 10, 16) })
            window.pack()
            val screen = window.graphicsConfiguration.bounds
            window.setLocation(screen.x + (screen.width - window.width) / 2, screen.y + screen.height - window.height - 96)
            window.isVisible = true
            Timer(if (duration == LENGTH_LONG) 3500 else 2000) { window.dispose() }.apply { isRepeats = false }.start()
        }
    }

    companion object {
        const val LENGTH_SHORT = 0
        const val LENGTH_LONG = 1

        /**
         * The context is ignored in this stub; Android's Toast builds its view from it.
         */
        fun makeText(context: Context, text: CharSequence, duration: Int) = Toast(text, duration)
    }
}
