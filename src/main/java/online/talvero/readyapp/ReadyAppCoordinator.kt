/*
 * Runs license activation, refresh, deactivation and restoring at startup by combining server
 * calls, lease signature checks, stored activation sessions and the demo gate. Each successful
 * server path verifies the returned lease before anything is saved, then saves the session, marks
 * the gate licensed and returns the gate's snapshot. Certain server rejections clear the session
 * and revoke the gate.
 */
package online.talvero.readyapp

import android.content.Context

/** High-level facade for host applications. */
class ReadyAppCoordinator(context: Context, val config: ReadyAppConfig) {
    val gate = ReadyAppGate(context, config)
    private val identity = DeviceIdentity(context, config.productId)
    private val api = ReadyAppApiClient(config, identity)
    private val sessions = SecureActivationStore(context, config.productId)
    private val leases = ReadyAppLeaseVerifier(config)

    fun activate(licenseKey: String, deviceLabel: String? = null): ReadyAppSnapshot {
        val result = api.activate(licenseKey, deviceLabel)
        // Without a token nothing is saved and the gate state is left as it was.
        val token = result.activationToken ?: throw ReadyAppApiException(
            "ACTIVATION_TOKEN_MISSING", "The server did not return an activation token.", 502
        )
        // The lease is checked before saving, so a lease that fails verification never reaches
        // storage and never marks the gate licensed.
        if (!leases.verify(result.lease)) {
            throw ReadyAppApiException("LEASE_INVALID", "The signed license lease is invalid.", 502)
        }
        sessions.save(ActivationSession(token, result.lease, result.leaseExpiresAt))
        gate.markLicensed()
        return gate.snapshot()
    }

    fun deactivate() {
        // The server call runs before the local clear, so the stored token is still available to
        // send. With no session, only the local clear and revoke happen.
        sessions.load()?.let { api.deactivate(it.activationToken) }
        sessions.clear()
        gate.markRevoked()
    }

    fun refresh(): ReadyAppSnapshot {
        // With no stored session there is no network call, and the current gate snapshot is
        // returned.
        val session = sessions.load() ?: return gate.snapshot()
        try {
            val refreshed = api.refresh(session.activationToken)
            if (!leases.verify(refreshed.lease)) {
                throw ReadyAppApiException("LEASE_INVALID", "The signed license lease is invalid.", 502)
            }
            // copy keeps the original activation token and replaces only the lease and its expiry.
            sessions.save(session.copy(lease = refreshed.lease, leaseExpiresAt = refreshed.leaseExpiresAt))
            gate.markLicensed()
            return gate.snapshot()
        } catch (error: ReadyAppApiException) {
            // Only these codes clear the session and revoke. Any other error, including
            // LEASE_INVALID thrown above, is rethrown with the stored session and gate state
            // untouched.
            if (error.code in setOf("LICENSE_REVOKED", "LICENSE_EXPIRED", "INVALID_GENERATION", "DEVICE_REMOVED", "ACTIVATION_INVALID")) {
                sessions.clear(); gate.markRevoked()
            }
            throw error
        }
    }

    fun restoreLocalState(): ReadyAppSnapshot {
        val session = sessions.load()
        // Verification uses the current clock, so a stored lease whose exp has passed fails here.
        // A gate recorded as LICENSED is then cleared and revoked, while demo states stay as they
        // are.
        if (session != null && leases.verify(session.lease)) gate.markLicensed()
        else if (gate.snapshot().state == ReadyAppState.LICENSED) {
            sessions.clear(); gate.markRevoked()
        }
        return gate.snapshot()
    }
}
