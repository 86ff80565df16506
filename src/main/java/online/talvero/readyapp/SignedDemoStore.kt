package online.talvero.readyapp

import android.content.Context
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey

data class DemoRecord(val state: ReadyAppState, val usedMillis: Long, val bootCount: Int)

/** Keeps the demo record in private prefs, signed with an HMAC key that stays in the Android keystore. */
class SignedDemoStore(context: Context, productId: String) {
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("mn_demo_${productId.hashCode()}", Context.MODE_PRIVATE)
    private val alias = "mn_demo_" + productId.hashCode()

    fun load(): DemoRecord {
        val text = prefs.getString("record", null) ?: return DemoRecord(ReadyAppState.DEMO, 0L, currentBootCount())
        // A record whose signature doesn't verify counts as used up, so editing the file never resets the demo.
        return runCatching {
            require(sign(text) == prefs.getString("signature", null))
            val (state, used, boot) = text.split('|')
            DemoRecord(ReadyAppState.valueOf(state), used.toLong(), boot.toInt())
        }.getOrElse { DemoRecord(ReadyAppState.DEMO_EXPIRED, 0L, currentBootCount()) }
    }

    fun save(record: DemoRecord) {
        val text = "${record.state}|${record.usedMillis}|${record.bootCount}"
        prefs.edit().putString("record", text).putString("signature", sign(text)).commit()
    }

    fun currentBootCount(): Int = Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(keystoreKey(alias, KeyProperties.KEY_ALGORITHM_HMAC_SHA256, KeyProperties.PURPOSE_SIGN)) }
        return Base64.encodeToString(mac.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}

/** The secret key under [alias] in the Android keystore, made there on first use. */
internal fun keystoreKey(alias: String, algorithm: String, purposes: Int, spec: KeyGenParameterSpec.Builder.() -> Unit = {}): SecretKey {
    val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    (store.getKey(alias, null) as? SecretKey)?.let { return it }
    return KeyGenerator.getInstance(algorithm, "AndroidKeyStore").apply {
        init(KeyGenParameterSpec.Builder(alias, purposes).apply(spec).build())
    }.generateKey()
}
