/*
 * Claims a web login link on the IO dispatcher; success is written to the diagnostic log and shown
 * as a toast, while any failure's exception goes to showCloudError.
 */
package dev.rico.smsmail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [handleTokenLink] 的异步后续：认领此 Web 登录单；成功记诊断并提示，失败交 [showCloudError]。
 */
internal suspend fun MainActivity.finishTokenLogin(link: PairLink) {
    val result = withContext(Dispatchers.IO) { claimLoginLink(link) }
    if (result.isSuccess) {
        DiagLog.add(this, "扫码批准网页登录（${link.host}）")
        toast(R.string.cloud_login_done, true)
    }
    result.exceptionOrNull()?.let { showCloudError("批准网页登录失败", it) }
}
