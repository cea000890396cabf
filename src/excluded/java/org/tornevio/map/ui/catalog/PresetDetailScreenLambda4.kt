/*
 * Recompose callback for PackageRow that holds one package, its optional download entity, two
 * flags and four click actions.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.model.MapCatalogPackage

// Runs PackageRow again with the arguments it was first called with.
class PresetDetailScreenLambda4(
    val file: MapCatalogPackage,
    val code: DownloadEntity?,
    val classId: Boolean,
    val document: Boolean,
    val component: () -> Unit,
    val id: () -> Unit,
    val str: () -> Unit,
    val uri: () -> Unit,
    priority: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        val flags = updateChangedFlags(1)
        // All eight values go back in their stored order, and a null download entity is passed
        // through unchanged.
        PackageRow(file, code, classId, document, component, id, str, uri, composer, flags)
    }
}
