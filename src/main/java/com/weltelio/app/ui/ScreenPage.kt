/*
 * Provides the page frame used by full-screen views such as the playlist page. ScreenPage fills
 * the screen with the theme background and stacks a title row above the caller's content in a
 * single Column. The title colour depends on the current appearance's dark flag. The back button
 * is shown only when a back callback is passed.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import com.weltelio.app.ui.theme.titleColor

/** A full page on the theme's background: its title line, with a back button when [onBack] is given, then [content]. */
@Composable
fun ScreenPage(title: String, onBack: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit = {}) {
    // Read once here so the back icon and the title share the same colour.
    val color = titleColor(LocalWelteLioAppearance.current.dark)
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Without onBack, the row holds only the title, which then starts from the row's
                // 8dp inset plus its own 10dp.
                if (onBack != null) {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "返回", tint = color) }
                }
                Text(title, modifier = Modifier.padding(horizontal = 10.dp), color = color, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black)
            }
            // Content is laid out under the title row inside the same Column, so a child using
            // fillMaxSize, such as DetailList, sits below the title and does not cover it.
            content()
        }
    }
}
