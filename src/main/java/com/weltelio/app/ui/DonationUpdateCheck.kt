/*
 * Checks for a newer app build, shows progress through a shared flag, and either publishes the
 * update or explains why none is shown.
 */
package com.weltelio.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun checkForAppUpdate(
    checkingUpdate: MutableState<Boolean>,
    context: Context,
    availableUpdate: MutableState<AppUpdateInfo?>
) {
    // The flag is cleared before the result is handled, so it ends false on success and on
    // failure.
    checkingUpdate.value = true
    val result = runCatching { fetchLatestUpdateInfo() }
    checkingUpdate.value = false
    // Only a strictly higher versionCode is published: 4 sets availableUpdate, while 3 or lower
    // shows the up-to-date toast.
    result.onSuccess { info ->
        // 3 为当前安装包的版本号
        if (info.versionCode > 3) {
            availableUpdate.value = info
        } else {
            Toast.makeText(context, "已经是最新版本，APK 暂时不用追着跑。", Toast.LENGTH_SHORT).show()
        }
    }.onFailure {
        Toast.makeText(context, "检查更新失败，可能是 GitHub 开小差了。", Toast.LENGTH_SHORT).show()
    }
}
