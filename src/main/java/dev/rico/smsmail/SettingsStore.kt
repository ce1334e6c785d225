/*
 * Persists the app's switches, recipient list and cloud binding in one private SharedPreferences
 * file, reading each value fresh on every getter call. Setters and the bind and unbind calls write
 * with apply(), so a later read in this process sees the new value while the disk write may finish
 * later. Missing strings read back as empty and missing flags as false.
 */
package dev.rico.smsmail

import android.content.Context
import android.content.SharedPreferences

class SettingsStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    var recipients: String
        get() = prefs.getString(KEY_RECIPIENTS, null) ?: ""
        set(value) = prefs.edit().putString(KEY_RECIPIENTS, value).apply()

    /**
     * Cloud mirror binding. All empty ⇒ no binding.
     */
    val cloudServer: String get() = prefs.getString(KEY_CLOUD_SERVER, null) ?: ""
    val cloudKey: String get() = prefs.getString(KEY_CLOUD_KEY, null) ?: ""
    val cloudAccount: String get() = prefs.getString(KEY_CLOUD_ACCOUNT, null) ?: ""
    /**
     * A binding counts only when both server and key are non-blank; the account is not checked.
     */
    val isCloudBound: Boolean get() = cloudServer.isNotBlank() && cloudKey.isNotBlank()

    /**
     * Stores link.key, not link.token, so a token-only pairing (key defaults to empty) leaves
     * isCloudBound false.
     */
    fun bindCloud(link: PairLink, account: String) {
        prefs.edit()
            .putString(KEY_CLOUD_SERVER, link.server)
            .putString(KEY_CLOUD_KEY, link.key)
            .putString(KEY_CLOUD_ACCOUNT, account)
            .apply()
    }

    /**
     * Removes all three keys in one edit, so each cloud getter falls back to an empty string.
     */
    fun unbindCloud() {
        prefs.edit()
            .remove(KEY_CLOUD_SERVER)
            .remove(KEY_CLOUD_KEY)
            .remove(KEY_CLOUD_ACCOUNT)
            .apply()
    }

    var autoStartConfirmed: Boolean
        get() = prefs.getBoolean(KEY_AUTO_START_CONFIRMED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_START_CONFIRMED, value).apply()

    @Suppress("unused")
    var codeProtectionConfirmed: Boolean
        get() = prefs.getBoolean(KEY_CODE_PROTECTION_CONFIRMED, false)
        set(value) = prefs.edit().putBoolean(KEY_CODE_PROTECTION_CONFIRMED, value).apply()

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val KEY_RECIPIENTS = "recipients"
        private const val KEY_AUTO_START_CONFIRMED = "auto_start_confirmed"
        private const val KEY_CODE_PROTECTION_CONFIRMED = "code_protection_confirmed"
        private const val KEY_CLOUD_SERVER = "cloud_server"
        private const val KEY_CLOUD_KEY = "cloud_key"
        private const val KEY_CLOUD_ACCOUNT = "cloud_account"
        const val DEFAULT_RECIPIENTS = ""
    }
}
