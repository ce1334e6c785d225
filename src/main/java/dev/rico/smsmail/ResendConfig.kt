package dev.rico.smsmail

/**
 * Resend HTTPS API config — **empty by default**.
 */
object ResendConfig {
    val apiKey: String get() = ""
    val from: String get() = ""

    /** True when the APK ships with a Resend API key and from-address. */
    val isBuiltIn: Boolean
        get() = apiKey.isNotBlank() && from.isNotBlank()
}
