// Stand-in for the licence server at ReadyAppConfig.apiBaseUrl, which can't be had here: an HTTP
// server on 127.0.0.1 that reads each POST under <base>/licenses/ and always refuses it, with the
// JSON error and message that ReadyAppApiClient reads. It knows no licence key and no activation.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.json.JSONObject

/**
 * Checks each request in a fixed order (method, JSON body, product and installation_id, then the
 * fields of the endpoint) and answers with the first check that fails. A well-formed activate
 * still gets 403, and a well-formed refresh or deactivate gets 401. Signed endpoints only check
 * that the three X-MN headers are present and never check the signature itself.
 */
class LicenseServerStub(port: Int = 0, private val basePath: String = "/api/v1") : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$basePath"

    init {
        server.createContext("$basePath/licenses/") { exchange ->
            val (status, error, message) = answer(exchange)
            val body = JSONObject().put("error", error).put("message", message).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange): Triple<Int, String, String> {
        if (exchange.requestMethod != "POST") return Triple(405, "METHOD_NOT_ALLOWED", "Only POST is served.")
        val body = runCatching { JSONObject(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
            ?: return Triple(400, "INVALID_REQUEST", "The body is not a JSON object.")
        if (body.optString("product").isBlank() || body.optString("installation_id").isBlank()) {
            return Triple(400, "INVALID_REQUEST", "product and installation_id are required.")
        }
        return when (exchange.requestURI.path.removePrefix("$basePath/licenses/")) {
            "activate" -> when {
                body.optString("license_key").isBlank() -> Triple(400, "INVALID_REQUEST", "license_key is required.")
                !isEcPublicKeyPem(body.optString("device_public_key")) -> Triple(400, "INVALID_DEVICE_KEY", "device_public_key is not a PEM EC public key.")
                else -> Triple(403, "LICENSE_NOT_FOUND", "The license key is not known.")
            }
            "refresh", "deactivate" -> when {
                listOf("X-MN-Timestamp", "X-MN-Nonce", "X-MN-Signature").any { exchange.requestHeaders.getFirst(it).isNullOrBlank() } ->
                    Triple(401, "SIGNATURE_REQUIRED", "The request is not signed.")
                body.optString("activation_token").isBlank() -> Triple(400, "INVALID_REQUEST", "activation_token is required.")
                else -> Triple(401, "ACTIVATION_INVALID", "The activation is not known.")
            }
            else -> Triple(404, "NOT_FOUND", "No such endpoint.")
        }
    }

    private fun isEcPublicKeyPem(pem: String): Boolean = runCatching {
        val text = pem.trim()
        require(text.startsWith("-----BEGIN PUBLIC KEY-----") && text.endsWith("-----END PUBLIC KEY-----"))
        val der = Base64.getMimeDecoder().decode(text.removePrefix("-----BEGIN PUBLIC KEY-----").removeSuffix("-----END PUBLIC KEY-----"))
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(der))
    }.isSuccess

    override fun close() = server.stop(0)
}
