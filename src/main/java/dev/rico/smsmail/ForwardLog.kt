/*
 * Keeps a newest-first record of forwarding results as one JSON array string in private
 * SharedPreferences, capped at 30 entries. Each add reads the stored array and writes a new one
 * with the fresh entry at index 0, followed by older entries. Entries parses that string back, and
 * listener registration lets callers react when it changes.
 */
package dev.rico.smsmail

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Ring buffer of recently forwarded SMS, stored as a single JSON array in SharedPreferences.
 */
class ForwardLog(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences("forward_log", Context.MODE_PRIVATE)

    data class Entry(val time: Long, val sender: String, val ok: Boolean, val detail: String)

    fun add(sender: String, ok: Boolean, detail: String = "") {
        synchronized(LOCK) {
            val arr = readArray()
            val newArr = JSONArray()
            newArr.put(
                JSONObject()
                    .put("t", System.currentTimeMillis())
                    .put("s", sender)
                    .put("ok", ok)
                    .put("d", detail),
            )
            // Copies at most 29 older entries, so the total stays at 30 and the oldest ones at the
            // end fall off; with 30 stored, the last one is dropped.
            val keep = minOf(arr.length(), MAX_ENTRIES - 1)
            for (i in 0 until keep) newArr.put(arr.getJSONObject(i))
            prefs.edit().putString(KEY, newArr.toString()).apply()
        }
    }

    fun entries(): List<Entry> = synchronized(LOCK) {
        val arr = readArray()
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            // Missing fields read back as 0, empty text or false instead of throwing.
            Entry(o.optLong("t"), o.optString("s"), o.optBoolean("ok"), o.optString("d"))
        }
    }

    fun clear() = synchronized(LOCK) { prefs.edit().remove(KEY).apply() }

    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    private fun readArray(): JSONArray =
        try {
            // An unparsable stored value becomes an empty array, so the next add starts a new
            // list.
            JSONArray(prefs.getString(KEY, "[]"))
        } catch (_: Throwable) {
            JSONArray()
        }

    private companion object {
        const val KEY = "entries"
        const val MAX_ENTRIES = 30
        /**
         * Lives in the companion so all instances share it and their read-then-write cycles cannot
         * interleave.
         */
        val LOCK = Any()
    }
}
