package dev.rico.smsmail

/**
 * [finishClaim] 内认领绑定单（IO 线程）。
 */
internal fun MainActivity.claimBindLink(link: PairLink): Result<CloudSender.Claimed> =
    runCatching { CloudSender.claimBind(link.server, link.token, deviceName()) }
