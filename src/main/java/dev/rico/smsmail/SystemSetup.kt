package dev.rico.smsmail

import android.Manifest
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Telephony

/**
 * 手机上影响收短信和后台转发的几样设置：短信权限、电池优化、厂商的自启动页和验证码保护。
 */
object SystemSetup {

    private val MAKER get() = Build.MANUFACTURER.lowercase()
    private val XIAOMI = setOf("xiaomi", "redmi", "poco")
    private val HUAWEI = setOf("huawei", "honor")
    private val VIVO_OPPO = setOf("vivo", "oppo", "realme", "oneplus")

    fun hasSmsPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED

    /** 系统为本应用记下的“接收短信”操作模式。 */
    fun smsAppOpLabel(context: Context): String {
        val ops = context.getSystemService(AppOpsManager::class.java)
        return when (ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_RECEIVE_SMS, Process.myUid(), context.packageName)) {
            AppOpsManager.MODE_ALLOWED -> "允许"
            AppOpsManager.MODE_IGNORED -> "忽略"
            AppOpsManager.MODE_ERRORED -> "拒绝"
            AppOpsManager.MODE_FOREGROUND -> "仅前台"
            else -> "默认"
        }
    }

    fun isBatteryUnrestricted(context: Context): Boolean =
        context.getSystemService(PowerManager::class.java).isIgnoringBatteryOptimizations(context.packageName)

    /** 这个厂商的自启动管理页，按可能性排列；没有这一项的手机为空。 */
    val autoStartPages: List<ComponentName>
        get() = when (MAKER) {
            in XIAOMI -> listOf(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))
            in HUAWEI -> listOf(
                ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            )
            "oppo", "realme", "oneplus" -> listOf(ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"))
            "vivo" -> listOf(ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))
            else -> emptyList()
        }

    val hasAutoStartSetting: Boolean get() = autoStartPages.isNotEmpty()

    /** 华为叫“启动管理”，其他厂商叫“自启动”。 */
    val autoStartHowTo: Int
        get() = if (MAKER in HUAWEI) R.string.autostart_howto_launch_manager else R.string.autostart_howto_generic

    /** 关掉验证码保护的步骤；这台手机没有这一项时为 null。 */
    fun codeProtectionHowTo(context: Context): String? = when (MAKER) {
        in XIAOMI -> context.getString(R.string.code_protection_howto_xiaomi)
        in HUAWEI -> context.getString(R.string.code_protection_howto_huawei)
        in VIVO_OPPO -> context.getString(R.string.code_protection_howto_vivo_oppo)
        else -> null
    }

    /** 验证码保护在默认短信应用的设置里：打开它。 */
    fun codeProtectionPage(context: Context): Intent? =
        defaultSmsApp(context)?.let { context.packageManager.getLaunchIntentForPackage(it) }

    fun defaultSmsApp(context: Context): String? = Telephony.Sms.getDefaultSmsPackage(context)
}
