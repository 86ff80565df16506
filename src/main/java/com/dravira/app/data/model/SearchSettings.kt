package com.dravira.app.data.model

/** What the drawer shows and the search uses: radius within 100..50000 m, results within 1..100. */
data class SearchSettings(
    val searchRadiusMeters: Int = 5000,
    val maxResults: Int = 20,
    val selectedCategories: Set<ServiceCategory> = emptySet(),
    val isRussian: Boolean = false,
    val isLocationSharingEnabled: Boolean = false
)
