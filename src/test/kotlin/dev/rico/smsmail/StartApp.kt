package dev.rico.smsmail

import android.content.Intent
import dev.rico.smsmail.stubs.CloudStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): `mvn -B -q -Pstubs test -Dtest=StartApp`. The stand-in servers of stubs/ come
 * up, Robolectric creates SmsMailApp and MainActivity as the launcher does, and the main screen is
 * printed with the pairing links the cloud stand-in hands out. Not a test: surefire runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val resend = startResendStub()
        val cloud = CloudStub().also { it.start() }
        try {
            println("Resend stand-in: ${BuildConfig.RESEND_ENDPOINT}; cloud stand-in: ${cloud.base}")
            println("pairing links: " + (cloud.bindLinks("demo@smsmail.test") + cloud.loginLinks("demo@smsmail.test")))
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            println("==== ${activity.title} ====")
            print(screenText(activity))
        } finally {
            resend.stop()
            cloud.stop()
        }
    }
}
