package com.dravira.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dravira.app.data.model.SearchSettings
import com.dravira.app.data.model.ServiceCategory
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class DrawerContentTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun drawerReportsEachChangeAndShowsIt() {
        var settings by mutableStateOf(SearchSettings())
        var searches = 0
        rule.setContent {
            MaterialTheme {
                DrawerContent(
                    settings = settings,
                    onRadiusChange = { settings = settings.copy(searchRadiusMeters = it) },
                    onMaxResultsChange = { settings = settings.copy(maxResults = it) },
                    onCategoryToggle = { settings = settings.copy(selectedCategories = settings.selectedCategories.toggled(it)) },
                    onLanguageChange = { settings = settings.copy(isRussian = it) },
                    onLocationSharingChange = { settings = settings.copy(isLocationSharingEnabled = it) },
                    onSearchClick = { searches++ }
                )
            }
        }
        rule.onNodeWithText("Search Settings").assertExists()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNodeWithText("Настройки поиска").assertExists()

        rule.onAllNodes(isToggleable())[1].performClick().assertIsOn()
        rule.onNodeWithText(ServiceCategory.PHARMACY.labelRu).performScrollTo().performClick().assertIsSelected()
        rule.onNodeWithText("Найти рядом").performScrollTo().performClick()
        assertEquals(SearchSettings(isRussian = true, isLocationSharingEnabled = true, selectedCategories = setOf(ServiceCategory.PHARMACY)), settings)
        assertEquals(1, searches)
    }

    private fun <T> Set<T>.toggled(item: T) = if (item in this) this - item else this + item
}
