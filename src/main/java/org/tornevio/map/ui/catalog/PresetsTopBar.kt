/*
 * Builds the presets app bar from PresetsTitle and PresetsBackActions, choosing both parts from
 * one variant.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

import org.tornevio.map.model.MapCatalogProject

internal class PresetsTopBar(
    private val project: MapCatalogProject?,
    private val onBack: () -> Unit,
    private val variant: Int,
) : @Composable () -> Unit {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun invoke() {
        // Variant 0 uses title 0 with back 0, and any other value uses title 1 with back 3. Both
        // back choices render the same arrow button, so the only visible difference is the
        // fallback title.
        when (variant) {
            0 -> TopAppBar(
                title = { PresetsTitle(project, 0)() },
                navigationIcon = { PresetsBackActions(onBack, 0)() },
            )
            else -> TopAppBar(
                title = { PresetsTitle(project, 1)() },
                navigationIcon = { PresetsBackActions(onBack, 3)() },
            )
        }
    }
}
