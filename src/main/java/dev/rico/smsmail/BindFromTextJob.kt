package dev.rico.smsmail

/**
 * [bindFromText] 后续：分发——含 token 的交 [handleTokenLink]，否则当密钥交 [handleKeyLink]。
 */
internal suspend fun MainActivity.bindFromTextJob(link: PairLink) {
    // Links without a token are treated as carrying the key directly.
    if (link.hasToken) handleTokenLink(link) else handleKeyLink(link)
}
