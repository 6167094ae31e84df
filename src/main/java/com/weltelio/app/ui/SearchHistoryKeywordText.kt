/*
 * Draws one search history keyword as a single bold line that is cut off with an ellipsis when too
 * long, with its text color chosen by the dark flag.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun SearchHistoryKeywordText(dark: Boolean, keyword: String) {
    Text(
        text = keyword,
        color = if (dark) Color.White.copy(alpha = 0.78f) else Color(0xFF3F4248),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp)
    )
}
