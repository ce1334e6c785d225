/*
 * Collects the app's diagnostic state into one plain-text report that can be exported. build
 * writes the sections in order: a header with build and device details, the current settings and
 * system state, the WorkManager jobs tagged ForwardWorker.TAG, recent process exits on API 30 and
 * up, and the last log lines. Each state line goes through item, so an exception from one query
 * prints a failure note on that line and the rest of the report is still written. The private
 * helpers turn system constants into Chinese labels.
 */
package dev.rico.smsmail

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.usage.UsageStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.PowerManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 诊断日志。把排查问题要用到的几样东西攒到一份文本里：
 *
 *   - 设备当前状态（权限、电池、后台限制、待机分组、流量节省、网络、厂商开关）
 *   - 最近的后台任务与进程退出原因
 *   - 最近的日志
 *
 * 导出带手机型号和系统版本；内容里的邮箱经 DiagLog.maskEmail 遮掩后再写。
 */
object DiagReport {
    /**
     * This is both the number of lines requested from DiagLog.tail and the count printed in the
     * log section heading.
     */
    private const val LOG_LINES = 300

    /**
     * The call is synchronous and can block for up to five seconds while workSummary waits on
     * WorkManager.
     */
    fun build(context: Context): String = buildString {
        val store = SettingsStore(context)

        // —— 导出头：时间 / 版本 / 机型 ——
        appendLine("短信转邮箱 诊断日志")
        appendLine("导出时间：${time(System.currentTimeMillis())}")
        appendLine("应用版本：${BuildConfig.VERSION_NAME}（${BuildConfig.VERSION_CODE}，${BuildConfig.BUILD_TYPE}）")
        appendLine("手机：${Build.MANUFACTURER} / ${Build.BRAND} / ${Build.MODEL}")
        appendLine("系统：Android ${Build.VERSION.RELEASE}（API ${Build.VERSION.SDK_INT}），${Build.DISPLAY}")
        appendLine()

        // —— 现在的状态 ——
        appendLine("== 当前状态 ==")
        item("转发开关") { if (store.enabled) "开" else "关" }
        item("短信权限") { if (SystemSetup.hasSmsPermission(context)) "已授予" else "未授予" }
        item("短信权限（系统记录）") { SystemSetup.smsAppOpLabel(context) }
        item("电池优化") { if (SystemSetup.isBatteryUnrestricted(context)) "已关闭" else "未关闭" }
        item("省电模式") {
            val on = context.getSystemService(PowerManager::class.java).isPowerSaveMode
            if (on) "开" else "关"
        }
        // isBackgroundRestricted and appStandbyBucket only exist from API 28, so below that these
        // two lines are left out of the report entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            item("后台限制") {
                val am = context.getSystemService(ActivityManager::class.java)
                if (am.isBackgroundRestricted) "被限制" else "未限制"
            }
            item("待机分组") { standbyBucket(context) }
        }
        item("流量节省") { dataSaver(context) }
        item("网络") { network(context) }
        // autoStartConfirmed records only what the user said they did; nothing here reads the
        // actual system switch.
        item("自启动") {
            if (!SystemSetup.hasAutoStartSetting) "这个系统没有这一项"
            else if (store.autoStartConfirmed) "用户确认已开" else "未确认"
        }
        item("验证码保护") {
            if (SystemSetup.codeProtectionHowTo(context) == null) "这台手机没有这一项"
            else if (store.codeProtectionConfirmed) "用户确认已关" else "未确认"
        }
        item("默认短信应用") { SystemSetup.defaultSmsApp(context) ?: "查不到" }
        item("MirrorSMS 账号") {
            // The account is masked, and only the host of a PairLink built from the server and key
            // is printed.
            if (store.isCloudBound) "已绑定 ${DiagLog.maskEmail(store.cloudAccount)}，服务器 ${PairLink(store.cloudServer, store.cloudKey).host}"
            else "未绑定"
        }
        item("发信配置") {
            if (ResendConfig.isBuiltIn) "已内置，发件 ${ResendConfig.from}" else "没有"
        }
        item("收件人") {
            val list = store.recipients.split(",").filter { it.isNotBlank() }
            "${list.size} 个：${list.joinToString("，") { DiagLog.maskEmail(it) }}"
        }
        appendLine()

        // —— 后台任务的真实样子 ——
        appendLine("== 后台转发任务 ==")
        item("任务") { workSummary(context) }
        appendLine()

        // —— 进程为什么退出 —— 只有系统 11 以上记得住
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            appendLine("== 最近几次进程退出 ==")
            item("记录") { exitReasons(context) }
            appendLine()
        }

        // —— 日志 ——
        appendLine("== 日志（最近 $LOG_LINES 行）==")
        val lines = DiagLog.tail(context, LOG_LINES)
        if (lines.isEmpty()) appendLine("（空）") else lines.forEach { appendLine(it) }
    }

    /**
     * The lambda runs inside runCatching, so a SecurityException, a missing service or a timeout
     * becomes a "查询失败" line with DiagLog.describe output.
     */
    private fun StringBuilder.item(label: String, value: () -> String) {
        val text = runCatching(value).getOrElse { "查询失败 ${DiagLog.describe(it)}" }
        appendLine("$label：$text")
    }

    private fun standbyBucket(context: Context): String {
        val usm = context.getSystemService(UsageStatsManager::class.java)
        val bucket = usm.appStandbyBucket
        val name = when (bucket) {
            UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "活跃"
            UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "常用"
            UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "较常用"
            UsageStatsManager.STANDBY_BUCKET_RARE -> "很少用（后台任务会被推迟）"
            UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> "受限（后台任务每天只能跑一次）"
            else -> "其他"
        }
        // The raw bucket number is kept next to the label, so values mapped to "其他" can still be
        // told apart. For example, RARE prints as "很少用（后台任务会被推迟）（40）".
        return "$name（$bucket）"
    }

    /**
     * Any status other than ENABLED or WHITELISTED, such as DISABLED, is reported as "关".
     */
    private fun dataSaver(context: Context): String =
        when (context.getSystemService(ConnectivityManager::class.java).restrictBackgroundStatus) {
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> "开，本应用后台不能用移动数据"
            ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> "开，本应用不受限"
            else -> "关"
        }

    private fun network(context: Context): String {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // If no capabilities come back for the active network, the method stops here with "没有网络".
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "没有网络"
        // Wi-Fi and cellular are checked before VPN, so "VPN" appears only when neither of those
        // transports is reported.
        val kind = when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动数据"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "其他"
        }
        // VALIDATED means the system's own connectivity check passed. A connected network that
        // fails that check gets the second message.
        val internet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        return if (internet) "$kind，能上网" else "$kind，系统认为上不了网"
    }

    private fun workSummary(context: Context): String {
        // If get does not finish within five seconds it throws TimeoutException, and item turns
        // that into a failure line.
        val infos = WorkManager.getInstance(context)
            .getWorkInfosByTag(ForwardWorker.TAG)
            .get(5, TimeUnit.SECONDS)
        if (infos.isEmpty()) return "没有"
        // The counts are grouped by state. For example, two enqueued jobs and one succeeded job
        // give "等待中 2，成功 1".
        val byState = infos.groupingBy { it.state }.eachCount()
            .entries.joinToString("，") { (state, n) -> "${stateName(state)} $n" }
        // Only unfinished jobs get a detail line. Finished ones appear only in the counts above.
        val detail = infos.filter { !it.state.isFinished }.joinToString("") { info ->
            val next = if (info.nextScheduleTimeMillis != Long.MAX_VALUE)
                "，计划 ${time(info.nextScheduleTimeMillis)}" else ""
            val stop = if (info.stopReason != WorkInfo.STOP_REASON_NOT_STOPPED)
                "，上次被系统停止（原因码 ${info.stopReason}）" else ""
            "\n  ${info.id.toString().take(8)} ${stateName(info.state)}，已跑 ${info.runAttemptCount} 次$next$stop"
        }
        return byState + detail
    }

    /**
     * The when covers all six WorkInfo.State values, so it needs no else branch.
     */
    private fun stateName(state: WorkInfo.State): String = when (state) {
        WorkInfo.State.ENQUEUED -> "等待中"
        WorkInfo.State.RUNNING -> "运行中"
        WorkInfo.State.SUCCEEDED -> "成功"
        WorkInfo.State.FAILED -> "失败"
        WorkInfo.State.BLOCKED -> "被阻塞"
        WorkInfo.State.CANCELLED -> "已取消"
    }

    private fun exitReasons(context: Context): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return "系统版本太低，查不了"
        val am = context.getSystemService(ActivityManager::class.java)
        // Passing 0 as the pid asks for records from any process of this package, and at most five
        // are returned.
        val list = am.getHistoricalProcessExitReasons(context.packageName, 0, 5)
        if (list.isEmpty()) return "没有"
        return list.joinToString("") { info ->
            val desc = info.description.takeIf { !it.isNullOrBlank() }?.let { "，$it" } ?: ""
            "\n  ${time(info.timestamp)} ${exitReasonName(info.reason)}$desc"
        }
    }

    /**
     * Reason codes not listed here fall through to the numeric form, for example "原因码 4".
     */
    private fun exitReasonName(reason: Int): String = when (reason) {
        ApplicationExitInfo.REASON_ANR -> "无响应被杀"
        ApplicationExitInfo.REASON_CRASH -> "崩溃"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "崩溃（native）"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "占用资源过多被杀"
        ApplicationExitInfo.REASON_EXIT_SELF -> "自己退出"
        ApplicationExitInfo.REASON_FREEZER -> "被系统冻结"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "内存不足被杀"
        ApplicationExitInfo.REASON_OTHER -> "系统其他原因"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "权限变化"
        ApplicationExitInfo.REASON_SIGNALED -> "被信号结束"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "被强行停止（用户划掉或系统清理）"
        ApplicationExitInfo.REASON_USER_STOPPED -> "用户切换被停"
        else -> "原因码 $reason"
    }

    /**
     * A new SimpleDateFormat is made on every call, in the default time zone; Locale.US keeps the
     * digits ASCII.
     */
    private fun time(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
}
