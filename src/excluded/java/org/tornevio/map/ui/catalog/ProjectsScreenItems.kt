/*
 * Adds one keyed row per project to a LazyListScope, matching the items block the body builds
 * inline, so invoke must run inside a lazy list's content lambda.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import org.tornevio.map.model.MapCatalogProject

internal open class ProjectsScreenItems(
    private val projects: List<MapCatalogProject>,
    private val onSelectProject: (MapCatalogProject) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(content: LazyListScope) {
        // Keys are project ids, so they must be unique within projects.
        content.items(
            items = projects,
            key = { project -> project.id },
        ) { project ->
            ListItem(project = project, onSelectProject = onSelectProject)
        }
    }
}
