// Stand-in for Android's keystore, a device service that Robolectric lacks: a java.security.Provider
// named AndroidKeyStore that keeps its keys in memory and makes them with the JDK's own crypto.
// The code that plays the device (tests, the example) calls install() first and uninstall() after.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.PublicKey
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "In-memory keystore over the JDK's crypto") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.EC", PairGenerator::class.java.name)
        put("KeyGenerator.HmacSHA256", HmacGenerator::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    companion object {
        val entries = ConcurrentHashMap<String, KeyStore.Entry>()

        fun install() {
            Security.addProvider(AndroidKeyStoreStub())
        }

        /** Security's providers are JVM-wide and outlive a test: remove this one and forget its keys. */
        fun uninstall() {
            Security.removeProvider("AndroidKeyStore")
            entries.clear()
        }
    }

    /** A certificate that only carries the public key, as a PrivateKeyEntry needs one. */
    class KeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) {}
        override fun verify(key: PublicKey, sigProvider: String?) {}
        override fun toString() = "KeyCertificate(${key.algorithm})"
        override fun getPublicKey() = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? = entries[alias]
        override fun engineGetKey(alias: String, password: CharArray?): Key? = when (val entry = entries[alias]) {
            is KeyStore.SecretKeyEntry -> entry.secretKey
            is KeyStore.PrivateKeyEntry -> entry.privateKey
            else -> null
        }
        override fun engineGetCertificate(alias: String): Certificate? = (entries[alias] as? KeyStore.PrivateKeyEntry)?.certificate
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = engineGetCertificate(alias)?.let { arrayOf(it) }
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys)
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class PairGenerator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("give a KeyGenParameterSpec")
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(spec.algorithmParameterSpec) }
            .generateKeyPair().also { entries[spec.keystoreAlias] = KeyStore.PrivateKeyEntry(it.private, arrayOf(KeyCertificate(it.public))) }
    }

    open class SecretGenerator(private val algorithm: String) : KeyGeneratorSpi() {
        private lateinit var alias: String
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("give a KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("give a KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
        override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance(algorithm).generateKey().also { entries[alias] = KeyStore.SecretKeyEntry(it) }
    }

    class HmacGenerator : SecretGenerator("HmacSHA256")
    class AesGenerator : SecretGenerator("AES")
}
