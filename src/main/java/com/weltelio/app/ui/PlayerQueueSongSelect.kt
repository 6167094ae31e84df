/*
 * File-private click handler that calls onSongSelect with its captured index.
 */
package com.weltelio.app.ui

private class PlayerQueueSongSelect(
    private val onSongSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSongSelect(index)
    }
}
