// Stand-in for the GUARDEN ACCESS web portal (the real one can't be had here): a small HTTPS server on
// 127.0.0.1:443 for the routes the app calls, with the accounts it is started with ("email:password,...").
// It keeps real sessions (a cookie set at login), checks and keeps guest passes, and draws real QR codes.
package stubs

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

private val sessions = ConcurrentHashMap<String, String>()
private val guestPasses = ConcurrentHashMap<String, Map<*, *>>()

fun main(args: Array<String>) {
    val accounts = args[1].split(",").associate { it.substringBefore(":") to it.substringAfter(":") }
    val keyStore = KeyStore.getInstance("PKCS12").apply { File(args[0]).inputStream().use { load(it, "portal".toCharArray()) } }
    val keys = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, "portal".toCharArray()) }
    val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
    server.httpsConfigurator = HttpsConfigurator(ssl)
    server.createContext("/") { exchange ->
        try {
            handle(exchange, accounts)
        } finally {
            exchange.close()
        }
    }
    server.start()
    println("portal stand-in on https://127.0.0.1:443 for ${accounts.keys}")
}

private fun handle(exchange: HttpExchange, accounts: Map<String, String>) {
    val path = exchange.requestURI.path
    val session = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
        .map { it.trim() }.firstOrNull { it.startsWith("session=") }?.substringAfter("=")
    val email = session?.let { sessions[it] }
    val body = exchange.requestBody.bufferedReader().readText()
    val request = if (body.isBlank()) emptyMap<String, Any>() else Gson().fromJson(body, Map::class.java)
    when {
        path == "/auth/login" -> {
            val user = request["email"] as String?
            if (user == null || accounts[user] != request["passwd"]) {
                return reply(exchange, 401, mapOf("alert" to "The email or the password is not correct."))
            }
            val id = UUID.randomUUID().toString()
            sessions[id] = user
            exchange.responseHeaders.add("Set-Cookie", "session=$id; Path=/; HttpOnly")
            reply(exchange, 200, mapOf("errcode" to 0,
                "data" to mapOf("jwt_token" to UUID.randomUUID().toString(), "uid" to accounts.keys.indexOf(user).toString())))
        }
        path == "/" -> send(exchange, 200, "text/html", "<html><body>GUARDEN ACCESS</body></html>".toByteArray())
        path.startsWith("/image/qrcode/") && path != "/image/qrcode/email" -> send(exchange, 200, "image/png", qrCode(path.substringAfterLast("/")))
        email == null -> reply(exchange, 401, mapOf("alert" to "Please log in first."))
        path == "/auth/logout" -> {
            sessions.remove(session)
            reply(exchange, 200, mapOf("errcode" to 0))
        }
        path == "/image/qrcode/email" -> send(exchange, 200, "image/png", qrCode(email))
        path == "/guest" -> {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val start = format.parse(request["start_date"] as String)
            val end = format.parse(request["end_date"] as String)
            if (!end.after(start)) {
                return reply(exchange, 400, mapOf("alert" to "The end of the guest pass must come after its start."))
            }
            guestPasses[request["qrcode"] as String] = request + ("host" to email)
            reply(exchange, 200, emptyList<Any>())
        }
        else -> reply(exchange, 404, mapOf("alert" to "Not found: $path"))
    }
}

private fun qrCode(text: String): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
        image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private fun reply(exchange: HttpExchange, status: Int, json: Any) =
    send(exchange, status, "application/json", Gson().toJson(json).toByteArray())

private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}
