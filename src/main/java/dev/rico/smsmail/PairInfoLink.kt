package dev.rico.smsmail

/** [handleTokenLink] 内拉取绑定单状态。 */
internal fun pairInfoLink(link: PairLink): Result<CloudSender.PairInfo> =
    runCatching { CloudSender.pairInfo(link.server, link.token) }
