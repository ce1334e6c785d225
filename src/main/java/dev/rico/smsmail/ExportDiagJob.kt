/*
 * Builds the diagnostic report on the IO dispatcher, then either offers it to other apps through a
 * send chooser or puts it on the clipboard and confirms with a toast.
 */
package dev.rico.smsmail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [exportDiag] 的异步后续：生成报告后按 [share] 走分享还是复制剪贴板。
 */
internal suspend fun MainActivity.exportDiagJob(share: Boolean) {
    val report = withContext(Dispatchers.IO) { buildExportReport() }
    if (share) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.diag_clip_label))
            .putExtra(Intent.EXTRA_TEXT, report)
        // Wrapping the intent in a chooser makes the user pick the target app each time instead of
        // going straight to a default.
        startActivity(Intent.createChooser(send, getString(R.string.diag_share_title)))
    } else {
        val clipboard = getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(
            ClipData.newPlainText(getString(R.string.diag_clip_label), report),
        )
        toast(R.string.diag_copied)
    }
}
