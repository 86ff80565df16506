package com.dravira.app.ui.screens.main

import com.dravira.app.data.model.ServiceCategory

data class SearchCategoryProgress(val category: ServiceCategory, val found: Int = 0, val isDone: Boolean = false)
