package dev.rico.smsmail

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Persistent diagnostic log. Unlike logcat this survives process death and can be read back
 * via [tail]. The file is capped (~256 KB) by dropping the oldest half.
 */
object DiagLog {
    private const val TAG = "SmsMailDiag"
    private const val FILE_NAME = "diag.log"
    private const val MAX_BYTES = 256 * 1024

    private val LOCK = Any()

    fun add(context: Context, message: String, error: Throwable? = null) {
        val stamp = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val line = buildString {
            append(stamp).append("  ").append(message)
            if (error != null) append("  [").append(describe(error)).append(']')
        }
        Log.i(TAG, line)
        // Append and trim share one lock, so a trim's rewrite cannot drop a line appended at the
        // same moment.
        synchronized(LOCK) {
            try {
                val f = file(context)
                f.appendText(line + "\n")
                if (f.length() > MAX_BYTES) {
                    val text = f.readText()
                    // Cut at the midpoint, then drop the rest of the partly cut line so the file
                    // still starts on a whole line. The size check is in bytes but the cut is in
                    // chars.
                    f.writeText(text.substring(text.length / 2).substringAfter('\n'))
                }
            } catch (t: Throwable) {
                // Write failures reach logcat only and are never thrown to the caller.
                Log.w(TAG, "write failed", t)
            }
        }
    }

    fun tail(context: Context, limit: Int): List<String> = synchronized(LOCK) {
        val all = try {
            // A missing or unreadable file yields an empty list.
            file(context).readLines()
        } catch (_: Throwable) {
            emptyList()
        }
        all.takeLast(limit)
    }

    /** Compact chain description: "Top: msg <- Cause: msg <- RootCause: msg". */
    fun describe(error: Throwable): String =
        generateSequence(error) { it.cause.takeIf { c -> c !== it } }
            .take(3)
            .joinToString(" <- ") { "${it.javaClass.simpleName}: ${it.message.orEmpty().trim()}" }

    /** Non-reversible number mask: first up to 3 + "****" + up to 4 last digits. */
    fun maskNumber(number: String): String {
        val n = number.trim()
        if (n.length <= 6) return n
        // At least four characters are always hidden. Ten chars gives head 3 and tail 3, as
        // "123****890"; eight chars gives 2 and 2.
        val head = minOf(3, (n.length - 4) / 2)
        val tail = minOf(4, n.length - 4 - head)
        return n.take(head) + "****" + n.takeLast(tail)
    }

    /** Non-reversible email mask: first up to 2 local-part chars + "***" + domain. */
    fun maskEmail(address: String): String {
        val at = address.lastIndexOf('@')
        // A missing '@' or a leading '@' gives just "***".
        if (at <= 0) return "***"
        val local = address.substring(0, at)
        return local.take(if (local.length <= 2) 1 else 2) + "***" + address.substring(at)
    }

    private fun file(context: Context) = File(context.applicationContext.filesDir, FILE_NAME)
}
