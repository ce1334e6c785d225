package dev.rico.smsmail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import dev.rico.smsmail.databinding.ActivityMainBinding
import dev.rico.smsmail.stubs.CloudStub
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val screen = ActivityMainBinding.bind(activity.findViewById(R.id.scroll))
    private val cloud = CloudStub().also { it.start() }
    private val account = "ana@example.com"

    @After
    fun stop() = cloud.stop()

    private fun paste(text: String) {
        screen.cloudPasteButton.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.cloud_paste_title), dialog.title())
        (shadowOf(dialog).view as EditText).setText(text)
        dialog.press()
    }

    /** Confirms the dialog that [action] leads to and returns its message. */
    private fun confirm(action: () -> Unit): String = dialogAfter(action).also { it.press() }.message()

    private fun bind() {
        confirm { activity.bindFromText(cloud.keyLink(account, "phone")) }
        waitUntil { activity.settings.isCloudBound }
    }

    @Test
    fun pastedWebLinkBindsThisPhoneAndItsCodeIsThenUsed() {
        val web = cloud.bindLinks(account)[1]
        val message = confirm { paste("请打开 $web 完成绑定") }
        assertTrue(message.startsWith(app.getString(R.string.cloud_connect_new, account, "127.0.0.1")))
        assertTrue(message.endsWith(app.getString(R.string.cloud_confirm_http)))
        waitUntil { activity.settings.isCloudBound }
        assertEquals(app.getString(R.string.cloud_status_bound, account, "127.0.0.1"), screen.cloudStatus.text)
        assertEquals(View.VISIBLE, screen.cloudBoundActions.visibility)
        assertEquals(View.GONE, screen.cloudUnboundActions.visibility)
        assertEquals(app.getString(R.string.cloud_bound_toast), latestToast())

        val error = dialogAfter { paste(web) }
        assertEquals(app.getString(R.string.cloud_bind_failed), error.title())
        assertTrue(error.message().startsWith(app.getString(R.string.err_pair_expired)))

        paste("no link here")
        assertEquals(app.getString(R.string.cloud_invalid_link), latestToast())
    }

    @Test
    fun scannedCodeBindsAndWarnsOfNoChannel() {
        cloud.setChannels(account, 0)
        screen.cloudScanButton.performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        val scan = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.google.zxing.client.android.SCAN", scan.action)
        assertEquals(app.getString(R.string.cloud_scan_prompt), scan.getStringExtra("PROMPT_MESSAGE"))

        val result = Intent().putExtra("SCAN_RESULT", cloud.bindLinks(account)[0])
        confirm { shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result) }
        waitUntil { activity.settings.isCloudBound }
        assertEquals(app.getString(R.string.cloud_bound_no_channel), latestToast())
    }

    @Test
    fun webLoginIsApprovedOnlyByABoundPhone() {
        val login = cloud.loginLinks(account)[0]
        activity.bindFromText(login)
        waitUntil { latestToast() == app.getString(R.string.cloud_not_bound) }

        bind()
        assertTrue(confirm { activity.bindFromText(login) }.startsWith(app.getString(R.string.cloud_login_message, account, "127.0.0.1")))
        waitUntil { latestToast() == app.getString(R.string.cloud_login_done) }
        assertEquals(1, cloud.approvedLogins.size)
    }

    @Test
    fun cloudTestCountsChannelsOrShowsTheError() {
        bind()
        cloud.setChannels(account, 2)
        val ok = dialogAfter { screen.cloudTestButton.performClick() }
        assertEquals(app.getString(R.string.cloud_test_ok_message, 2), ok.message())
        assertEquals(app.getString(R.string.cloud_test_body), cloud.messages.single().getString("text"))

        cloud.setChannels(account, 0)
        screen.cloudTestButton.performClick()
        waitUntil { latestToast() == app.getString(R.string.cloud_test_no_channel) }

        cloud.stop()
        val error = dialogAfter { screen.cloudTestButton.performClick() }
        assertTrue(error.message().startsWith(app.getString(R.string.err_cloud_connect)))
    }

    @Test
    fun unbindAsksThenForgetsTheBinding() {
        bind()
        confirm { screen.cloudUnbindButton.performClick() }
        waitUntil { !activity.settings.isCloudBound }
        assertEquals(app.getString(R.string.cloud_status_unbound), screen.cloudStatus.text)
        assertEquals(View.VISIBLE, screen.cloudUnboundActions.visibility)
    }

    @Test
    fun findReadsEachLinkForm() {
        val server = "https://inbox.example.com"
        assertEquals(PairLink(server, token = "abcdefghij12"), PairLink.find("去 $server/pair/abcdefghij12 看看"))
        assertEquals(PairLink(server, token = "abcdefghij"), PairLink.find("smsforward://pair?server=$server&token=abcdefghij"))
        val key = "k".repeat(20)
        assertEquals(PairLink(server, key = key), PairLink.find("<smsforward://pair?server=$server&key=$key>"))
        // A token under 10 characters is no token; the link then needs a key of 20 or more.
        assertNull(PairLink.find("smsforward://pair?server=$server&token=short"))
        assertNull(PairLink.find("smsforward://pair?server=$server&key=${"k".repeat(19)}"))
        assertNull(PairLink.find("smsforward://pair?server=ftp://x.example&key=$key"))
        assertNull(PairLink.find("$server/pair/short"))
        assertNull(PairLink.find("nothing to pair"))
        assertTrue(PairLink.find("http://10.0.0.2:8080/pair/abcdefghij")!!.isPlainHttp)
    }

    @Test
    fun describeAndIsPermanentFollowStatusAndTransport() {
        fun hint(e: Throwable) = CloudSender.describe(app, e).substringBefore("\n\n")
        assertTrue(CloudSender.isPermanent(CloudException(410, "x")))
        for (status in listOf(425, 500)) assertFalse(CloudSender.isPermanent(CloudException(status, "x")))
        assertTrue(CloudSender.isPermanent(IOException("wrapped", CloudException(401, "x"))))
        assertFalse(CloudSender.isPermanent(SocketTimeoutException("slow")))

        assertEquals(app.getString(R.string.err_cloud_key), hint(CloudException(401, "x")))
        assertEquals(app.getString(R.string.err_cloud_rate), hint(CloudException(429, "x")))
        assertEquals(app.getString(R.string.err_pair_expired), hint(CloudException(404, "x").initCause(SSLException("t"))))
        assertEquals(app.getString(R.string.err_cloud_host), hint(UnknownHostException("h")))
        assertEquals(app.getString(R.string.err_cloud_connect), hint(IOException("w", ConnectException("c"))))
        assertEquals(app.getString(R.string.err_ssl), hint(SSLException("t")))
        assertEquals("HTTP 500 oops", CloudSender.describe(app, CloudException(500, "HTTP 500 oops")))
        assertEquals("IOException", CloudSender.describe(app, IOException()))
    }
}
