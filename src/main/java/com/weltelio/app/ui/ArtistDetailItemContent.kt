/*
 * Draws one album row of a lazy list: items[index] is cast to MusicPlaylist and passed, with the
 * shared dark flag and colours, to ArtistAlbumRow. The row's click callback is a remembered
 * closure over onAlbumClick and that album. The whole body is skipped when the change flags and
 * the composer both allow it.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.weltelio.app.data.model.MusicPlaylist

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class ArtistDetailItemContent(
    private val items: List<Any?>,
    private val dark: Boolean,
    private val cardColor: Long,
    private val borderColor: Long,
    private val onAlbumClick: (MusicPlaylist) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @OptIn(ComposeCompilerApi::class)
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // When the caller left the scope bits (6) unset, the composer is asked and 4 (changed) or
        // 2 (same) is recorded. The index bits (48) are filled the same way with 32 or 16.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only if dirty masked by 147 is exactly 146, which needs bits 2, 16 and 128 set and
        // bit 1 clear. With changed = 0 and nothing changed, dirty is 18, and 18 and 147 is 18, so
        // the row is still drawn.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Throws if the element at this index is null or is not a MusicPlaylist.
            val album: MusicPlaylist = items[index] as MusicPlaylist
            composer.startReplaceGroup(956254801)
            sourceInformation(composer, "C*1035@49389L23,1030@49105L341:PlaylistScreens.kt#mawi9x")
            // Click callback is remembered and recreated only when the handler or album changes
            sourceInformationMarkerStart(composer, 1139234356, "CC(remember):PlaylistScreens.kt#9igjgp")
            // The non-short-circuit or makes both changed checks run on every pass, and the
            // Composer.Empty test below covers the first composition.
            val invalid = composer.changed(onAlbumClick) or composer.changedInstance(album)
            var value = composer.rememberedValue()
            if (invalid || value === Composer.Empty) {
                value = { onAlbumClick.invoke(album) }
                composer.updateRememberedValue(value)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = value as () -> Unit
            sourceInformationMarkerEnd(composer)
            ArtistAlbumRow(album, dark, cardColor, borderColor, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
