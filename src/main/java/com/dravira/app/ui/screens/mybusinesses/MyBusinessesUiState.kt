/*
 * Holds one immutable snapshot of the businesses screen: loading flags, the user's registrations
 * and favorites, messages, account flags and review dialog data.
 */
package com.dravira.app.ui.screens.mybusinesses

import com.dravira.app.data.model.BusinessRegistration
import com.dravira.app.data.model.BusinessReview
import com.dravira.app.data.model.NearbyPlace

/**
 * Defaults give a signed-out, non-admin user with empty lists, no messages and no dialog place
 * set.
 */
data class MyBusinessesUiState(
    val isLoading: Boolean = false,
    val businesses: List<BusinessRegistration> = emptyList(),
    val favorites: List<NearbyPlace> = emptyList(),
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val userName: String = "",
    val isAdmin: Boolean = false,
    val isLoggedIn: Boolean = false,
    val reviewDialogPlace: NearbyPlace? = null,
    val reviewsDialogPlace: NearbyPlace? = null,
    val placeReviews: List<BusinessReview> = emptyList(),
    val isSubmittingReview: Boolean = false,
    val isLoadingReviews: Boolean = false
)
