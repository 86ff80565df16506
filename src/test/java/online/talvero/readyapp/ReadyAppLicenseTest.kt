package online.talvero.readyapp

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStub
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class ReadyAppLicenseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = LicenseServerStub()
    private val config = ReadyAppConfig("demo.product", "https://shop.example/buy", apiBaseUrl = server.baseUrl)
    private val session = ActivationSession("token-1", "payload.signature", "2030-01-01T00:00:00Z")
    private val sessions get() = SecureActivationStore(app, config.productId)

    @Before fun device() = AndroidKeyStoreStub.install()
    @After fun cleanUp() { AndroidKeyStoreStub.uninstall(); server.close() }

    @Test
    fun activationIsRefusedAndNothingIsStored() {
        val coordinator = ReadyAppRuntime.install(app, config)
        val error = assertThrows(ReadyAppApiException::class.java) { coordinator.activate("MADE-UP-KEY") }
        // 403, not the 400 that a device key the server can't parse would get.
        assertEquals("LICENSE_NOT_FOUND" to 403, error.code to error.status)
        assertNull(sessions.load())
        assertEquals(ReadyAppState.DEMO, coordinator.gate.snapshot().state)
    }

    @Test
    fun deviceSignatureVerifiesAgainstTheKeyItSends() {
        val identity = DeviceIdentity(app, config.productId)
        val pem = identity.publicKeyPem
        assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----\n"))
        val der = Base64.getMimeDecoder().decode(pem.removePrefix("-----BEGIN PUBLIC KEY-----").removeSuffix("-----END PUBLIC KEY-----"))
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(der))
        val signature = Base64.getUrlDecoder().decode(identity.signBase64Url("canonical".toByteArray()))
        assertTrue(Signature.getInstance("SHA256withECDSA").apply { initVerify(key); update("canonical".toByteArray()) }.verify(signature))
    }

    @Test
    fun refreshAndDeactivateAgainstTheServer() {
        val unreachable = LicenseServerStub().let { gone -> gone.baseUrl.also { gone.close() } }
        sessions.save(session)
        assertThrows(java.io.IOException::class.java) { ReadyAppRuntime.install(app, config.copy(apiBaseUrl = unreachable)).refresh() }
        assertEquals(session, sessions.load())

        val coordinator = ReadyAppRuntime.install(app, config)
        assertThrows(ReadyAppApiException::class.java) { coordinator.deactivate() }
        assertEquals(session, sessions.load())
        val error = assertThrows(ReadyAppApiException::class.java) { coordinator.refresh() }
        assertEquals("ACTIVATION_INVALID" to 401, error.code to error.status)
        assertNull(sessions.load())
        assertEquals(ReadyAppState.LICENSE_REVOKED, coordinator.gate.snapshot().state)
    }

    @Test
    fun restoreKeepsTheDemoAndItsSessionWhenTheLeaseFails() {
        sessions.save(session)
        val snapshot = ReadyAppRuntime.install(app, config).restoreLocalState()
        assertEquals(ReadyAppState.DEMO, snapshot.state)
        assertEquals(session, sessions.load())
    }

    @Test
    fun leaseVerifierRules() {
        val now = 1_800_000_000L
        val generator = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
        val keys = generator.generateKeyPair()
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getEncoder().encodeToString(keys.public.encoded) + "\n-----END PUBLIC KEY-----"
        val verifier = ReadyAppLeaseVerifier(config.copy(leasePublicKeyPem = pem))
        fun lease(product: String = "demo.product", status: String = "ACTIVE", iat: Long = now, exp: Long = now + 60, key: PrivateKey = keys.private): String {
            val claims = """{"claims":{"product":"$product","status":"$status","iat":$iat,"exp":$exp}}"""
            val payload = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray())
            val signature = Signature.getInstance("SHA256withECDSA").apply { initSign(key); update(payload.toByteArray()) }.sign()
            return payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature)
        }
        assertTrue(verifier.verify(lease(), now))
        assertTrue(verifier.verify(lease(iat = now + 300), now))
        assertFalse(verifier.verify(lease(key = generator.generateKeyPair().private), now))
        assertFalse(verifier.verify(lease(product = "other.product"), now))
        assertFalse(verifier.verify(lease(status = "REVOKED"), now))
        assertFalse(verifier.verify(lease(iat = now + 301), now))
        assertFalse(verifier.verify(lease(exp = now), now))
        assertFalse(verifier.verify("not-a-lease", now))
        assertFalse(verifier.verify(lease() + ".extra", now))
        assertFalse(ReadyAppLeaseVerifier(config).verify(lease(), now))
    }
}
