/*
 * Recompose callback that Compose keeps for PresetDetailScreen and calls with a fresh composer
 * when only that screen must be redrawn.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import org.tornevio.map.ui.downloads.DownloadViewModel

// Runs PresetDetailScreen again with the arguments it was first called with.
class PresetDetailScreenLambda3(
    val presetId: Int,
    val projectId: Int,
    val file: MapCatalogViewModel,
    val code: DownloadViewModel,
    val classId: Function1<Any?, Unit>,
    val document: () -> Unit,
    component: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is ignored; the flags passed on come only from
        // updateChangedFlags(1).
        val flags = updateChangedFlags(1)
        PresetDetailScreen(presetId, projectId, file, code, classId, document, composer, flags)
    }
}
