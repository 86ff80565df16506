/*
 * Gives this install a stable identity per product: a random installation ID kept in private
 * shared preferences and an EC P-256 key pair in the Android Keystore, both named from the product
 * ID's hash code. The key pair is created on first use and reused afterwards, so publicKeyPem and
 * signBase64Url always work on the same keystore alias.
 */
package online.talvero.readyapp

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.UUID

class DeviceIdentity(context: Context, productId: String) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("mn_device_${productId.hashCode()}", Context.MODE_PRIVATE)
    private val alias = productId.hashCode().toString()
    /**
     * Read on construction; a missing ID is generated once and written synchronously with commit,
     * so later instances get the same value.
     */
    val installationId: String = prefs.getString("installation_id", null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("installation_id", it).commit()
    }

    private fun keyPair(): KeyStore.PrivateKeyEntry {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (store.getEntry(alias, null) as? KeyStore.PrivateKeyEntry)?.let { return it }
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        generator.initialize(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1")).setDigests(KeyProperties.DIGEST_SHA256).build())
        generator.generateKeyPair()
        // The entry is read back after generation because publicKeyPem takes the public key from
        // its certificate.
        return store.getEntry(alias, null) as KeyStore.PrivateKeyEntry
    }

    val publicKeyPem: String get() {
        val encoded = Base64.encodeToString(keyPair().certificate.publicKey.encoded, Base64.NO_WRAP)
        return "-----BEGIN PUBLIC KEY-----\n" + encoded.chunked(64).joinToString("\n") + "\n-----END PUBLIC KEY-----"
    }

    fun signBase64Url(value: ByteArray): String {
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign(keyPair().privateKey)
            update(value)
        }.sign()
        return Base64.encodeToString(signature, Base64.URL_SAFE or Base64.NO_WRAP).trimEnd(*charArrayOf())
    }
}
