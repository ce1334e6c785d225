package dev.rico.smsmail

import android.net.Uri

/**
 * A parsed pairing — everything the app needs to bind to a cloud inbox.
 *
 * @param server the cloud to reach
 * @param key a key to use directly
 * @param token a one-time pairing token
 */
data class PairLink(
    val server: String,
    val key: String = "",
    val token: String = "",
) {
    /** True when this pairing carries a token. */
    val hasToken: Boolean get() = token.isNotEmpty()

    val host: String get() = Uri.parse(server).host.orEmpty()

    /** True for plain http. */
    val isPlainHttp: Boolean get() = server.startsWith("http://")

    companion object {
        // The app's own pairing URI.
        private val APP_LINK = Regex("""smsforward://pair\?[^\s"'<>]+""")

        // A web setup-page link: group 1 is the server, group 2 the token.
        private val WEB_LINK = Regex("""(https?://[^\s/"'<>?#&=]+)/pair/([A-Za-z0-9_-]{10,})""")

        /**
         * Pull a cloud-pairing link out of any text: a setup-page link or
         * the `smsforward://` URI. Returns null when there is none.
         */
        fun find(text: String): PairLink? {
            WEB_LINK.find(text)?.let { m ->
                return PairLink(
                    server = m.groupValues[1].trimEnd(*charArrayOf()),
                    token = m.groupValues[2],
                )
            }

            val m = APP_LINK.find(text) ?: return null
            val uri = Uri.parse(m.value)
            val server = uri.getQueryParameter("server")?.trim()
                ?.trimEnd(*charArrayOf())
                ?: return null
            if (!server.startsWith("https://") && !server.startsWith("http://")) return null

            uri.getQueryParameter("token")?.trim()
                ?.takeIf { it.length >= 10 }
                ?.let { return PairLink(server = server, token = it) }

            val key = uri.getQueryParameter("key")?.trim() ?: return null
            if (!key.startsWith("") || key.length < 20) return null
            return PairLink(server = server, key = key)
        }
    }
}
