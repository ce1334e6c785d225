package dev.rico.smsmail

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import dev.rico.smsmail.stubs.ResendStub
import java.net.URI
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done] holds, while the app's Dispatchers.IO work goes on (10 s at most). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The dialog that [action] leads to, once it shows. */
fun dialogAfter(action: () -> Unit): AlertDialog {
    val before = ShadowAlertDialog.getLatestAlertDialog()
    action()
    waitUntil { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
    return ShadowAlertDialog.getLatestAlertDialog()
}

fun AlertDialog.message(): String = shadowOf(this).message.toString()

fun AlertDialog.title(): String = shadowOf(this).title.toString()

/** Presses a dialog button ([AlertDialog.BUTTON_POSITIVE] by default). */
fun AlertDialog.press(which: Int = AlertDialog.BUTTON_POSITIVE) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** What the screen shows: the text of each view that is shown, top to bottom, a line each. */
fun screenText(activity: Activity): String = buildString {
    fun walk(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> appendLine("{ ${view.text.ifEmpty { view.hint }} }")
            is CompoundButton -> appendLine("[${if (view.isChecked) "x" else " "}] ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) appendLine(if (view.isClickable) "[ ${view.text} ]" else view.text)
            is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
    }
    walk(activity.window.decorView.findViewById(android.R.id.content))
}

/** The Resend stand-in where this build's BuildConfig points, with [key] as its only valid key. */
fun startResendStub(key: String = BuildConfig.RESEND_API_KEY): ResendStub =
    ResendStub(key, URI(BuildConfig.RESEND_ENDPOINT).port).also { it.start() }
