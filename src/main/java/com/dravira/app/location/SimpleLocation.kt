package com.dravira.app.location

data class SimpleLocation(val latitude: Double, val longitude: Double)
