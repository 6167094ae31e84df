/*
 * Holds comments and a dark flag, and each invoke from a lazy list item draws the comment at that
 * index as a padded card.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.PlaylistComment

class PlaylistDetailCommentItem(
    private val items: List<PlaylistComment>,
    private val dark: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        PlaylistCommentCard(items[index], dark, Modifier.padding(horizontal = 18.dp))
    }
}
