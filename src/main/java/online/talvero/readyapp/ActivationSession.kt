package online.talvero.readyapp

data class ActivationSession(val activationToken: String, val lease: String, val leaseExpiresAt: String)
