/*
 * Turns a long press on the reward code into a save to the picture gallery, with a toast that
 * reports the outcome.
 */
package com.weltelio.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/** 长按赞赏码时保存到相册并提示结果，直接 suspend 到手势检测结束 */
internal suspend fun PointerInputScope.saveRewardCodeOnLongPress(
    context: Context,
    rewardBitmap: Bitmap
) {
    // Plain taps are ignored, and the save runs inside the long-press callback, so the toast text
    // is picked from its boolean result.
    detectTapGestures(
        onLongPress = {
            Toast.makeText(
                context,
                if (saveDonationBitmapToPictures(context, rewardBitmap)) "赞赏码已保存到图片/相册" else "赞赏码保存失败，请稍后再试",
                Toast.LENGTH_SHORT
            ).show()
        }
    )
}
