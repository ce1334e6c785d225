package dev.rico.smsmail

/** [handleKeyLink] 内 ping 链路密钥。 */
internal fun pingKeyLink(link: PairLink): Result<CloudSender.Ping> =
    runCatching { CloudSender.ping(link.server, link.key) }
