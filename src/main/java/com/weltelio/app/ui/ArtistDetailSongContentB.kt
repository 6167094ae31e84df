/*
 * Renders one numbered song row in a lazy list in the same way as ArtistDetailSongContent, but
 * under its own group and remember keys. The row takes its song from items[index] and its liked
 * and loading flags from the predicates. It keeps three remembered closures for play, like
 * (skipped for songs whose sourceId is "local") and the action that sets actionSongDelegate. Each
 * closure is recreated only on first composition or when its handler or song changes, and the
 * surface receives the 1-based position.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.weltelio.app.data.model.Song

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class ArtistDetailSongContentB(
    private val items: List<Any?>,
    private val dark: Boolean,
    private val cardColor: Long,
    private val borderColor: Long,
    private val isSongLiked: (Song) -> Boolean,
    private val isSongLikeLoading: (Song) -> Boolean,
    private val onSongClick: (Song) -> Unit,
    private val onToggleSongLike: (Song) -> Unit,
    private val actionSongDelegate: MutableState<Song?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @OptIn(ComposeCompilerApi::class)
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // Fields left unset by the caller are filled in here: scope gets 4 or 2 and index gets 32
        // or 16, depending on composer.changed.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when dirty and 147 is 146. Example: with changed = 0 and both
        // scope and index reported the same, dirty is 18, which masks to 18, so the row is drawn.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)",
                )
            }
            // A null or non-Song element makes this cast throw.
            val song = items[index] as Song
            composer.startReplaceGroup(344701582)
            sourceInformation(
                composer,
                "C*954@45014L21,956@45207L21,946@44536L726:PlaylistScreens.kt#mawi9x")
            // These are computed on every pass that runs rather than remembered, so liked and
            // loading follow the predicates' current answers.
            val liked = isSongLiked(song)
            val likeLoading = isSongLikeLoading(song)
            sourceInformationMarkerStart(composer, -820149996, "CC(remember):PlaylistScreens.kt#9igjgp")
            // Both changed calls always run because or does not short-circuit, and a new
            // onSongClick or a new song rebuilds the play closure.
            val clickInvalid = composer.changed(onSongClick) or composer.changedInstance(song)
            var clickValue = composer.rememberedValue()
            if (clickInvalid || clickValue === Composer.Empty) {
                clickValue = { onSongClick.invoke(song) }
                composer.updateRememberedValue(clickValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = clickValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Local songs get no like callback
            val onLike: (() -> Unit)?
            if (song.sourceId != "local") {
                // This branch and the local one open groups with different keys, so the like
                // closure's remembered slot belongs only to non-local songs.
                composer.startReplaceGroup(345257225)
                sourceInformation(composer, "955@45118L26")
                sourceInformationMarkerStart(composer, -820146663, "CC(remember):PlaylistScreens.kt#9igjgp")
                val likeInvalid = composer.changed(onToggleSongLike) or composer.changedInstance(song)
                var likeValue = composer.rememberedValue()
                if (likeInvalid || likeValue === Composer.Empty) {
                    likeValue = { onToggleSongLike.invoke(song) }
                    composer.updateRememberedValue(likeValue)
                }
                @Suppress("UNCHECKED_CAST")
                onLike = likeValue as () -> Unit
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
            } else {
                // The local branch still opens and closes its own group, and passes null so the
                // surface gets no like callback.
                composer.startReplaceGroup(345289278)
                composer.endReplaceGroup()
                onLike = null
            }
            sourceInformationMarkerStart(composer, -820143820, "CC(remember):PlaylistScreens.kt#9igjgp")
            // Rebuilt when the state holder or the song changes. Invoking it sets
            // actionSongDelegate.value to this song.
            val actionInvalid = composer.changed(actionSongDelegate) or composer.changedInstance(song)
            var actionValue = composer.rememberedValue()
            if (actionInvalid || actionValue === Composer.Empty) {
                actionValue = { actionSongDelegate.value = song }
                composer.updateRememberedValue(actionValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onAction = actionValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Example: the item at index 4 is passed as position 5. The final 0 supplies no change
            // flags to the surface.
            ArtistSongSurface(index + 1, song, dark, cardColor, borderColor,
                liked,
                likeLoading,
                onClick,
                onLike,
                onAction,
                composer,
                0)
            // Must pair with the startReplaceGroup opened before the song was read.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
