/*
 * Wraps the server's v1 HTTP API for pinging, pairing and forwarding SMS, with one shared request
 * routine behind every public call. Each public method builds a URL under the given server base
 * and, where needed, a JSON body, then maps the response JSON to a small result type. Any non-2xx
 * reply becomes a CloudException carrying the status. isPermanent and describe then walk the
 * throwable's cause chain to decide between retry and give-up, and to build a readable message.
 */
package dev.rico.smsmail

import android.content.Context
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONObject

/**
 * Winziger HTTP-Client für die Server-API v1. Nutzt nur HttpURLConnection und org.json.
 */
object CloudSender {

    /**
     * Fields come from optString/optInt, so a missing field reads as "" or 0 rather than failing.
     */
    data class Ping(val device: String, val account: String, val channels: Int)
    /** Server-Meta eines Pairing-Codes: Modus + Konto. */
    data class PairInfo(val mode: String, val account: String)
    /** Ergebnis der Kopplung: der neue Schlüssel + Konto-/Geräte-Infos. */
    data class Claimed(val key: String, val account: String, val device: String, val channels: Int)

    /**
     * A stalled connect fails after 15 s and a stalled read after 20 s, as SocketTimeoutException
     * or another IOException.
     */
    private const val CONNECT_TIMEOUT_MS = 15_000
    private const val READ_TIMEOUT_MS = 20_000

    /** Teste Schlüssel + Endpoint. */
    fun ping(server: String, key: String): Ping {
        // A null body makes this a GET; the key goes out as a Bearer token.
        val json = request("$server/api/v1/ping", key, null)
        return Ping(
            device = json.optString("device"),
            account = json.optString("account"),
            channels = json.optInt("channels"),
        )
    }

    /** Anonym: Server-Meta eines Pairing-Codes — Modus + Konto. */
    fun pairInfo(server: String, token: String): PairInfo {
        // No key is passed, so no Authorization header is sent; the token is part of the path.
        val json = request("$server/api/v1/pair/$token", null, null)
        return PairInfo(mode = json.optString("mode"), account = json.optString("account"))
    }

    /** Kopplung eines neuen Geräts über den Code. Die Antwort enthält den Schlüssel (`key`). */
    fun claimBind(server: String, token: String, deviceName: String): Claimed {
        // This is a POST because a body is given, but it carries no Authorization header since the
        // key does not exist yet.
        val json = request(
            "$server/api/v1/pair/$token/claim", null,
            JSONObject().put("action", "bind").put("name", deviceName),
        )
        return Claimed(
            key = json.getString("key"), // Pflichtfeld im Erfolg; sonst Fehler statt stillem "".
            account = json.optString("account"),
            device = json.optString("device"),
            channels = json.optInt("channels"),
        )
    }

    /** Anmelde-Kopplung: meldet das bestehende Gerät unter seinem eigenen Schlüssel an.
     *  Kein neuer Schlüssel; liefert das Konto. */
    fun claimLogin(server: String, key: String, token: String): String =
        request(
            "$server/api/v1/pair/$token/claim", key,
            JSONObject().put("action", "login"),
        ).optString("account")

    /**
     * Reicht eine SMS an den Server weiter. `clientId` wird zusätzlich als Idempotency-Key gesetzt.
     */
    fun send(server: String, key: String, sender: String, body: String, receivedAt: Long, sim: String?, clientId: String?): Int {
        val payload = JSONObject()
            .put("from", sender)
            .put("text", body)
            .put("receivedAt", receivedAt)
        // Null sim or clientId leaves the field out of the JSON entirely instead of sending null.
        sim?.let { payload.put("sim", it) }
        clientId?.let { payload.put("id", it) }
        // The same clientId goes into both the body and the Idempotency-Key header. An absent
        // "queued" field yields 0.
        return request("$server/api/v1/sms", key, payload, idempotencyKey = clientId).optInt("queued")
    }

    /** POST (oder GET bei body == null) gegen den Server, liefert das JSON der Antwort. */
    private fun request(url: String, key: String?, body: JSONObject?, idempotencyKey: String? = null): JSONObject {
        val con = URL(url).openConnection() as HttpURLConnection
        try {
            con.connectTimeout = CONNECT_TIMEOUT_MS
            con.readTimeout = READ_TIMEOUT_MS
            if (key != null) con.setRequestProperty("Authorization", "Bearer $key")
            con.setRequestProperty("User-Agent", "MirrorSMS-Android/${BuildConfig.VERSION_NAME}")
            con.setRequestProperty("Accept", "application/json")
            if (body != null) {
                // The body is encoded once so the byte count given to fixed-length streaming
                // matches exactly what is written.
                val payload = body.toString().toByteArray(Charsets.UTF_8)
                con.requestMethod = "POST"
                con.doOutput = true
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                idempotencyKey?.let { con.setRequestProperty("Idempotency-Key", it) }
                con.setFixedLengthStreamingMode(payload.size)
                con.outputStream.use { it.write(payload) }
            }
            // Reading responseCode sends the request; for a GET this is the only send step.
            val status = con.responseCode
            // errorStream can be null on failures without a body; orEmpty then leaves text as "".
            val text = (if (status in 200..299) con.inputStream else con.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // A body that is not a JSON object, including "", gives null instead of throwing.
            val json = runCatching { JSONObject(text) }.getOrNull()
            if (status !in 200..299) {
                // A 401 with {"error":"bad key"} gives "HTTP 401 bad key". With no error field, up
                // to 200 characters of raw text are used; trim drops the trailing space when text
                // is empty.
                val msg = json?.optString("error")?.takeIf { it.isNotBlank() } ?: text.take(200)
                throw CloudException(status, "HTTP $status $msg".trim())
            }
            // An empty or non-JSON 2xx body yields an empty object, so callers' opt getters return
            // defaults.
            return json ?: JSONObject()
        } finally {
            // Runs on success and on thrown errors alike.
            con.disconnect()
        }
    }

    /** Ein Endzustand ist nur 4xx außer Timeout/Konflikt/Frühdaten/Ratenlimit; alles andere ist retrybar. */
    fun isPermanent(error: Throwable): Boolean = causes(error).any { cause ->
        cause is CloudException && cause.status in 400..499 && cause.status !in setOf(408, 409, 425, 429)
    }

    /** Lesbare Cloud-Diagnose über die gesamte Ausnahmekette. */
    fun describe(context: Context, error: Throwable): String {
        // Collected into a list because the chain is scanned several times below.
        val throwables = causes(error).toList()
        // Only the first HTTP error in the chain decides the status checks.
        val http = throwables.filterIsInstance<CloudException>().firstOrNull()
        // Branch order matters: HTTP statuses win over transport causes, so a chain holding a 404
        // and an SSLException maps to err_pair_expired.
        val prefix = when {
            http?.status == 401 -> R.string.err_cloud_key
            http?.status == 429 -> R.string.err_cloud_rate
            http?.status == 410 || http?.status == 404 -> R.string.err_pair_expired
            throwables.any { it is UnknownHostException } -> R.string.err_cloud_host
            throwables.any { it is ConnectException || it is SocketTimeoutException } -> R.string.err_cloud_connect
            throwables.any { it is SSLException } -> R.string.err_ssl
            else -> null
        }
        // Erste nicht-leere Meldung der Kette, sonst der Klassenname.
        val detail = throwables.firstNotNullOfOrNull { it.message?.trim()?.takeIf(String::isNotEmpty) }
            ?: error.javaClass.simpleName
        // A matched hint is followed by a blank line and then the technical detail.
        return if (prefix == null) detail else context.getString(prefix) + "\n\n" + detail
    }

    /** Ursachenkette (höchstens 8 Glieder), bricht bei Selbstverweis ab. */
    private fun causes(error: Throwable): Sequence<Throwable> =
        generateSequence(error) { it.cause?.takeIf { cause -> cause !== it } }.take(8)
}
