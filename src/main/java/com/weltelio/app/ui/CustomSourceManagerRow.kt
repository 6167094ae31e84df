package com.weltelio.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weltelio.app.data.model.CustomSourceConfig

/** A custom lx source with its header fields, its switches (enabled, update alerts), edit and delete. */
@Composable
fun CustomSourceManagerRow(
    source: CustomSourceConfig,
    dark: Boolean,
    titleColor: Color,
    mutedColor: Color,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onEnabledChange: (Boolean) -> Unit,
    onAllowUpdateAlertChange: (Boolean) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(source.name ?: "未命名音源", color = titleColor, fontWeight = FontWeight.Bold)
                val details = listOfNotNull(source.version?.let { "v$it" }, source.author, source.description).joinToString(" · ")
                if (details.isNotEmpty()) Text(details, color = mutedColor, style = MaterialTheme.typography.bodySmall)
            }
            Switch(checked = source.enabled, onCheckedChange = onEnabledChange)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("允许更新提醒", color = mutedColor, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
            Switch(checked = source.allowUpdateAlert, onCheckedChange = onAllowUpdateAlertChange)
            IconButton(onClick = onEdit) { Icon(Icons.Rounded.Edit, contentDescription = "编辑", tint = titleColor) }
            IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, contentDescription = "删除", tint = if (dark) mutedColor else titleColor) }
        }
    }
}
