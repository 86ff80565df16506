/*
 * Talks to the licensing service through JSON POSTs. activate sends the license key with this
 * device's installation ID and public key. refresh and deactivate send an activation token and are
 * signed with the device key. Every call goes through post, which sends the body, reads the
 * response or error stream, and turns a non-2xx status into ReadyAppApiException with the server's
 * error code and message. activate and refresh then map the response's data object to an
 * ActivationResult.
 */
package online.talvero.readyapp

import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.SecureRandom
import org.json.JSONObject

class ReadyAppApiClient(private val config: ReadyAppConfig, private val identity: DeviceIdentity) {
    fun activate(licenseKey: String, deviceLabel: String? = null): ActivationResult {
        val body = JSONObject()
            .put("license_key", licenseKey.trim())
            .put("product", config.productId)
            .put("installation_id", identity.installationId)
            .put("device_public_key", identity.publicKeyPem)
            .put("device_label", deviceLabel)
            .toString()
        // Sent unsigned; the device public key travels in the body instead.
        return parseActivation(post("/licenses/activate", body, signed = false))
    }

    fun deactivate(activationToken: String) {
        val body = JSONObject()
            .put("activation_token", activationToken)
            .put("product", config.productId)
            .put("installation_id", identity.installationId)
            .toString()
        post("/licenses/deactivate", body, signed = true)
    }

    fun refresh(activationToken: String): ActivationResult {
        val body = JSONObject()
            .put("activation_token", activationToken)
            .put("product", config.productId)
            .put("installation_id", identity.installationId)
            .toString()
        return parseActivation(post("/licenses/refresh", body, signed = true))
    }

    private fun parseActivation(root: JSONObject): ActivationResult {
        val data = root.getJSONObject("data")
        return ActivationResult(
            activationToken = data.optString("activation_token").ifBlank { null },
            lease = data.getString("lease"),
            leaseExpiresAt = data.getString("lease_expires_at")
        )
    }

    private fun post(path: String, body: String, signed: Boolean): JSONObject {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val connection = URL(config.apiBaseUrl.trimEnd(*charArrayOf()) + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 15_000
        connection.readTimeout = 20_000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        if (signed) {
            // Signed string: method, URL path, timestamp, nonce and SHA-256 of the body, one per line.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // 24 random bytes become a 48-character lowercase hex nonce.
            val nonce = ByteArray(24).also(SecureRandom()::nextBytes).toHex()
            // Only the URL path is signed: with the default base URL and /licenses/refresh this is
            // /api/v1/licenses/refresh. It is followed by the timestamp in seconds, the nonce and
            // the hex body hash.
            val canonical = listOf("POST", URL(config.apiBaseUrl.trimEnd(*charArrayOf()) + path).path, timestamp, nonce, sha256(bytes))
                .joinToString("\n")
            connection.setRequestProperty("X-MN-Timestamp", timestamp)
            connection.setRequestProperty("X-MN-Nonce", nonce)
            // Headers are set before the body is written below, because opening the output stream
            // connects and header changes after that are rejected.
            connection.setRequestProperty("X-MN-Signature", identity.signBase64Url(canonical.toByteArray(Charsets.UTF_8)))
        }
        connection.outputStream.use { it.write(bytes) }
        val status = connection.responseCode
        // Error bodies are parsed as JSON too, so a non-JSON error response throws JSONException
        // rather than ReadyAppApiException.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val root = JSONObject(BufferedReader(stream.reader(Charsets.UTF_8)).use { it.readText() })
        if (status !in 200..299) throw ReadyAppApiException(root.optString("error", "REQUEST_FAILED"), root.optString("message", "Request failed"), status)
        return root
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
