package com.weltelio.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Bedtime
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Lyrics
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.weltelio.app.PlayerSheetPanel
import com.weltelio.app.WelteLioViewModel
import com.weltelio.app.data.model.LyricLine
import com.weltelio.app.data.model.PlaylistCommentSort
import com.weltelio.app.playback.PlaybackMode
import com.weltelio.app.ui.theme.LocalWelteLioAppearance
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Base of the sheet: the bottom of its gradient and the dark scheme's surface.
 */
private val PlayerGround = Color(0xFF0E1110)

/**
 * Tabs appear in this order. Each tab selects its page by PlayerPage ordinal, so this order need
 * not follow PlayerPage's.
 */
private val playerTabs = listOf(
    PlayerTabItem(PlayerPage.Detail, "播放", Icons.Rounded.Album),
    PlayerTabItem(PlayerPage.Lyrics, "歌词", Icons.Rounded.Lyrics),
    PlayerTabItem(PlayerPage.Queue, "队列", Icons.AutoMirrored.Rounded.QueueMusic),
    PlayerTabItem(PlayerPage.Comments, "评论", Icons.Rounded.Forum),
)

/**
 * Preset minutes, all inside the 1..360 range that the start button accepts.
 */
private val sleepTimerChoices = listOf(15, 30, 45, 60, 90)

/** The option sheet open over the player. */
private enum class PlayerOption { Mode, SleepTimer }

/** The full player, opened on [panel]: its pages under tabs; a downward drag or the close button closes it. */
@Composable
fun PlayerSheet(viewModel: WelteLioViewModel, panel: PlayerSheetPanel, onClose: () -> Unit) {
    val accent = LocalWelteLioAppearance.current.accent
    // valueOf throws IllegalArgumentException unless every PlayerSheetPanel name is also a
    // PlayerPage name.
    val panelPage = PlayerPage.valueOf(panel.name).ordinal
    // There is one page per PlayerPage entry, so a page index and an ordinal are interchangeable.
    val pagerState = rememberPagerState(panelPage) { PlayerPage.entries.size }
    val scope = rememberCoroutineScope()
    var dragPx by remember { mutableFloatStateOf(0f) }
    var option by remember { mutableStateOf<PlayerOption?>(null) }
    // rememberPagerState uses panelPage only on first composition. Keying this effect on panelPage
    // runs the scroll block again when the sheet is handed another panel.
    LaunchedEffect(panelPage) { FullPlayerIndexScroll(pagerState, panelPage)(this) }
    // Overriding primary with the accent tints the slider, switch, buttons and primary-colored
    // text inside. onPrimary is black for contrast on the accent.
    MaterialTheme(darkColorScheme(primary = accent, onPrimary = Color.Black, surface = PlayerGround, secondaryContainer = Color.White.copy(alpha = 0.18f))) {
        // Only downward drags count, because dragPx never drops below 0. Letting go past 240 px
        // closes the sheet, otherwise it snaps back. The threshold is in pixels, so the distance
        // varies with density. The background comes after offset, so the gradient moves with the
        // content. The 45% accent is composited over PlayerGround so the top stays opaque.
        Box(
            Modifier.fillMaxSize()
                .draggable(
                    rememberDraggableState { dragPx = (dragPx + it).coerceAtLeast(0f) },
                    Orientation.Vertical,
                    onDragStopped = { if (dragPx > 240f) onClose() else dragPx = 0f },
                )
                .offset { IntOffset(0, dragPx.roundToInt()) }
                .background(Brush.verticalGradient(listOf(accent.copy(alpha = 0.45f).compositeOver(PlayerGround), PlayerGround))),
        ) {
            Column(Modifier.fillMaxSize().padding(top = 8.dp)) {
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onClose) { Icon(Icons.Rounded.KeyboardArrowDown, "关闭", tint = Color.White) }
                    Row(
                        Modifier.weight(1f).pointerInput(Unit) { awaitEachGesture { protectPlayerTabDrag(viewConfiguration.touchSlop) } },
                        horizontalArrangement = Arrangement.SpaceEvenly,
                    ) {
                        playerTabs.forEach { tab ->
                            PlayerChip(tab.label, pagerState.currentPage == tab.page.ordinal, tab.icon) {
                                // Launched in the remembered scope, so the scroll is cancelled if
                                // the sheet leaves composition.
                                scope.launch(block = FullPlayerIndexScroll(pagerState, tab.page.ordinal))
                            }
                        }
                    }
                }
                // weight(1f) gives the pager all the height left under the tab row.
                HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                    when (PlayerPage.entries[page]) {
                        PlayerPage.Detail -> PlayerDetailPage(viewModel, pagerState) { option = it }
                        PlayerPage.Lyrics -> PlayerLyricsPage(viewModel)
                        PlayerPage.Queue -> PlayerQueuePage(viewModel)
                        PlayerPage.Comments -> PlayerCommentsPage(viewModel)
                    }
                }
            }
            // One dismiss action is shared by the scrim, the done button and the sleep timer's
            // start.
            val closeOption = { option = null }
            // These are composed after the Column in the same Box, so an open sheet and its scrim
            // draw over the pages.
            when (option) {
                PlayerOption.Mode -> PlayerOptionSheet(PlayerScreenParts.playbackModeTitle, closeOption) {
                    val select = remember(viewModel) { SelectPlaybackModeReference(viewModel) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Choosing a mode leaves the sheet open. Only done or the scrim closes it.
                        PlaybackMode.entries.forEach { PlayerChip(it.label, it == viewModel.playbackState.mode, modeIcon(it)) { select(it) } }
                    }
                    TextButton(closeOption, Modifier.align(Alignment.End), content = PlayerScreenParts.doneLabel)
                }
                PlayerOption.SleepTimer -> PlayerOptionSheet(PlayerScreenParts.sleepTimerTitle, closeOption) {
                    SleepTimerOptions(viewModel, closeOption)
                }
                null -> {}
            }
        }
    }
}

/** A pill that [selected] fills, with an optional [icon] before its [label]. */
@Composable
private fun PlayerChip(label: String, selected: Boolean, icon: ImageVector? = null, onClick: () -> Unit) {
    // A 999.dp radius is scaled down to fit the chip, so any chip size gets fully round ends.
    val shape = RoundedCornerShape(999.dp)
    // Unselected chips are dimmed to 0.6 alpha and get no fill. Selected ones add a 0.16 white
    // background.
    val color = Color.White.copy(alpha = if (selected) 1f else 0.6f)
    Row(
        Modifier.noRippleClick(shape, onClick).background(Color.White.copy(alpha = if (selected) 0.16f else 0f), shape)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, because the label beside the icon already names the chip.
        icon?.let { Icon(it, contentDescription = null, tint = color, modifier = Modifier.size(18.dp)) }
        Text(label, color = color, fontWeight = FontWeight.Bold)
    }
}

/**
 * This when is exhaustive, so a new PlaybackMode fails to compile until it gets an icon here.
 */
private fun modeIcon(mode: PlaybackMode) = when (mode) {
    PlaybackMode.ListLoop -> Icons.Rounded.Repeat
    PlaybackMode.SingleLoop -> Icons.Rounded.RepeatOne
    PlaybackMode.Shuffle -> Icons.Rounded.Shuffle
}

/** The lyric lines (one empty line for the no-lyrics prompt) and the index of the one sung at [positionMs]. */
private fun lyricLinesAt(lyrics: List<LyricLine>, positionMs: Long): Pair<List<LyricLine>, Int> {
    // No lyrics become one blank line at 0 ms, so callers always get at least one line and index 0
    // is valid.
    val lines = lyrics.ifEmpty { listOf(LyricLine(0L, "")) }
    // With lines in time order, this is the last line already reached. Before the first timestamp
    // indexOfLast gives -1, which is raised to 0. Example: times 0, 5000 and 9000 at 6000 ms give
    // 1.
    return lines to lines.indexOfLast { it.timeMs <= positionMs }.coerceAtLeast(0)
}

/**
 * Minutes are not capped at 59: 125_000 gives "2:05" and 3_725_000 gives "62:05".
 */
private fun clock(ms: Long) = "%d:%02d".format(ms / 60_000, ms / 1_000 % 60)

/** Artwork, title, artist, like, seek bar, controls and a glass panel of the lyric lines around the sung one. */
@Composable
private fun PlayerDetailPage(viewModel: WelteLioViewModel, pagerState: PagerState, onOption: (PlayerOption) -> Unit) {
    val playback = viewModel.playbackState
    val state = viewModel.uiState
    val song = playback.currentSong
    val accent = LocalWelteLioAppearance.current.accent
    val scope = rememberCoroutineScope()
    val seek = remember(viewModel) { SeekToReference(viewModel) }
    Column(Modifier.fillMaxSize().padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val coverShape = RoundedCornerShape(24.dp)
        // fill = false lets the square cover shrink when the column is short, without stretching
        // it. A tap on the cover goes to the lyrics page.
        CoverImage(
            song?.cover.orEmpty(), coverShape, Icons.Rounded.MusicNote,
            Modifier.weight(1f, fill = false).padding(top = 12.dp).aspectRatio(1f, true).align(Alignment.CenterHorizontally)
                .noRippleClick(coverShape) { scope.launch(block = FullPlayerLyricsPageScroll(pagerState, PlayerPage.Lyrics.ordinal)) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(song?.title.orEmpty(), color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, maxLines = 1)
                Text(
                    song?.artist.orEmpty(), color = Color.White.copy(alpha = 0.7f), maxLines = 1,
                    modifier = Modifier.noRippleClick(RoundedCornerShape(6.dp)) { song?.let(OpenArtistFromSongReference(viewModel)) },
                )
            }
            // There is no like button for local songs or when nothing is playing.
            if (song != null && song.sourceId != "local") {
                val liked = viewModel.isSongLiked(song)
                IconButton(onClick = { ToggleSongLikeFromPlayerReference(viewModel)(song) }) {
                    Icon(if (liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, if (liked) "取消喜欢" else "喜欢", tint = if (liked) accent else Color.White)
                }
            }
        }
        // dragged holds the thumb while the user drags, so playback progress doesn't pull it back.
        // null means follow playback. The slider seeks once, on release, then resets dragged.
        var dragged by remember { mutableStateOf<Float?>(null) }
        // Clamped to 1 so a zero duration can't divide by zero. Example: 30_000 of 120_000 ms
        // shows 0.25, and releasing at 0.5 seeks to 60_000.
        val duration = playback.durationMs.coerceAtLeast(1L)
        Slider(
            dragged ?: (playback.positionMs.toFloat() / duration).coerceIn(0f, 1f),
            { dragged = it },
            onValueChangeFinished = {
                dragged?.let { seek((it * duration).toLong()) }
                dragged = null
            },
        )
        // The negative offset pulls the times up under the slider, past the column's 10.dp
        // spacing.
        Row(Modifier.offset(y = (-12).dp)) {
            Text(clock(playback.positionMs), Modifier.weight(1f), color = Color.White.copy(alpha = 0.6f))
            // Uses the raw duration, so a zero duration shows "0:00".
            Text(clock(playback.durationMs), color = Color.White.copy(alpha = 0.6f))
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { onOption(PlayerOption.Mode) }) { Icon(modeIcon(playback.mode), "播放模式", tint = Color.White) }
            IconButton(onClick = PreviousReference(viewModel), content = PlayerScreenParts.previousIcon)
            IconButton(onClick = TogglePlaybackReference(viewModel), modifier = Modifier.size(64.dp)) {
                val playing = playback.isPlaying
                Icon(if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (playing) "暂停" else "播放", Modifier.size(48.dp), tint = Color.White)
            }
            IconButton(onClick = NextReference(viewModel), content = PlayerScreenParts.nextIcon)
            IconButton(onClick = { onOption(PlayerOption.SleepTimer) }) {
                // The moon takes the accent while a timer runs.
                Icon(Icons.Rounded.Bedtime, "定时停止播放", tint = if (playback.sleepTimerMinutes != null) accent else Color.White)
            }
        }
        val (lines, active) = lyricLinesAt(state.lyrics, playback.positionMs)
        val start = (active - 1).coerceAtLeast(0)
        val shown = lines.subList(start, (start + 5).coerceAtMost(lines.size))
        // The same state object is passed every time. Only its value is updated to the current
        // position.
        val position = remember { mutableLongStateOf(0L) }.apply { longValue = playback.positionMs }
        // The no-lyrics flag is set only once loading has finished with an empty list.
        val item = GlassLyricItem(
            shown, active - start, shown, state.lyricWordByWord, seek, position, state.lyrics.isEmpty() && !state.isLyricsLoading,
            RefreshCurrentLyricsReference(viewModel), state.lyricPlain, accent,
        )
        // The list is not user-scrollable because the window itself moves with the sung line.
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), userScrollEnabled = false) {
            // Keys are indices into the full lyric list, so they stay unique and follow each line
            // as the window slides.
            items(shown.size, key = GlassLyricsPanelItemKey({ index, _ -> start + index }, shown), contentType = GlassLyricsPanelContentType(shown)) { item(this, it) }
        }
    }
}

/** The immersive lyrics, the sung line kept in view; a tap on a line seeks to it. */
@Composable
private fun PlayerLyricsPage(viewModel: WelteLioViewModel) {
    val playback = viewModel.playbackState
    val state = viewModel.uiState
    val (lines, active) = lyricLinesAt(state.lyrics, playback.positionMs)
    val listState = rememberLazyListState()
    LaunchedEffect(active, lines) {
        // No jump happens while the user is scrolling. The target is active + 1 because item 0 is
        // the leading spacer. The negative offset puts the line about a third of the way down the
        // viewport.
        if (!listState.isScrollInProgress) listState.animateScrollToItem(active + 1, -listState.layoutInfo.viewportSize.height / 3)
    }
    val seek = remember(viewModel) { SeekToReference(viewModel) }
    val style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black)
    val item = ImmersiveLyricItem(
        lines, active, lines, true, playback.positionMs, 1f, 0.9f, state.lyrics.isEmpty() && !state.isLyricsLoading, true,
        RefreshCurrentLyricsReference(viewModel), Color.White, Color.White.copy(alpha = 0.5f), style, style.copy(fontWeight = FontWeight.Bold),
        LocalWelteLioAppearance.current.accent,
    )
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 20.dp), listState) {
        // Blank space before the first line and after the last, so those lines can also scroll
        // away from the list's edges.
        item(content = PlayerScreenParts.lyricsEndSpacer)
        items(lines.size, key = ImmersiveLyricsItemKey({ index, _ -> index }, lines), contentType = ImmersiveLyricsContentType(lines)) {
            // A tap on a line seeks to it. this@items hands the lazy item scope, not the Box's
            // scope, to the line content.
            Box(Modifier.noRippleClick(RoundedCornerShape(28.dp), GlassLyricsPanelLineSeek(seek, lines[it]))) { item(this@items, it) }
        }
        item(content = PlayerScreenParts.lyricsEndSpacer)
    }
}

/** The queue, the current song marked; a tap plays that entry. */
@Composable
private fun PlayerQueuePage(viewModel: WelteLioViewModel) {
    val playback = viewModel.playbackState
    // Each song is paired with its queue index, which is also its key, so a song queued twice
    // still gets distinct keys.
    val entries = playback.queue.mapIndexed { index, song -> index to song }
    val play = remember(viewModel) { PlayQueueIndexReference(viewModel) }
    val item = PlayerQueueItemContent(entries, playback, true, LocalWelteLioAppearance.current.accent, play)
    // The list starts at the current entry, and a negative index is clamped to the top. The index
    // applies only when the list state is first created.
    LazyColumn(Modifier.fillMaxSize(), rememberLazyListState(playback.currentIndex.coerceAtLeast(0))) {
        items(entries.size, key = PlayerQueueKeyOf({ it.first }, entries), contentType = PlayerQueueContentTypeOf(PlayerQueueNoKey, entries)) { item(this, it) }
        item(content = PlayerScreenParts.listEndSpacer)
    }
}

/** The current song's comments with their sort and refresh; replies load on demand and more load at the end. */
@Composable
private fun PlayerCommentsPage(viewModel: WelteLioViewModel) {
    val state = viewModel.uiState
    val comments = state.playerComments
    val listState = rememberLazyListState()
    // The collector captures these flags when it is built, so the effect is keyed on them to
    // restart with fresh values.
    LaunchedEffect(listState, state.playerCommentsHaveMore, state.isLoadingMorePlayerComments, state.isPlayerCommentsLoading) {
        // Emits the last visible item's index, or 0 while nothing is laid out.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }.collect(
            PlayerCommentsLoadMoreCollector(
                listState, state.playerCommentsHaveMore, state.isLoadingMorePlayerComments, state.isPlayerCommentsLoading, LoadMorePlayerCommentsReference(viewModel),
            ),
        )
    }
    val loadReplies = remember(viewModel) { LoadPlayerCommentRepliesReference(viewModel) }
    // The accent is handed over as its ARGB value, widened to Long.
    val item = PlayerCommentItem(comments, state.playerCommentReplyLoadingIds, true, LocalWelteLioAppearance.current.accent.toArgb().toLong()) {
        loadReplies(it.id.toString())
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(start = 24.dp, end = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("评论 ${state.playerCommentTotal}", Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Black)
            PlaylistCommentSort.entries.forEach { sort ->
                PlayerChip(sort.label, sort == state.playerCommentSort) { SelectPlayerCommentSortReference(viewModel)(sort) }
            }
            IconButton(onClick = RefreshPlayerCommentsReference(viewModel)) { Icon(Icons.Rounded.Refresh, "刷新评论", tint = Color.White) }
        }
        LazyColumn(Modifier.fillMaxSize(), listState) {
            when {
                // While loading, the spinner sits above any comments still held. The empty text
                // shows only when not loading.
                state.isPlayerCommentsLoading -> item { CircularProgressIndicator(Modifier.padding(24.dp)) }
                comments.isEmpty() -> item { Text("暂无评论", Modifier.padding(24.dp), color = Color.White.copy(alpha = 0.6f)) }
            }
            items(comments.size, key = PlayerCommentsKeyOf({ it.id }, comments), contentType = PlayerCommentsContentTypeOf(PlayerCommentsNoKey, comments)) { item(this, it) }
            // The load-more spinner follows the last comment.
            if (state.isLoadingMorePlayerComments) item { CircularProgressIndicator(Modifier.padding(24.dp)) }
            item(content = PlayerScreenParts.listEndSpacer)
        }
    }
}

/** A sheet at the player's bottom under [title] over a scrim; a tap on the scrim closes it. */
@Composable
private fun BoxScope.PlayerOptionSheet(title: @Composable () -> Unit, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The scrim is drawn before the Surface so the sheet sits above it, and a tap outside the
    // sheet closes it. matchParentSize covers the Box without adding to its size.
    Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.5f)).noRippleClick(RectangleShape, onDismiss))
    Surface(Modifier.align(Alignment.BottomCenter).fillMaxWidth(), shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp), color = Color(0xFF1C211F)) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            title()
            content()
        }
    }
}

/** The sleep timer's minutes, the end-of-song choice, the time left of a running one, start and cancel. */
@Composable
private fun ColumnScope.SleepTimerOptions(viewModel: WelteLioViewModel, onDone: () -> Unit) {
    val playback = viewModel.playbackState
    // Seeded once from the running timer, else 30. The chips and the text field both write to this
    // state.
    val minutes = remember { mutableIntStateOf(playback.sleepTimerMinutes ?: 30) }
    val input = remember { mutableStateOf(minutes.intValue.toString()) }
    // Kept local until Start is pressed, so flipping the switch alone changes nothing.
    var atSongEnd by remember { mutableStateOf(playback.sleepAtSongEnd) }
    val start = remember(viewModel) { StartSleepTimerReference(viewModel) }
    if (playback.sleepTimerMinutes != null) {
        // Rounded up to whole minutes: 61_000 ms left shows 2, 1 ms shows 1, and past the end it
        // shows 0. The clock is read only during composition, so this refreshes only when the
        // sheet recomposes.
        val left = ((viewModel.sleepTimerEndsAtMs - System.currentTimeMillis() + 59_999) / 60_000).coerceAtLeast(0)
        // With 0 minutes left, the text says playback stops after the current song.
        val text = if (left > 0) "还剩 $left 分钟" + if (playback.sleepAtSongEnd) "，然后播完当前歌曲" else "" else "播完当前歌曲后停止"
        Text(text, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        val chip = SleepTimerOptionItem(sleepTimerChoices, minutes, input)
        // Each chip gets the same minutes and input states as the text field.
        items(sleepTimerChoices.size, key = SleepTimerItemKey({ it }, sleepTimerChoices), contentType = SleepTimerItemType(SleepTimerItemContentType, sleepTimerChoices)) { chip(this, it) }
    }
    OutlinedTextField(
        input.value,
        { text ->
            input.value = text.filter(Char::isDigit).take(3)
            minutes.intValue = input.value.toIntOrNull() ?: 0
        },
        Modifier.fillMaxWidth(),
        label = PlayerScreenParts.customMinutesLabel,
        supportingText = PlayerScreenParts.customMinutesRange,
        singleLine = true,
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("播完当前歌曲再停止", Modifier.weight(1f), color = Color.White)
        Switch(atSongEnd, { atSongEnd = it })
    }
    Row(Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Cancelling passes 0 minutes without end-of-song and leaves the sheet open.
        if (playback.sleepTimerMinutes != null) TextButton({ start(0, false) }, content = PlayerScreenParts.cancelTimerLabel)
        // Start accepts 0 only when atSongEnd is on, otherwise 1..360. Example: 400 disables it.
        Button(
            {
                start(minutes.intValue, atSongEnd)
                onDone()
            },
            enabled = minutes.intValue in (if (atSongEnd) 0 else 1)..360,
            content = PlayerScreenParts.startTimerLabel,
        )
    }
}
