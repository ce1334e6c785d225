package dev.rico.smsmail

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsEverySectionAndLogsStartAndCrash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SmsMailApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val screen = screenText(activity)
        for (shown in listOf(
            "[ ] " + app.getString(R.string.enable_forwarding),
            app.getString(R.string.setup_sms_missing),
            app.getString(R.string.setup_battery_missing),
            app.getString(R.string.sender_info, ResendConfig.from),
            app.getString(R.string.cloud_status_unbound),
            app.getString(R.string.log_empty),
            "[ " + app.getString(R.string.diag_share) + " ]",
        )) assertTrue("$shown in\n$screen", screen.contains(shown))

        val logged = DiagLog.tail(app, 10).size
        assertTrue(logged >= 1)
        Thread { throw IllegalStateException("crash for the log") }.apply { start(); join() }
        assertTrue(DiagLog.tail(app, 100).joinToString("\n").contains("crash for the log"))
    }
}
