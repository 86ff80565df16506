package com.dravira.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.dravira.app.data.model.SearchSettings
import com.dravira.app.ui.components.DrawerContent

/** Plays the host: a desktop window with the drawer, its settings held in state, printed on Search Nearby. */
object DrawerExample {
    /** The host's part: holds the settings, writes each change back and hands them on at Search Nearby. */
    @Composable
    fun Host(onSearch: (SearchSettings) -> Unit) {
        var settings by remember { mutableStateOf(SearchSettings()) }
        DrawerContent(
            settings = settings,
            onRadiusChange = { settings = settings.copy(searchRadiusMeters = it) },
            onMaxResultsChange = { settings = settings.copy(maxResults = it) },
            onCategoryToggle = {
                val selected = settings.selectedCategories
                settings = settings.copy(selectedCategories = if (it in selected) selected - it else selected + it)
            },
            onLanguageChange = { settings = settings.copy(isRussian = it) },
            onLocationSharingChange = { settings = settings.copy(isLocationSharingEnabled = it) },
            onSearchClick = { onSearch(settings) }
        )
    }

    @JvmStatic
    fun main(args: Array<String>) = application {
        Window(onCloseRequest = ::exitApplication, title = "Search settings") {
            MaterialTheme { Host { println("Search Nearby: $it") } }
        }
    }
}
