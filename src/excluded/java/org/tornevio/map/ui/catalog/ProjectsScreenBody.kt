/*
 * Renders the catalog body for one country inside the padding passed to invoke, showing exactly
 * one of five states: a spinner while loading, an error when the country is null, an empty
 * message, one project's full details, or a titled lazy list of projects. The constructor captures
 * all data and callbacks, and invoke rebuilds the tree from them, so each instance is a fixed
 * snapshot and new data needs a new instance.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogCountry
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.model.MapCatalogProject

internal open class ProjectsScreenBody(
    private val loading: Boolean,
    private val country: MapCatalogCountry?,
    private val downloadsByPackageId: Map<String, Float>,
    private val installedStore: InstalledPackageStore,
    private val onSelectPreset: (MapCatalogProject, MapCatalogPreset) -> Unit,
    private val onGoToMain: () -> Unit,
    private val onSelectProject: (MapCatalogProject) -> Unit,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(padding: PaddingValues) {
        // The incoming padding is applied first and a fixed 16dp inset inside it; for example,
        // 56dp of top padding places content 72dp from the top.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Loading is checked first, so even a non-null country with projects stays hidden
            // until loading is false.
            if (loading) {
                CircularProgressIndicator()
            } else {
                // orEmpty turns a null country into an empty list; a null country still reaches
                // the error branch because that check comes before the emptiness check.
                val projects = country?.projects.orEmpty()
                if (country == null) {
                    Text(
                        text = "Country not found.",
                        color = MaterialTheme.colorScheme.error,
                    )
                } else if (projects.isEmpty()) {
                    Text(text = "No projects available.")
                } else if (projects.size == 1) {
                    // A single project is shown in full instead of as a list.
                    val project = projects.first()
                    // The two-argument preset callback is narrowed to one argument by binding the
                    // sole project, so the caller always gets the project together with the chosen
                    // preset.
                    ProjectDetailContent(
                        project = project,
                        downloadsByPackageId = downloadsByPackageId,
                        installedStore = installedStore,
                        onSelectPreset = { selectedPreset -> onSelectPreset(project, selectedPreset) },
                        onGoToMain = onGoToMain,
                        null,
                    )
                } else {
                    Text(
                        text = "Projects",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    LazyColumn(
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Rows are keyed by project id so they keep their identity when the list
                        // changes; ids must be unique, because a lazy list rejects duplicate keys.
                        items(
                            items = projects,
                            key = { project -> project.id },
                        ) { project ->
                            ListItem(
                                project = project,
                                onSelectProject = onSelectProject,
                            )
                        }
                    }
                }
            }
        }
    }
}
