package online.talvero.readyapp

data class ActivationResult(val activationToken: String?, val lease: String, val leaseExpiresAt: String)
