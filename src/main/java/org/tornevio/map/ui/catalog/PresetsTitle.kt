/*
 * Shows the project name as title text, or a fixed fallback word when no project is given.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.tornevio.map.model.MapCatalogProject

internal class PresetsTitle(
    private val project: MapCatalogProject?,
    private val variant: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // For a null project, variant 0 shows "Presets" and any other value shows "Preset".
        Text(text = when (variant) {
            0 -> project?.projectName ?: "Presets"
            else -> project?.projectName ?: "Preset"
        })
    }
}
