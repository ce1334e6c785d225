package dev.rico.smsmail

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 后台转发一条短信：发邮件给收件人、交绑定的云端，每个结果记入 [ForwardLog]。
 * 可重试的失败让整个任务重试；客户端 id 让邮件和云端都不会收到第二份。
 */
class ForwardWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private val log = ForwardLog(context)

    override fun doWork(): Result {
        val context = applicationContext
        val store = SettingsStore(context)
        val sender = inputData.getString(KEY_SENDER).orEmpty()
        val who = sender.ifBlank { context.getString(R.string.unknown_sender) }
        val text = inputData.getString(KEY_TEXT).orEmpty()
        val receivedAt = inputData.getLong(KEY_RECEIVED_AT, System.currentTimeMillis())
        val sim = inputData.getString(KEY_SIM)
        val clientId = inputData.getString(KEY_CLIENT_ID)
        val mail = ResendConfig.isBuiltIn && store.recipients.isNotBlank()

        if (!mail && !store.isCloudBound) {
            log.add(who, false, context.getString(R.string.log_not_configured))
            DiagLog.add(context, "转发 ${DiagLog.maskNumber(sender)}：没有收件人也没有绑定云端")
            return Result.failure()
        }
        val results = mutableListOf<Result>()
        if (mail) {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(receivedAt))
            val body = listOfNotNull(
                context.getString(R.string.mail_line_sender, who),
                context.getString(R.string.mail_line_time, time),
                sim?.let { context.getString(R.string.mail_line_sim, it) },
            ).joinToString("\n") + "\n\n" + text + "\n\n" + context.getString(R.string.mail_footer)
            results += deliver(who, sender, "邮件", MailSender::isPermanent, MailSender::describe) {
                MailSender.send(store.recipients, context.getString(R.string.mail_subject, who), body, clientId)
                null
            }
        }
        if (store.isCloudBound) {
            results += deliver(who, sender, "云端", CloudSender::isPermanent, CloudSender::describe) {
                val queued = CloudSender.send(store.cloudServer, store.cloudKey, sender, text, receivedAt, sim, clientId)
                if (queued == 0) context.getString(R.string.log_cloud_no_channel) else null
            }
        }
        // A channel worth retrying retries the whole work (the client id keeps the others from
        // sending twice); else a permanent refusal fails it.
        return results.firstOrNull { it == Result.retry() } ?: results.firstOrNull { it == Result.failure() }
            ?: Result.success()
    }

    /**
     * One channel's attempt: [send] returns null when delivered, else why it was not. A failure is
     * logged, and retried unless [isPermanent] calls it permanent.
     */
    private fun deliver(
        who: String,
        sender: String,
        channel: String,
        isPermanent: (Throwable) -> Boolean,
        describe: (Context, Throwable) -> String,
        send: () -> String?,
    ): Result {
        val masked = DiagLog.maskNumber(sender)
        return try {
            val problem = send()
            log.add(who, problem == null, if (problem == null) channel else "$channel：$problem")
            DiagLog.add(applicationContext, "转发 $masked $channel：${problem ?: "成功"}")
            Result.success()
        } catch (e: Exception) {
            val permanent = isPermanent(e)
            val detail = "$channel：" + describe(applicationContext, e) +
                if (permanent) "" else "\n" + applicationContext.getString(R.string.log_will_retry)
            log.add(who, false, detail)
            DiagLog.add(applicationContext, "转发 $masked $channel 失败（第 ${runAttemptCount + 1} 次）", e)
            if (permanent) Result.failure() else Result.retry()
        }
    }

    companion object {
        const val TAG = "forward"
        private const val KEY_SENDER = "sender"
        private const val KEY_TEXT = "text"
        private const val KEY_RECEIVED_AT = "received_at"
        private const val KEY_SIM = "sim"
        private const val KEY_CLIENT_ID = "client_id"

        fun enqueue(context: Context, sender: String, text: String, receivedAt: Long, sim: String?) {
            val request = OneTimeWorkRequestBuilder<ForwardWorker>()
                .setInputData(
                    workDataOf(
                        KEY_SENDER to sender,
                        KEY_TEXT to text,
                        KEY_RECEIVED_AT to receivedAt,
                        KEY_SIM to sim,
                        KEY_CLIENT_ID to UUID.randomUUID().toString(),
                    ),
                )
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG)
                .build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
