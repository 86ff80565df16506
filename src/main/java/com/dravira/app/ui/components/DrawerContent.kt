/*
 * Draws the search-settings side drawer from a single SearchSettings snapshot and holds no state
 * of its own apart from its scroll position. Each switch, slider and chip shows a value read from
 * settings and passes any change to its matching callback. A control moves only after the caller
 * updates settings and this composable recomposes. Each label is chosen between an English and a
 * Russian literal by settings.isRussian, and the sections are stacked top to bottom in one
 * scrollable column that ends with the search button.
 */
package com.dravira.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravira.app.data.model.SearchSettings
import com.dravira.app.data.model.ServiceCategory

// =============================================================================
// The side drawer with all search/filter settings.
//
// What's in the drawer:
// 1. Language switcher (EN/RU) — toggles all labels
// 2. Location sharing switch
// 3. Search radius slider — from 100m to 50km
// 4. Max results slider — how many businesses to return
// 5. Service category chips — toggle categories on/off
// 6. "Search Nearby" button
// =============================================================================

@Composable
fun DrawerContent(
    settings: SearchSettings,
    onRadiusChange: (Int) -> Unit,
    onMaxResultsChange: (Int) -> Unit,
    onCategoryToggle: (ServiceCategory) -> Unit,
    onLanguageChange: (Boolean) -> Unit,
    onLocationSharingChange: (Boolean) -> Unit,
    onSearchClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once per composition. Flipping the language switch only calls onLanguageChange, so the
    // labels switch only when the caller passes settings with the new flag.
    val isRu = settings.isRussian
    val colors = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography

    // Modifier order matters here. The background is applied before the padding, so the surface
    // colour fills the padded 320dp strip. Because padding comes before verticalScroll, the 24dp
    // inset stays outside the scroll region while the content scrolls inside it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(320.dp)
            .background(colors.surface)
            .padding(24.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ---- Header ----
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.primaryContainer)
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                // The null contentDescription marks the icon as decorative, so accessibility
                // services skip it and read the title text beside it instead.
                Icon(
                    imageVector = Icons.Filled.Tune,
                    contentDescription = null,
                    tint = colors.onPrimaryContainer
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = if (isRu) "Настройки поиска" else "Search Settings",
                    style = typography.headlineSmall,
                    color = colors.onPrimaryContainer,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        // ================================================================
        // Language Switcher
        // ================================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This label is the same in both languages and is not switched by isRu.
            Text(
                text = "EN / RU",
                style = typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            // Checked means Russian. The new checked value goes straight to onLanguageChange, so
            // true asks for Russian labels and false for English.
            Switch(
                checked = isRu,
                onCheckedChange = onLanguageChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colors.primary,
                    checkedTrackColor = colors.primaryContainer
                )
            )
        }

        Spacer(Modifier.height(20.dp))
        // Sections are separated by the same 20dp spacer, divider, 20dp spacer pattern.
        Divider()
        Spacer(Modifier.height(20.dp))

        // ================================================================
        // Location Sharing Opt-In Toggle
        // ================================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the width left over after the switch and spacer. A
            // long label therefore wraps instead of pushing the switch past the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (isRu) "Показывать мою геопозицию" else "Share my location",
                    style = typography.titleSmall,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "",
                    style = typography.bodySmall,
                )
            }
            Spacer(Modifier.width(12.dp))
            // Tertiary colours set this switch apart from the primary-coloured language switch.
            // Its checked state comes only from settings.isLocationSharingEnabled.
            Switch(
                checked = settings.isLocationSharingEnabled,
                onCheckedChange = onLocationSharingChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colors.tertiary,
                    checkedTrackColor = colors.tertiaryContainer
                )
            )
        }

        // ================================================================
        // Search Radius Slider
        // ================================================================
        Text(
            text = if (isRu) "Радиус поиска" else "Search Radius",
            style = typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(4.dp))

        // Display the current radius as a readable number
        val radiusDisplay = if (settings.searchRadiusMeters < 1000) {
            "${settings.searchRadiusMeters} ${if (isRu) "м" else "m"}"
        } else {
            "${String.format("%.1f", settings.searchRadiusMeters / 1000f)} ${if (isRu) "км" else "km"}"
        }
        // radiusDisplay shows values under 1000 as whole metres, so 750 becomes "750 m". From 1000
        // up it divides by 1000f and keeps one decimal, so 2500 becomes "2.5 km" and 50000 becomes
        // "50.0 km". String.format uses the default locale, so the decimal separator can be a
        // comma.
        Text(
            text = radiusDisplay,
            style = typography.headlineMedium,
            color = colors.primary,
            fontWeight = FontWeight.Bold
        )
        // With steps = 98 the slider has 100 positions, spaced (50000 - 100) / 99 ≈ 504.04 m
        // apart. toInt() truncates, so the second position gives 604 and the third gives 1108,
        // which displays as "1.1 km". onValueChange fires on every drag movement, so
        // onRadiusChange can be called many times in one gesture.
        Slider(
            value = settings.searchRadiusMeters.toFloat(),
            onValueChange = { onRadiusChange(it.toInt()) },
            valueRange = 100f..50000f,
            steps = 98,
            colors = SliderDefaults.colors(
                thumbColor = colors.primary,
                activeTrackColor = colors.primary
            )
        )
        // Min/max labels
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // These endpoint labels are fixed strings that match the slider's valueRange. They
            // must be changed together with it.
            Text("100${if (isRu) "м" else "m"}", style = typography.labelSmall)
            Text("50${if (isRu) "км" else "km"}", style = typography.labelSmall)
        }

        Spacer(Modifier.height(20.dp))
        Divider()
        Spacer(Modifier.height(20.dp))

        // ================================================================
        // Max Results Slider
        // ================================================================
        Text(
            text = if (isRu) "Кол-во результатов" else "Max Results",
            style = typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(4.dp))
        // Shows settings.maxResults as stored. After a drag this is the truncated value that was
        // passed to onMaxResultsChange.
        Text(
            text = settings.maxResults.toString(),
            style = typography.headlineMedium,
            color = colors.primary,
            fontWeight = FontWeight.Bold
        )
        // 48 steps over 1..100 give 50 positions about 2.02 apart. Truncating with toInt() yields
        // 1, 3, 5 and so on, for example 1 + 2 × 99 / 49 ≈ 5.04 gives 5, and the last position is
        // exactly 100.
        Slider(
            value = settings.maxResults.toFloat(),
            onValueChange = { onMaxResultsChange(it.toInt()) },
            valueRange = 1f..100f,
            steps = 48,
            colors = SliderDefaults.colors(
                thumbColor = colors.secondary,
                activeTrackColor = colors.secondary
            )
        )

        Spacer(Modifier.height(20.dp))
        Divider()
        Spacer(Modifier.height(20.dp))

        // ================================================================
        // Service Category Chips
        // ================================================================
        Text(
            text = if (isRu) "Услуги и категории" else "Services & Categories",
            style = typography.titleSmall,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))

        // Use FlowRow to wrap chips to multiple lines
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Chips appear in the declaration order of ServiceCategory.entries. A chip is shown as
            // selected when its category is in settings.selectedCategories. Each onClick captures
            // its own category and leaves the add-or-remove decision to onCategoryToggle.
            ServiceCategory.entries.forEach { category ->
                CategoryChip(
                    category = category,
                    isSelected = category in settings.selectedCategories,
                    isRussian = isRu,
                    onClick = { onCategoryToggle(category) }
                )
            }
        }

        Spacer(Modifier.height(32.dp))

        // ================================================================
        // Search Button
        // ================================================================
        Button(
            onClick = onSearchClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.primary
            )
        ) {
            // The icon is decorative. Button lays its content out as a row, so the icon, an 8dp
            // gap and the label sit side by side. onSearchClick takes no arguments, so the search
            // relies on whatever settings the caller currently holds.
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = null
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (isRu) "Найти рядом" else "Search Nearby",
                style = typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
        }

        // Keeps a gap below the button so it does not touch the drawer's bottom edge when the
        // drawer is scrolled to the end.
        Spacer(Modifier.height(16.dp))
    }
}
