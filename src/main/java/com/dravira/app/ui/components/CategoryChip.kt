package com.dravira.app.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravira.app.data.model.ServiceCategory

@Composable
fun CategoryChip(category: ServiceCategory, isSelected: Boolean, isRussian: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text(if (isRussian) category.labelRu else category.labelEn) }
    )
}
