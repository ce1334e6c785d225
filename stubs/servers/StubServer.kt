// Shared part of the stand-in servers in stubs/ (the Resend API and the cloud inbox server, neither
// reachable here): a JDK HTTP server on 127.0.0.1 that routes requests and answers JSON.
package dev.rico.smsmail.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

abstract class StubServer(port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The server's base address, without a trailing slash. */
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    /** Thrown by a route to answer an error status with a JSON body. */
    class Reply(val status: Int, val body: JSONObject) : Exception()

    /** Answers [exchange]: the JSON it returns with 200, or a [Reply]'s status and body. */
    protected abstract fun route(exchange: HttpExchange): JSONObject

    fun start() {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                200 to route(exchange)
            } catch (reply: Reply) {
                reply.status to reply.body
            }
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    protected fun HttpExchange.json(): JSONObject =
        JSONObject(requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })

    protected fun HttpExchange.bearer(): String? =
        requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
}
