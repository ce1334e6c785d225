package dev.rico.smsmail

/** [finishTokenLogin] 内认领 Web 登录单（IO 线程）。 */
internal fun MainActivity.claimLoginLink(link: PairLink): Result<String> =
    runCatching { CloudSender.claimLogin(link.server, settings.cloudKey, link.token) }
