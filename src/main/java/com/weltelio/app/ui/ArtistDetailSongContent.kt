/*
 * Draws one numbered song row of a lazy list. The song at items[index] goes to ArtistSongSurface
 * with its 1-based position, the shared dark flag and colours, and liked and like-loading flags
 * read from the two predicates. Three closures are remembered for the row: play through
 * onSongClick, like through onToggleSongLike (built only when sourceId is not "local"), and an
 * action closure that stores the song in actionSongDelegate. Each closure is rebuilt only on first
 * composition or when its handler or the song changes.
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

class ArtistDetailSongContent(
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
        // An unset scope field (mask 6) is filled with 4 or 2 from composer.changed. An unset
        // index field (mask 48) gets 32 or 16 the same way.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping needs dirty and 147 to equal 146. Example: with changed = 0, a changed scope
        // and the same index, dirty is 4 or 16 = 20, and 20 and 147 is 16, so the row is drawn.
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
            // Throws if the element is null or not a Song.
            val song = items[index] as Song
            composer.startReplaceGroup(739256788)
            sourceInformation(
                composer,
                "C*920@43196L21,922@43397L21,912@42686L770:PlaylistScreens.kt#mawi9x")
            // Both flags are read fresh on every pass that is not skipped and are not remembered,
            // so new predicate answers reach the surface on the next run.
            val liked = isSongLiked(song)
            val likeLoading = isSongLikeLoading(song)
            sourceInformationMarkerStart(composer, 2102072546, "CC(remember):PlaylistScreens.kt#9igjgp")
            // The or evaluates both checks every time, so a new song or a new handler each yields
            // a fresh closure.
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
                // The two branches open groups with different keys, so the remembered like closure
                // lives only in the non-local branch's group.
                composer.startReplaceGroup(739846779)
                sourceInformation(composer, "921@43304L26")
                sourceInformationMarkerStart(composer, 2102076007, "CC(remember):PlaylistScreens.kt#9igjgp")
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
                // The empty group keeps the branch structure paired with the other side, and null
                // tells ArtistSongSurface there is no like handler.
                composer.startReplaceGroup(739878832)
                composer.endReplaceGroup()
                onLike = null
            }
            sourceInformationMarkerStart(composer, 2102078978, "CC(remember):PlaylistScreens.kt#9igjgp")
            // The action closure writes this song into the shared MutableState, so any reader of
            // actionSongDelegate then sees it.
            val actionInvalid = composer.changed(actionSongDelegate) or composer.changedInstance(song)
            var actionValue = composer.rememberedValue()
            if (actionInvalid || actionValue === Composer.Empty) {
                actionValue = { actionSongDelegate.value = song }
                composer.updateRememberedValue(actionValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onAction = actionValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            // index + 1 makes the position 1-based, so index 0 is passed as 1. The trailing 0
            // gives the surface no change flags.
            ArtistSongSurface(index + 1, song, dark, cardColor, borderColor,
                liked,
                likeLoading,
                onClick,
                onLike,
                onAction,
                composer,
                0)
            // Closes the replace group opened before the song was read, which pairs it on every
            // non-skipped path.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
