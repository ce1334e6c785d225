// Stand-in for the cloud inbox server, which can't be reached here: the v1 API that CloudSender
// calls (ping, pairing info, claim for bind or web login, SMS), kept in memory. It hands out
// pairing codes and key links as the server's web pages would.
// Run: mvn -q -Pstubs test-compile exec:java -Dexec.classpathScope=test \
//        -Dexec.mainClass=dev.rico.smsmail.stubs.CloudStubKt -Dexec.args="18030"
package dev.rico.smsmail.stubs

import com.sun.net.httpserver.HttpExchange
import java.security.SecureRandom
import org.json.JSONObject

class CloudStub(port: Int = 0) : StubServer(port) {
    private class Account(val name: String, var channels: Int)
    private class Device(val name: String, val account: Account)
    private class Pairing(val mode: String, val account: Account, var used: Boolean = false)

    private val accounts = mutableMapOf<String, Account>()
    private val devices = mutableMapOf<String, Device>()
    private val pairings = mutableMapOf<String, Pairing>()
    private val messageIds = mutableSetOf<String>()

    /** Stored SMS, oldest first, each with the account it went to. */
    val messages = mutableListOf<JSONObject>()

    /** Web logins that a device approved, as "account token". */
    val approvedLogins = mutableListOf<String>()

    /** Sets how many channels [account] delivers to; the account is made if new. */
    @Synchronized
    fun setChannels(account: String, channels: Int) {
        accounts.getOrPut(account) { Account(account, channels) }.channels = channels
    }

    /** A one-time code binding a new phone to [account]: its app link and its web setup-page link. */
    fun bindLinks(account: String) = pairingLinks("bind", account)

    /** A one-time code for a web login to [account] that a bound phone approves. */
    fun loginLinks(account: String) = pairingLinks("login", account)

    /** A key link for a new device of [account], as the account page shows it. */
    @Synchronized
    fun keyLink(account: String, deviceName: String): String {
        val key = random(32)
        devices[key] = Device(deviceName, account(account))
        return "smsforward://pair?server=$base&key=$key"
    }

    @Synchronized
    private fun pairingLinks(mode: String, account: String): List<String> {
        val token = random(16)
        pairings[token] = Pairing(mode, account(account))
        return listOf("smsforward://pair?server=$base&token=$token", "$base/pair/$token")
    }

    private fun account(name: String) = accounts.getOrPut(name) { Account(name, 1) }

    @Synchronized
    override fun route(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.path.removePrefix("/api/v1/").split("/")
        val post = exchange.requestMethod == "POST"
        return when {
            path == listOf("ping") && !post -> device(exchange).let {
                JSONObject().put("device", it.name).put("account", it.account.name).put("channels", it.account.channels)
            }
            path.size == 2 && path[0] == "pair" && !post -> pairing(path[1]).let {
                JSONObject().put("mode", it.mode).put("account", it.account.name)
            }
            path.size == 3 && path[0] == "pair" && path[2] == "claim" && post -> claim(exchange, path[1])
            path == listOf("sms") && post -> sms(exchange)
            else -> throw fail(404, "not found")
        }
    }

    private fun claim(exchange: HttpExchange, token: String): JSONObject {
        val pairing = pairing(token)
        val body = exchange.json()
        val action = body.optString("action")
        if (action != pairing.mode) throw fail(400, "this code is for ${pairing.mode}")
        if (action == "login") {
            val device = device(exchange)
            if (device.account !== pairing.account) throw fail(403, "device belongs to another account")
            pairing.used = true
            approvedLogins.add("${pairing.account.name} $token")
            return JSONObject().put("account", pairing.account.name)
        }
        val key = random(32)
        val device = Device(body.optString("name").ifBlank { "phone" }, pairing.account)
        devices[key] = device
        pairing.used = true
        println("cloud stub: bound device '${device.name}' to ${device.account.name}")
        return JSONObject().put("key", key).put("account", device.account.name)
            .put("device", device.name).put("channels", device.account.channels)
    }

    private fun sms(exchange: HttpExchange): JSONObject {
        val device = device(exchange)
        val sms = exchange.json()
        val id = sms.optString("id").ifEmpty { exchange.requestHeaders.getFirst("Idempotency-Key").orEmpty() }
        if (id.isEmpty() || messageIds.add(id)) {
            messages.add(sms.put("account", device.account.name))
            println("cloud stub: SMS for ${device.account.name} from ${sms.optString("from")}: ${sms.optString("text")}")
        }
        return JSONObject().put("queued", device.account.channels)
    }

    private fun device(exchange: HttpExchange): Device =
        exchange.bearer()?.let { devices[it] } ?: throw fail(401, "bad key")

    private fun pairing(token: String): Pairing {
        val pairing = pairings[token] ?: throw fail(404, "unknown pairing code")
        if (pairing.used) throw fail(410, "pairing code already used")
        return pairing
    }

    private fun fail(status: Int, error: String) = Reply(status, JSONObject().put("error", error))

    private fun random(length: Int): String {
        val chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        val random = SecureRandom()
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }
}

fun main(args: Array<String>) {
    val stub = CloudStub(args[0].toInt())
    stub.start()
    stub.setChannels("demo@smsmail.test", 1)
    println("cloud stub: ${stub.base}")
    println("bind demo@smsmail.test:  ${stub.bindLinks("demo@smsmail.test").joinToString("  or  ")}")
    println("web login:               ${stub.loginLinks("demo@smsmail.test").joinToString("  or  ")}")
    println("key link:                ${stub.keyLink("demo@smsmail.test", "phone")}")
    Thread.currentThread().join()
}
