/*
 * Renders one comment image cell of a lazy list as a callable object. invoke looks up the entry at
 * the given index in items and shows its url as a 96 dp, rounded, center-cropped image, with a
 * faint tint chosen by dark. Tapping the image calls onPreview through a remembered
 * PlayerCommentImageClick.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.weltelio.app.data.model.PlaylistCommentImage

internal class PlayerCommentImageItem(
    private val items: List<PlaylistCommentImage>,
    private val dark: Boolean,
    private val onPreview: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; any index outside it throws.
        val item = items[index]
        AsyncImage(
            model = item.url,
            contentDescription = "评论图片",
            modifier = Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (dark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.05f))
                .noRippleClick(RoundedCornerShape(16.dp), remember(onPreview, item) {
                    PlayerCommentImageClick(onPreview, item)
                }),
            contentScale = ContentScale.Crop,
        )
    }
}
