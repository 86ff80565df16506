/*
 * Holds one immutable snapshot of search progress, whose defaults all describe an idle search with
 * nothing started.
 */
package com.dravira.app.ui.screens.main

import com.dravira.app.location.SimpleLocation

data class SearchProgressState(
    val stage: SearchStage = SearchStage.IDLE,
    val progress: Float = 0f,
    val title: String = "",
    val details: String = "",
    val etaSeconds: Int? = null,
    val visibleCoordinates: SimpleLocation? = null,
    val categories: List<SearchCategoryProgress> = emptyList(),
    val startedAtMillis: Long? = null
) {
    companion object {
        /**
         * Same as the no-argument constructor.
         */
        fun idle() = SearchProgressState()
    }
}
