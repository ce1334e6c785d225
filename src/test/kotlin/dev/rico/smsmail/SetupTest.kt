/*
 * Walks the setup rows of MainActivity: SMS permission, battery optimisation, and the autostart
 * and code-protection rows that appear only for some manufacturers. It then checks the diagnostic
 * report, copied or shared from the screen. launch sets the manufacturer before building the
 * activity, and each test drives buttons and dialogs through Robolectric shadows. WorkManager is
 * initialised empty before each test, and the report's task line reads that none exist.
 */
package dev.rico.smsmail

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import dev.rico.smsmail.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SetupTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())

    private fun launch(maker: String): Pair<ActivityController<MainActivity>, ActivityMainBinding> {
        // Set before the activity is built so the screen reflects this maker.
        ShadowBuild.setManufacturer(maker)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller to ActivityMainBinding.bind(controller.get().findViewById(R.id.scroll))
    }

    @Test
    fun rowsShowTheirStateAndButtonsLeadToTheirPages() {
        val (controller, screen) = launch("Xiaomi")
        val activity = controller.get()
        assertEquals(app.getString(R.string.setup_sms_missing), screen.smsStatus.text)
        screen.smsButton.performClick()
        // The button requests only RECEIVE_SMS.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        // After granting, pause and resume make the activity read the permission state again.
        controller.pause().resume()
        assertEquals(app.getString(R.string.setup_sms_ok), screen.smsStatus.text)

        screen.batteryButton.performClick()
        val battery = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The request targets this app's own package.
        assertEquals("package:dev.rico.smsmail", battery.dataString)

        assertEquals(View.VISIBLE, screen.autostartRow.visibility)
        val confirm = dialogAfter { screen.autostartButton.performClick() }
        // On Xiaomi the autostart button opens a security-center page, shows the generic how-to
        // toast and asks for confirmation; pressing the positive button marks autostart confirmed
        // and saves that.
        assertEquals("com.miui.securitycenter", shadowOf(activity).nextStartedActivity.component!!.packageName)
        assertEquals(app.getString(R.string.autostart_howto_generic), latestToast())
        confirm.press()
        assertEquals(app.getString(R.string.setup_autostart_ok), screen.autostartStatus.text)
        assertTrue(activity.settings.autoStartConfirmed)

        assertEquals(View.VISIBLE, screen.codeProtectionRow.visibility)
        // With no code-protection page found, a toast says so and a Xiaomi how-to dialog opens;
        // its negative button leaves the row unconfirmed.
        val howTo = dialogAfter { screen.codeProtectionButton.performClick() }
        assertEquals(app.getString(R.string.code_protection_page_not_found), latestToast())
        assertEquals(app.getString(R.string.code_protection_howto_xiaomi), howTo.message())
        howTo.press(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.setup_code_protection_missing), screen.codeProtectionStatus.text)

        // A second launch with another maker: for Google both maker rows are hidden.
        val (_, plain) = launch("Google")
        assertEquals(View.GONE, plain.autostartRow.visibility)
        assertEquals(View.GONE, plain.codeProtectionRow.visibility)
    }

    @Test
    fun reportIsCopiedOrSharedWithTheStatesShown() {
        val (controller, screen) = launch("Huawei")
        val activity: Activity = controller.get()
        screen.diagCopyButton.performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Copying completes asynchronously, so the test waits for the clip.
        waitUntil { clipboard.hasPrimaryClip() }
        val report = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(app.getString(R.string.diag_copied), latestToast())
        // With fresh settings, each row and the MirrorSMS binding read as not granted, not
        // confirmed or not bound, and no task is listed.
        for (state in listOf("短信权限：未授予", "自启动：未确认", "验证码保护：未确认", "MirrorSMS 账号：未绑定", "任务：没有")) {
            assertTrue("$state in\n$report", report.contains(state))
        }

        screen.diagShareButton.performClick()
        // Sharing starts a chooser that wraps a send intent carrying the report text.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("短信转邮箱 诊断日志"))
    }
}
