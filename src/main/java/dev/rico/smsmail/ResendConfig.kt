package dev.rico.smsmail

/**
 * Resend HTTPS API config — **empty by default**.
 */
object ResendConfig {
    val apiKey: String get() = BuildConfig.RESEND_API_KEY
    val from: String get() = BuildConfig.RESEND_FROM

    /** True when the APK ships with a Resend API key and from-address. */
    val isBuiltIn: Boolean
        get() = apiKey.isNotBlank() && from.isNotBlank()
}
