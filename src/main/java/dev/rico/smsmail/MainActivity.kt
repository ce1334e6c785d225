package dev.rico.smsmail

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.Toast
import dev.rico.smsmail.databinding.ActivityMainBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 唯一的界面：转发开关、准备事项、收件人与测试邮件、云端绑定、转发记录、诊断导出。
 */
class MainActivity : Activity() {

    val settings by lazy { SettingsStore(this) }
    private val forwardLog by lazy { ForwardLog(this) }
    private lateinit var binding: ActivityMainBinding
    private val scope = MainScope()

    // SharedPreferences keeps its listeners weakly: this field holds it while the screen lives.
    private val logListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> showLog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.enableSwitch.isChecked = settings.enabled
        binding.enableSwitch.setOnCheckedChangeListener { _, on ->
            settings.enabled = on
            DiagLog.add(this, if (on) "转发开关：开" else "转发开关：关")
        }

        binding.smsButton.setOnClickListener {
            requestPermissions(arrayOf(Manifest.permission.RECEIVE_SMS), REQUEST_SMS)
        }
        binding.batteryButton.setOnClickListener {
            open(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
        }
        binding.autostartButton.setOnClickListener { scope.launch { confirmAutoStart() } }
        binding.codeProtectionButton.setOnClickListener { scope.launch { confirmCodeProtection() } }

        binding.senderInfo.text =
            if (ResendConfig.isBuiltIn) getString(R.string.sender_info, ResendConfig.from)
            else getString(R.string.sender_missing)
        binding.recipientsInput.setText(settings.recipients)
        binding.saveButton.setOnClickListener { saveRecipients() }
        binding.resetRecipientsButton.setOnClickListener {
            settings.recipients = SettingsStore.DEFAULT_RECIPIENTS
            binding.recipientsInput.setText(SettingsStore.DEFAULT_RECIPIENTS)
            binding.recipientsLayout.error = null
        }
        binding.testButton.setOnClickListener { scope.launch { sendTestMail() } }

        binding.cloudPasteButton.setOnClickListener { showPasteDialog() }
        binding.cloudScanButton.setOnClickListener { scan() }
        binding.cloudRescanButton.setOnClickListener { scan() }
        binding.cloudTestButton.setOnClickListener { scope.launch { sendCloudTest() } }
        binding.cloudUnbindButton.setOnClickListener { scope.launch { unbindCloud() } }
        refreshCloud()

        binding.clearLogButton.setOnClickListener { forwardLog.clear() }
        binding.diagCopyButton.setOnClickListener { exportDiag(false) }
        binding.diagShareButton.setOnClickListener { exportDiag(true) }
    }

    override fun onStart() {
        super.onStart()
        forwardLog.registerListener(logListener)
        showLog()
    }

    override fun onResume() {
        super.onResume()
        refreshSetup()
    }

    override fun onStop() {
        forwardLog.unregisterListener(logListener)
        super.onStop()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        refreshSetup()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            data?.getStringExtra(SCAN_RESULT)?.let(::bindFromText)
        }
    }

    fun toast(res: Int, long: Boolean = false) {
        Toast.makeText(this, res, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun showCloudError(title: String, error: Throwable) {
        DiagLog.add(this, title, error)
        alert(title, CloudSender.describe(this, error))
    }

    /** 本机显示名，认领绑定单时报给服务器。 */
    fun deviceName(): String =
        Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)?.takeIf { it.isNotBlank() }
            ?: "${Build.MANUFACTURER} ${Build.MODEL}"

    /** 粘贴或扫码得到的文字：找出配对链接再交 [bindFromTextJob]。 */
    fun bindFromText(text: String) {
        val link = PairLink.find(text) ?: return toast(R.string.cloud_invalid_link)
        scope.launch { bindFromTextJob(link) }
    }

    suspend fun handleKeyLink(link: PairLink) {
        val message = getString(R.string.cloud_confirm_message, link.host) + httpWarning(link)
        if (!confirm(getString(R.string.cloud_confirm_title), message, R.string.cloud_confirm_yes)) return
        toast(R.string.cloud_checking)
        withContext(Dispatchers.IO) { pingKeyLink(link) }
            .onSuccess { finishBinding(link, it.account, it.channels) }
            .onFailure { showCloudError(getString(R.string.cloud_bind_failed), it) }
    }

    suspend fun handleTokenLink(link: PairLink) {
        val info = withContext(Dispatchers.IO) { pairInfoLink(link) }
            .getOrElse { return showCloudError(getString(R.string.cloud_bind_failed), it) }
        if (info.mode == "login") {
            if (!settings.isCloudBound) return toast(R.string.cloud_not_bound, true)
            val message = getString(R.string.cloud_login_message, info.account, link.host) + httpWarning(link)
            if (confirm(getString(R.string.cloud_login_title), message, R.string.cloud_login_yes)) finishTokenLogin(link)
            return
        }
        val message = if (settings.isCloudBound) {
            getString(R.string.cloud_connect_replace, settings.cloudAccount, info.account, link.host)
        } else {
            getString(R.string.cloud_connect_new, info.account, link.host)
        } + httpWarning(link)
        if (confirm(getString(R.string.cloud_connect_title), message, R.string.cloud_connect_yes)) finishClaim(link)
    }

    fun finishBinding(link: PairLink, account: String, channels: Int) {
        settings.bindCloud(link, account)
        DiagLog.add(this, "已绑定云端 ${DiagLog.maskEmail(account)}（${link.host}，$channels 个通道）")
        refreshCloud()
        toast(if (channels == 0) R.string.cloud_bound_no_channel else R.string.cloud_bound_toast, true)
    }

    /** 诊断导出：[share] 为真走分享，否则复制到剪贴板。 */
    fun exportDiag(share: Boolean) {
        scope.launch { exportDiagJob(share) }
    }

    private fun httpWarning(link: PairLink): String =
        if (link.isPlainHttp) "\n\n" + getString(R.string.cloud_confirm_http) else ""

    private suspend fun confirm(title: String, message: String, yes: Int, no: Int = android.R.string.cancel): Boolean =
        suspendCancellableCoroutine { cont ->
            val dialog = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes) { _, _ -> cont.resume(true) }
                .setNegativeButton(no) { _, _ -> cont.resume(false) }
                .setOnCancelListener { cont.resume(false) }
                .show()
            cont.invokeOnCancellation { dialog.dismiss() }
        }

    private fun alert(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    private fun open(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        } catch (_: SecurityException) {
            false
        }

    private fun refreshSetup() {
        binding.smsStatus.setText(
            if (SystemSetup.hasSmsPermission(this)) R.string.setup_sms_ok else R.string.setup_sms_missing,
        )
        binding.batteryStatus.setText(
            if (SystemSetup.isBatteryUnrestricted(this)) R.string.setup_battery_ok else R.string.setup_battery_missing,
        )
        binding.autostartRow.visibility = if (SystemSetup.hasAutoStartSetting) View.VISIBLE else View.GONE
        binding.autostartStatus.setText(
            if (settings.autoStartConfirmed) R.string.setup_autostart_ok else R.string.setup_autostart_missing,
        )
        binding.codeProtectionRow.visibility =
            if (SystemSetup.codeProtectionHowTo(this) != null) View.VISIBLE else View.GONE
        binding.codeProtectionStatus.setText(
            if (settings.codeProtectionConfirmed) R.string.setup_code_protection_ok else R.string.setup_code_protection_missing,
        )
    }

    private suspend fun confirmAutoStart() {
        val opened = SystemSetup.autoStartPages.any { open(Intent().setComponent(it)) }
        toast(if (opened) SystemSetup.autoStartHowTo else R.string.autostart_page_not_found, true)
        settings.autoStartConfirmed = confirm(
            getString(R.string.autostart_confirm_title), getString(SystemSetup.autoStartHowTo),
            R.string.autostart_confirm_yes, R.string.autostart_confirm_no,
        )
        refreshSetup()
    }

    private suspend fun confirmCodeProtection() {
        val howTo = SystemSetup.codeProtectionHowTo(this) ?: return
        if (SystemSetup.codeProtectionPage(this)?.let(::open) != true) toast(R.string.code_protection_page_not_found, true)
        settings.codeProtectionConfirmed = confirm(
            getString(R.string.code_protection_confirm_title), howTo, R.string.code_protection_confirm_yes,
        )
        refreshSetup()
    }

    private fun saveRecipients() {
        val list = binding.recipientsInput.text.toString().split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }
        val invalid = list.firstOrNull { !Patterns.EMAIL_ADDRESS.matcher(it).matches() }
        val error = when {
            list.isEmpty() -> getString(R.string.err_recipients_empty)
            invalid != null -> getString(R.string.err_recipients_invalid, invalid)
            else -> null
        }
        binding.recipientsLayout.error = error
        if (error != null) return
        val saved = list.joinToString(",")
        settings.recipients = saved
        binding.recipientsInput.setText(saved)
        toast(R.string.saved)
    }

    private suspend fun sendTestMail() {
        binding.testButton.isEnabled = false
        binding.testButton.setText(R.string.sending)
        val result = withContext(Dispatchers.IO) { sendTestMailResult(settings.recipients, this@MainActivity) }
        binding.testButton.isEnabled = true
        binding.testButton.setText(R.string.send_test)
        result.onSuccess { alert(getString(R.string.test_ok_title), getString(R.string.test_ok_message, it)) }
            .onFailure {
                DiagLog.add(this, "测试邮件失败", it)
                alert(getString(R.string.test_fail_title), MailSender.describe(this, it))
            }
    }

    private fun showPasteDialog() {
        val input = EditText(this).apply { setHint(R.string.cloud_paste_hint) }
        AlertDialog.Builder(this)
            .setTitle(R.string.cloud_paste_title)
            .setView(input)
            .setPositiveButton(R.string.cloud_paste_action) { _, _ -> bindFromText(input.text.toString()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** 相机交给扫码应用；它扫出的文字回到 [onActivityResult]。 */
    private fun scan() {
        val intent = Intent(ACTION_SCAN)
            .putExtra("SCAN_MODE", "QR_CODE_MODE")
            .putExtra("PROMPT_MESSAGE", getString(R.string.cloud_scan_prompt))
        startActivityForResult(Intent.createChooser(intent, getString(R.string.cloud_scan_prompt)), REQUEST_SCAN)
    }

    private suspend fun sendCloudTest() {
        withContext(Dispatchers.IO) { sendCloudTestResult(this@MainActivity) }
            .onSuccess { queued ->
                if (queued > 0) alert(getString(R.string.cloud_test_ok_title), getString(R.string.cloud_test_ok_message, queued))
                else toast(R.string.cloud_test_no_channel, true)
            }
            .onFailure { showCloudError(getString(R.string.cloud_test), it) }
    }

    private suspend fun unbindCloud() {
        val message = getString(R.string.cloud_unbind_message, settings.cloudAccount)
        if (!confirm(getString(R.string.cloud_unbind_title), message, R.string.cloud_unbind)) return
        settings.unbindCloud()
        DiagLog.add(this, "已解绑云端")
        refreshCloud()
    }

    private fun refreshCloud() {
        val bound = settings.isCloudBound
        binding.cloudStatus.text =
            if (bound) getString(R.string.cloud_status_bound, settings.cloudAccount, PairLink(settings.cloudServer).host)
            else getString(R.string.cloud_status_unbound)
        binding.cloudBoundActions.visibility = if (bound) View.VISIBLE else View.GONE
        binding.cloudUnboundActions.visibility = if (bound) View.GONE else View.VISIBLE
    }

    private fun showLog() {
        val format = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
        val entries = forwardLog.entries()
        binding.logText.text = if (entries.isEmpty()) getString(R.string.log_empty) else entries.joinToString("\n") {
            getString(if (it.ok) R.string.log_ok else R.string.log_failed, format.format(Date(it.time)), it.sender, it.detail)
        }
    }

    private companion object {
        const val REQUEST_SMS = 1
        const val REQUEST_SCAN = 2
        const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"
        const val SCAN_RESULT = "SCAN_RESULT"
    }
}
