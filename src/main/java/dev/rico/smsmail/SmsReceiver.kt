package dev.rico.smsmail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SubscriptionManager

/**
 * 收短信广播：转发开着时，把同一发件人的分段拼成一条，交 [ForwardWorker] 排队转发。
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent).orEmpty().filterNotNull()
        if (!SettingsStore(context).enabled) {
            DiagLog.add(context, "收到 ${parts.size} 段短信，转发开关关着，不转发")
            return
        }
        val receivedAt = System.currentTimeMillis()
        val slot = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, -1)
        val sim = if (slot >= 0) "SIM ${slot + 1}" else null
        parts.groupBy { it.displayOriginatingAddress.orEmpty() }.forEach { (sender, messages) ->
            val text = messages.joinToString("") { it.displayMessageBody.orEmpty() }
            DiagLog.add(context, "收到 ${DiagLog.maskNumber(sender)} 的短信（${messages.size} 段），排队转发")
            ForwardWorker.enqueue(context, sender, text, receivedAt, sim)
        }
    }
}
