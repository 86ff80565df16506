package com.dravira.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dravira.app.DrawerExample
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
        val searches = mutableListOf<SearchSettings>()
        rule.setContent { MaterialTheme { DrawerExample.Host { searches += it } } }
        rule.onNodeWithText("Search Settings").assertExists()
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNodeWithText("Настройки поиска").assertExists()

        rule.onAllNodes(isToggleable())[1].performClick().assertIsOn()
        rule.onNodeWithText(ServiceCategory.PHARMACY.labelRu).performScrollTo().performClick().assertIsSelected()
        rule.onNodeWithText("Найти рядом").performScrollTo().performClick()
        assertEquals(listOf(SearchSettings(isRussian = true, isLocationSharingEnabled = true, selectedCategories = setOf(ServiceCategory.PHARMACY))), searches)
    }
}
