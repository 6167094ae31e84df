/*
 * Click handler that passes the comment image's URL to the preview callback.
 */
package com.weltelio.app.ui

import com.weltelio.app.data.model.PlaylistCommentImage

internal class PlayerCommentImageClick(
    private val onPreview: (String) -> Unit,
    private val image: PlaylistCommentImage
) : () -> Unit {
    override fun invoke() {
        onPreview(image.url)
    }
}
