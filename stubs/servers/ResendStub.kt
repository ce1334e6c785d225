// Stand-in for Resend's HTTP API (POST /emails), which can't be reached here: it checks the Bearer
// key and the addresses as Resend does, keeps and prints each accepted mail, and answers its id;
// a repeated Idempotency-Key gets the first id back and sends nothing again.
// Run: mvn -q -Pstubs test-compile exec:java -Dexec.classpathScope=test \
//        -Dexec.mainClass=dev.rico.smsmail.stubs.ResendStubKt -Dexec.args="18025 re_local_stub_key"
package dev.rico.smsmail.stubs

import com.sun.net.httpserver.HttpExchange
import java.util.UUID
import org.json.JSONObject

class ResendStub(private val apiKey: String, port: Int = 0) : StubServer(port) {
    /** Accepted mails, oldest first, each with the id it was answered. */
    val mails: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())
    private val idsByKey = mutableMapOf<String, String>()

    override fun route(exchange: HttpExchange): JSONObject {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/emails") throw fail(404, "Not found")
        if (exchange.bearer() != apiKey) throw fail(401, "API key is invalid")
        val mail = exchange.json()
        val to = mail.optJSONArray("to")
        if (!isAddress(mail.optString("from"))) throw fail(422, "Invalid `from` field.")
        if (to == null || to.length() == 0) throw fail(422, "Missing `to` field.")
        for (i in 0 until to.length()) {
            if (!isAddress(to.optString(i))) throw fail(422, "Invalid `to` field: ${to.optString(i)}")
        }
        synchronized(idsByKey) {
            val key = exchange.requestHeaders.getFirst("Idempotency-Key")
            key?.let { idsByKey[it] }?.let { return JSONObject().put("id", it) }
            val id = UUID.randomUUID().toString()
            key?.let { idsByKey[it] = id }
            mails.add(mail.put("id", id))
            println("resend stub: mail $id from ${mail.optString("from")} to $to: ${mail.optString("subject")}\n${mail.optString("text")}")
            return JSONObject().put("id", id)
        }
    }

    private fun isAddress(text: String) = ADDRESS.matches(text)

    private fun fail(status: Int, message: String) = Reply(status, JSONObject().put("message", message))

    private companion object {
        val ADDRESS = Regex("""[^@\s<>,]+@[^@\s<>,]+\.[^@\s<>,]+""")
    }
}

fun main(args: Array<String>) {
    val stub = ResendStub(args[1], args[0].toInt())
    stub.start()
    println("resend stub: POST ${stub.base}/emails with key ${args[1]}")
    Thread.currentThread().join()
}
