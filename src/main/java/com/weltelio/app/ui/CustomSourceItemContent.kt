/*
 * Renders one custom-source row of a lazy list and binds each list-level callback to that item's
 * config or id.
 */
package com.weltelio.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.weltelio.app.data.model.CustomSourceConfig

@Composable
fun LazyItemScope.CustomSourceItemContent(
    items: List<CustomSourceConfig>,
    index: Int,
    dark: Boolean,
    titleColor: Color,
    mutedColor: Color,
    onEdit: (CustomSourceConfig) -> Unit,
    onDelete: (String) -> Unit,
    onEnabledChange: (String, Boolean) -> Unit,
    onAllowUpdateAlertChange: (String, Boolean) -> Unit
) {
    // The index must lie within items, or this lookup throws.
    val source = items[index]
    CustomSourceManagerRow(
        source = source,
        dark = dark,
        titleColor = titleColor,
        mutedColor = mutedColor,
        onEdit = remember(onEdit, source) { { onEdit(source) } },
        onDelete = remember(onDelete, source) { { onDelete(source.id) } },
        onEnabledChange = remember(onEnabledChange, source) {
            { enabled: Boolean -> onEnabledChange(source.id, enabled) }
        },
        onAllowUpdateAlertChange = remember(onAllowUpdateAlertChange, source) {
            { enabled: Boolean -> onAllowUpdateAlertChange(source.id, enabled) }
        }
    )
}
