/*
 * Draws one sleep-timer preset as a pill chip in a lazy list, using the minute value at the given
 * index. The chip reads selectedMinutes to choose its colors. On click it writes both
 * selectedMinutes and customMinutesInput, which keeps the preset choice and the custom text in
 * agreement. The caller owns both states, and every chip shares them.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SleepTimerOptionItem(
    private val items: List<Int>,
    private val selectedMinutes: MutableIntState,
    private val customMinutesInput: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val menuMinutes = items[index]
        // Selection compares values, so duplicate minute values in items would all highlight
        // together.
        val selected = selectedMinutes.intValue == menuMinutes
        // A 999.dp radius is larger than half the chip height, so the corners clamp to fully
        // rounded ends.
        val optionShape = RoundedCornerShape(999.dp)
        val chipColor = if (selected) Color.White else Color.White.copy(alpha = 0.10f)
        val textColor = if (selected) Color.Black else Color.White
        // Remembered by both states and the minute value. Tapping the 30 chip, for example, sets
        // selectedMinutes to 30 and the input text to "30".
        val onClick = remember(selectedMinutes, menuMinutes, customMinutesInput) {
            {
                selectedMinutes.intValue = menuMinutes
                customMinutesInput.value = menuMinutes.toString()
            }
        }
        Surface(
            modifier = Modifier.noRippleClick(shape = optionShape, onClick = onClick),
            shape = optionShape,
            color = chipColor
        ) {
            Text(
                text = "$menuMinutes 分钟",
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = textColor,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Black
            )
        }
    }
}
