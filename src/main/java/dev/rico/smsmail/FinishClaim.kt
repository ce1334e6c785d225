/*
 * Claims a bind link on the IO dispatcher and, on success, completes binding with a new link made
 * from the same server and the returned key.
 */
package dev.rico.smsmail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用本机显示名认领绑定单，成功后以拿到的密钥交 [finishBinding]，失败交 [showCloudError]。
 * 网络放 IO（[claimBindLink]）。
 */
internal suspend fun MainActivity.finishClaim(link: PairLink) {
    val result = withContext(Dispatchers.IO) { claimBindLink(link) }
    result.onSuccess { c ->
        finishBinding(PairLink(link.server, c.key), c.account, c.channels)
    }.onFailure { showCloudError("连接失败（服务器 ${link.host}）", it) }
}
