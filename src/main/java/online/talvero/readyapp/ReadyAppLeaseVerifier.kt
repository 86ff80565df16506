/*
 * Checks a signed lease offline. The token is a URL-safe Base64 payload and signature joined by a
 * dot. It is verified with SHA256withECDSA against the configured PEM public key, and then its
 * claims are checked.
 */
package online.talvero.readyapp

import android.util.Base64

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

import org.json.JSONObject

class ReadyAppLeaseVerifier(private val config: ReadyAppConfig) {
    private fun decode(value: String): ByteArray = Base64.decode(value, Base64.URL_SAFE or Base64.NO_WRAP)

    /**
     * Any failure, such as a bad format, key parsing, a signature mismatch or a missing claim,
     * becomes false.
     */
    fun verify(token: String, nowEpochSeconds: Long = System.currentTimeMillis() / 1000): Boolean = runCatching {
        val parts = token.split('.')
        // Exactly one dot is required.
        require(parts.size == 2)
        val payload = decode(parts[0]); val signature = decode(parts[1])
        val publicKeyPem = config.leasePublicKeyPem.replace("-----BEGIN PUBLIC KEY-----","").replace("-----END PUBLIC KEY-----","")
        // A key that is blank after the PEM armor and whitespace are removed is rejected.
        val publicKey = publicKeyPem.replace(Regex("\\s"), "").takeIf { it.isNotBlank() } ?: throw IllegalArgumentException()
        val key: PublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        // The signature covers the still-encoded payload segment text, not the decoded JSON.
        val sig = Signature.getInstance("SHA256withECDSA").apply { initVerify(key); update(parts[0].toByteArray()) }
        require(sig.verify(signature))
        val claims = JSONObject(String(payload, Charsets.UTF_8)).getJSONObject("claims")
        // Example: with now 1000, an iat of 1300 passes and 1301 fails. exp must be at least 1001.
        claims.getString("product") == config.productId &&
            claims.getString("status") == "ACTIVE" &&
            claims.getLong("iat") <= nowEpochSeconds + 300 &&
            claims.getLong("exp") > nowEpochSeconds
    }.getOrDefault(false)
}
