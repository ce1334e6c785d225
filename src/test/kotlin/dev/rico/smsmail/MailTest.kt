/*
 * Checks the mail side through MainActivity and MailSender against the Resend stub: recipient
 * validation and saving, the test-mail dialog, the idempotent send call, and how failures are
 * judged permanent and described. Each test gets its own activity and a stub started on
 * BuildConfig's port, and that stub is stopped after the test. wrongKeyShowsItsMessage swaps the
 * stub for one that accepts a different key.
 */
package dev.rico.smsmail

import android.app.Application
import dev.rico.smsmail.databinding.ActivityMainBinding
import java.io.IOException
import java.net.ConnectException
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

@RunWith(RobolectricTestRunner::class)
class MailTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Built at construction, so every test starts with a freshly set-up screen.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val screen = ActivityMainBinding.bind(activity.findViewById(R.id.scroll))
    private var resend = startResendStub()

    @After
    fun stop() = resend.stop()

    /**
     * Types into the field and presses save as a user would; any error then shows on
     * recipientsLayout.
     */
    private fun save(text: String) {
        screen.recipientsInput.setText(text)
        screen.saveButton.performClick()
    }

    @Test
    fun recipientsAreCheckedSavedTrimmedAndReset() {
        save("  ")
        assertEquals(app.getString(R.string.err_recipients_empty), screen.recipientsLayout.error)
        // One bad entry is named in the error and the whole list stays unsaved, so the store keeps
        // its empty value.
        save("a@example.com, not-an-address")
        assertEquals(app.getString(R.string.err_recipients_invalid, "not-an-address"), screen.recipientsLayout.error)
        assertEquals("", activity.settings.recipients)

        // Both the ASCII comma and the full-width comma separate entries; spaces around entries
        // and the empty trailing entry are dropped.
        save(" a@example.com ，b@example.org, ")
        assertNull(screen.recipientsLayout.error)
        assertEquals("a@example.com,b@example.org", activity.settings.recipients)
        assertEquals(app.getString(R.string.saved), latestToast())

        // Reset writes the default both to the store and to the field.
        screen.resetRecipientsButton.performClick()
        assertEquals(SettingsStore.DEFAULT_RECIPIENTS, activity.settings.recipients)
        assertEquals(SettingsStore.DEFAULT_RECIPIENTS, screen.recipientsInput.text.toString())
    }

    @Test
    fun testMailReachesBothRecipientsAndShowsItsId() {
        save("a@example.com, b@example.org")
        // The send completes asynchronously; dialogAfter waits until a new dialog is shown.
        val dialog = dialogAfter { screen.testButton.performClick() }

        val mail = resend.mails.single()
        assertEquals(listOf("a@example.com", "b@example.org"), List(2) { mail.getJSONArray("to").getString(it) })
        assertEquals(app.getString(R.string.test_subject), mail.getString("subject"))
        assertEquals(app.getString(R.string.test_ok_title), dialog.title())
        // The dialog carries the id the stub gave the mail, and the button returns to its idle
        // label afterwards.
        assertEquals(app.getString(R.string.test_ok_message, mail.getString("id")), dialog.message())
        assertEquals(app.getString(R.string.send_test), screen.testButton.text)
    }

    @Test
    fun wrongKeyShowsItsMessage() {
        resend.stop()
        // A stub that accepts only another key makes the app's own key fail with 401.
        resend = startResendStub("re_another_key")
        save("a@example.com")
        val dialog = dialogAfter { screen.testButton.performClick() }
        assertEquals(app.getString(R.string.test_fail_title), dialog.title())
        // The JDK's HttpURLConnection keeps a 401's body from a streamed POST; Android's shows it too.
        assertTrue(dialog.message().startsWith(app.getString(R.string.err_resend_key) + "\n\nHTTP 401"))
    }

    @Test
    fun sendPostsThePayloadOnceForOneIdempotencyKey() {
        // Same recipients, subject, body and client id: the second call returns the first id, and
        // the stub holds only one mail.
        val id = MailSender.send("a@example.com,b@example.org", "subject", "body", "sms-1")
        assertEquals(id, MailSender.send("a@example.com,b@example.org", "subject", "body", "sms-1"))
        val mail = resend.mails.single()
        assertEquals(ResendConfig.from, mail.getString("from"))
        assertEquals(2, mail.getJSONArray("to").length())
        assertEquals("body", mail.getString("text"))
        // Another body under the same client id is another mail.
        MailSender.send("a@example.com", "subject", "other body", "sms-1")
        assertEquals(2, resend.mails.size)

        // Entries are not trimmed: an address with a space is refused, for good.
        val refused = runCatching { MailSender.send("a@example.com, b@example.org", "s", "b") }.exceptionOrNull()!!
        // isPermanent reads the status of the ResendException that send throws.
        assertEquals(422, (refused as ResendException).status)
        assertTrue(MailSender.isPermanent(refused))
    }

    @Test
    fun describeAndIsPermanentFollowTheCauseChain() {
        fun describe(e: Throwable) = MailSender.describe(app, e)
        // Among statuses, 403 is permanent while 429 and 500 are not; a ResendException found as a
        // cause makes its wrapper permanent too, and a network error alone is not.
        assertTrue(MailSender.isPermanent(ResendException(403, "x")))
        for (status in listOf(429, 500)) assertFalse(MailSender.isPermanent(ResendException(status, "x")))
        assertTrue(MailSender.isPermanent(IOException("wrapped", ResendException(401, "HTTP 401"))))
        assertFalse(MailSender.isPermanent(UnknownHostException("api")))

        // For known statuses the description is a friendly text, a blank line, then the server's
        // message.
        assertEquals(app.getString(R.string.err_resend_key) + "\n\nHTTP 401 bad", describe(ResendException(401, "HTTP 401 bad")))
        assertTrue(describe(ResendException(403, "x")).startsWith(app.getString(R.string.err_resend_forbidden)))
        assertTrue(describe(ResendException(429, "x")).startsWith(app.getString(R.string.err_resend_quota)))
        // Without a friendly text, only the ResendException's message is shown, even when it sits
        // as a cause.
        assertEquals("HTTP 500", describe(IOException(null, ResendException(500, "HTTP 500"))))
        // A Resend answer wins over network causes in the same chain.
        assertEquals("HTTP 500 x", describe(ResendException(500, "HTTP 500 x").initCause(UnknownHostException("h"))))
        // Network errors get their friendly text followed by a blank line and the exception
        // message.
        assertEquals(app.getString(R.string.err_unknown_host) + "\n\nh", describe(UnknownHostException("h")))
        assertEquals(app.getString(R.string.err_connect) + "\n\nrefused", describe(ConnectException("refused")))
        // A blank message falls back to the exception's class simple name.
        assertEquals(app.getString(R.string.err_ssl) + "\n\nSSLException", describe(SSLException(" ")))
    }
}
