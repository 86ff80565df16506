package online.talvero.readyapp

enum class ReadyAppState { DEMO, DEMO_EXPIRED, LICENSED, LICENSE_REVOKED }
