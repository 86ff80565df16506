package com.dravira.app.data.model

data class BusinessRegistration(
    val id: String,
    val name: String,
    val address: String,
    val category: ServiceCategory
)
