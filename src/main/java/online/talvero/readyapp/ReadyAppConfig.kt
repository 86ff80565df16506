/*
 * Holds product settings; the default demo limit comes to three hours (10,800,000 ms).
 */
package online.talvero.readyapp

data class ReadyAppConfig(
    val productId: String,
    val purchaseUrl: String,
    val apiBaseUrl: String = "https://licensing.example/api/v1",
    val leasePublicKeyPem: String = "",
    val demoLimitMillis: Long = 3L * 60L * 60L * 1000L
)
