package com.dravira.app.data.model

data class NearbyPlace(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double
)
