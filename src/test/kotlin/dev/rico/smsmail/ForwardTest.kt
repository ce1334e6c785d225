/*
 * Drives the SMS forwarding path end to end under Robolectric. Each test builds raw GSM PDUs,
 * broadcasts them as an SMS_RECEIVED intent, then lets WorkManager run the queued work tagged
 * "forward". It then checks what the Resend and cloud stubs received, what ForwardLog recorded and
 * what the main screen shows. The settings store, the log, both stubs and the synchronous
 * WorkManager are shared within one test, so a test configures SettingsStore first, then calls
 * receive, then runWork, and only then reads results.
 */
package dev.rico.smsmail

import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import android.telephony.SubscriptionManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import dev.rico.smsmail.databinding.ActivityMainBinding
import dev.rico.smsmail.stubs.CloudStub
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForwardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(app)
    private val log = ForwardLog(app)
    /**
     * A var so transientFailureRetriesWithoutSendingTwice can stop it and start a new stub on the
     * same BuildConfig port in the middle of the test.
     */
    private var resend = startResendStub()
    private val cloud = CloudStub().also { it.start() }

    @Before
    fun setUp() {
        // SynchronousExecutor makes each work run inside setAllConstraintsMet, so runWork returns
        // settled states; forwarding is switched on here and a test turns it off when it needs to.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        store.enabled = true
    }

    @After
    fun stop() {
        resend.stop()
        cloud.stop()
    }

    /**
     * Registers a fresh device key for the account in the cloud stub and binds the store to it;
     * the !! fails the test if PairLink can't read the stub's link.
     */
    private fun bindCloud(account: String = "ana@example.com") =
        store.bindCloud(PairLink.find(cloud.keyLink(account, "phone"))!!, account)

    /** A GSM SMS-DELIVER PDU with a UCS-2 text; [count] > 1 adds the header of part [part]. */
    private fun pdu(sender: String, text: String, part: Int = 1, count: Int = 1): ByteArray {
        val digits = sender.removePrefix("+")
        val out = ByteArrayOutputStream()
        // SMSC length 0, then first octet 0x04, or 0x44 which adds the user-data-header flag for
        // multipart, then the sender digit count and type 0x91 for a number with a leading + or
        // 0x81 otherwise.
        out.write(byteArrayOf(0, if (count > 1) 0x44 else 0x04, digits.length.toByte(), if (sender.startsWith("+")) 0x91.toByte() else 0x81.toByte()))
        (digits + if (digits.length % 2 == 1) "F" else "").chunked(2).forEach { out.write(("" + it[1] + it[0]).toInt(16)) }
        // The digits written above are padded with F and nibble-swapped, e.g. "10086" becomes 10
        // 08 6F, written as 0x01 0x80 0xF6; next come protocol id 0, data coding 8 for UCS-2 and a
        // seven-octet timestamp.
        out.write(byteArrayOf(0, 8, 0x62, 0x21, 0x61, 0x01, 0, 0, 0))
        // Concatenation header: header length 5, element 0 of 3 bytes holding reference 7 shared
        // by all parts, the part count and this part's 1-based number.
        val header = if (count > 1) byteArrayOf(5, 0, 3, 7, count.toByte(), part.toByte()) else byteArrayOf()
        val body = text.toByteArray(Charsets.UTF_16BE)
        // User data length counts octets for UCS-2, e.g. a two-character text with a header gives
        // 6 + 4 = 10.
        out.write(header.size + body.size)
        out.write(header + body)
        return out.toByteArray()
    }

    private fun receive(sender: String, vararg parts: String) {
        // Each part gets its 1-based index and the total, so one call with several texts yields
        // one multipart message.
        val pdus = parts.mapIndexed { i, text -> pdu(sender, text, i + 1, parts.size) }.toTypedArray<Any>()
        // Slot index 1 is what the forwarded mail and the cloud message later show as "SIM 2".
        app.sendBroadcast(
            Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp")
                .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 1),
        )
        // Runs the queued broadcast so the receiver has enqueued its work before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the scheduler run every waiting forward work, as the system would once online. */
    private fun runWork(): List<WorkInfo> {
        val work = WorkManager.getInstance(app)
        for (info in work.getWorkInfosByTag("forward").get()) {
            // Only ENQUEUED work is released; finished work is left as it is, and work that asked
            // for a retry is ENQUEUED again and runs on the next call.
            if (info.state == WorkInfo.State.ENQUEUED) WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(info.id)
        }
        // Read again, because the states changed during the synchronous runs above.
        return work.getWorkInfosByTag("forward").get()
    }

    @Test
    fun switchIsKeptAcrossStartsAndOffForwardsNothing() {
        store.enabled = false
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        ActivityMainBinding.bind(first.get().findViewById(R.id.scroll)).enableSwitch.performClick()
        // The first activity is torn down so the second one must read the switch from storage, not
        // from the old view.
        first.pause().stop().destroy()
        val again = ActivityMainBinding.bind(Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById(R.id.scroll))
        assertTrue(again.enableSwitch.isChecked)

        // Switching off again must stop forwarding even with a recipient set: no work is queued
        // and no mail is sent.
        again.enableSwitch.performClick()
        store.recipients = "a@example.com"
        receive("10086", "余额 1 元")
        assertTrue(runWork().isEmpty())
        assertTrue(resend.mails.isEmpty())
    }

    @Test
    fun eachSmsGoesByMailAndToTheCloudOnce() {
        store.recipients = "a@example.com,b@example.org"
        bindCloud()
        // The two parts of this message must arrive as one joined text.
        receive("+8613800138000", "验证码 1234，", "五分钟内有效")
        receive("10086", "余额 1 元")
        assertTrue(runWork().all { it.state == WorkInfo.State.SUCCEEDED })

        val mails = resend.mails.sortedBy { it.getString("subject") }
        assertEquals(listOf("短信：+8613800138000", "短信：10086"), mails.map { it.getString("subject") })
        assertTrue(mails[0].getString("text").contains("卡槽：SIM 2\n\n验证码 1234，五分钟内有效\n\n"))
        val sms = cloud.messages.single { it.getString("from") == "+8613800138000" }
        assertEquals("验证码 1234，五分钟内有效", sms.getString("text"))
        assertEquals("SIM 2", sms.getString("sim"))
        assertEquals(2, cloud.messages.size)
        // Two messages times two channels, mail and cloud, make four successful log entries.
        assertEquals(4, log.entries().count { it.ok })
        val diag = DiagLog.tail(app, 50).joinToString("\n")
        // The diagnostic log shows only the country code and the last four digits of the sender.
        assertTrue(diag.contains("+86****8000"))
        assertFalse(diag.contains("13800138000"))
    }

    @Test
    fun logListsNewestFirstWhileShownAndClears() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = ActivityMainBinding.bind(activity.findViewById(R.id.scroll))
        assertEquals(app.getString(R.string.log_empty), screen.logText.text.toString())
        bindCloud()
        receive("10086", "第一条")
        runWork()
        receive("95555", "第二条")
        runWork()
        // An extra idle lets the log view refresh after the second entry.
        shadowOf(Looper.getMainLooper()).idle()
        val lines = screen.logText.text.lines()
        assertEquals(2, lines.size)
        assertTrue(lines[0].startsWith("✓") && lines[0].contains("95555") && lines[1].contains("10086"))

        screen.clearLogButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.log_empty), screen.logText.text.toString())
    }

    @Test
    fun nothingConfiguredIsLoggedAndNotRetried() {
        receive("10086", "余额")
        // With neither recipients nor a cloud binding, the work fails at once instead of asking
        // for a retry.
        assertEquals(WorkInfo.State.FAILED, runWork().single().state)
        // copy(time = 0) drops the timestamp so the whole entry can be compared.
        assertEquals(ForwardLog.Entry(0, "10086", false, app.getString(R.string.log_not_configured)), log.entries().single().copy(time = 0))
    }

    @Test
    fun accountWithoutChannelIsLogged() {
        // Zero channels: the cloud accepts the SMS but delivers it nowhere, which is logged as not
        // ok while the work itself succeeds.
        cloud.setChannels("ana@example.com", 0)
        bindCloud()
        // An empty sender is logged under the unknown-sender text.
        receive("", "无号码")
        assertEquals(WorkInfo.State.SUCCEEDED, runWork().single().state)
        val entry = log.entries().single()
        assertFalse(entry.ok)
        assertEquals(app.getString(R.string.unknown_sender), entry.sender)
        assertTrue(entry.detail.endsWith(app.getString(R.string.log_cloud_no_channel)))
    }

    @Test
    fun permanentRefusalEndsTheWork() {
        // This 24-character key was never registered in the stub, so the cloud call is refused
        // with 401.
        store.bindCloud(PairLink(cloud.base, key = "k".repeat(24)), "ana@example.com")
        receive("10086", "余额")
        assertEquals(WorkInfo.State.FAILED, runWork().single().state)
        val entry = log.entries().single()
        assertTrue(entry.detail.contains(app.getString(R.string.err_cloud_key)))
        // A permanent refusal ends the work as FAILED, and its log entry lacks the will-retry
        // note.
        assertFalse(entry.detail.contains(app.getString(R.string.log_will_retry)))
    }

    @Test
    fun transientFailureRetriesWithoutSendingTwice() {
        store.recipients = "a@example.com"
        bindCloud()
        // With Resend down, the mail fails while the cloud upload succeeds, and the work stays
        // ENQUEUED for a retry.
        resend.stop()
        receive("10086", "余额")
        val first = runWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, first.state)
        assertEquals(1, first.runAttemptCount)
        assertTrue(log.entries().any { !it.ok && it.detail.endsWith(app.getString(R.string.log_will_retry)) })
        assertEquals(1, cloud.messages.size)

        // The new stub listens on the same BuildConfig port; after the retry sends the mail, the
        // cloud must still hold a single message.
        resend = startResendStub()
        assertEquals(WorkInfo.State.SUCCEEDED, runWork().single().state)
        assertEquals(1, resend.mails.size)
        assertEquals(1, cloud.messages.size)
    }
}
