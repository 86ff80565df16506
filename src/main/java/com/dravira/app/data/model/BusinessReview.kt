package com.dravira.app.data.model

data class BusinessReview(
    val id: String,
    val placeId: String,
    val authorName: String,
    val rating: Int,
    val text: String
)
