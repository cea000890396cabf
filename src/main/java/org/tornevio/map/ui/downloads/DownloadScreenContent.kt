/*
 * Renders the downloads screen as one scrolling column with these parts in order: a search row,
 * optional help text, the active downloads, the tree of projects with their packages and maps, and
 * a list of packages missing on the server. Expansion of the tree is held in two
 * SnapshotStateMaps, one keyed by project id and one by package id. ExpandToggle handlers write to
 * these maps on clicks, and the search pass rewrites them. Search text and the trigger flag are
 * MutableStates passed in by the caller. The button sets the flag, and the next composition
 * performs the match and clears it. Navigation leaves through navController to manage_project or
 * manage_package routes.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.model.MapPackage
import org.tornevio.map.model.MapProject
import org.tornevio.map.download.DownloadList
import org.tornevio.map.stripe.R

/**
 * All inputs come from the caller. The State, MutableState and map values are read during
 * composition, so changing them recomposes this content. The plain lists and flags stay fixed for
 * the life of this instance.
 */
class DownloadScreenContent(
    private val scrollState: ScrollState,
    private val showFullHelp: Boolean,
    private val showPackageHelp: Boolean,
    private val activeDownloads: List<DownloadEntity>,
    private val viewModel: DownloadViewModel,
    private val expandedProjects: SnapshotStateMap<Int, Boolean>,
    private val expandedPackages: SnapshotStateMap<Int, Boolean>,
    private val searchText: MutableState<String>,
    private val searchTriggered: MutableState<Boolean>,
    private val projects: State<List<MapProject>>,
    private val navController: NavHostController,
    private val missingPackages: State<List<MapPackage>>
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The caller's innerPadding is applied first, then a 16dp margin, then vertical scrolling,
        // so the scrolled area sits inside both paddings.
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /**
             * Search bar -----------------------------------
             */
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Typing only updates searchText. No matching happens until the Search button sets
                // searchTriggered, so expansion does not jump around on each keystroke.
                OutlinedTextField(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    modifier = Modifier.weight(1f),
                    label = ComposableSingletons.DownloadScreenKt.searchLabel,
                    singleLine = true
                )

                Spacer(modifier = Modifier.width(8.dp))

                // Search button
                Button(
                    onClick = { searchTriggered.value = true }
                ) {
                    ComposableSingletons.DownloadScreenKt.searchButtonContent(this)
                }
            }
            Text(
                text = stringResource(R.string.title_available_projects),
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(12.dp))
            // showFullHelp takes precedence over showPackageHelp. When both are false, neither the
            // help text nor its spacer is emitted.
            if (showFullHelp) {
                Text(
                    text = "How downloads work:\nFirst download a map project using the download icon on the right.\nThen expand the project to select and download the map packages you want.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(12.dp))
            } else if (showPackageHelp) {
                Text(
                    text = "Map projects are downloaded, but no map packages yet.\nExpand a project to select and download the map packages you want.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            // With an empty activeDownloads list, the heading, the list and both spacers are all
            // skipped, and the project list moves up.
            if (activeDownloads.isNotEmpty()) {
                Text(stringResource(R.string.button_handle_downloads), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // Each callback is a DownloadEntityAction whose kind selects the call. Here 0
                // pauses, 1 resumes and 2 cancels, and any unexpected value would also cancel.
                DownloadList(
                    downloads = activeDownloads,
                    onPause = DownloadEntityAction(viewModel, 0),
                    onResume = DownloadEntityAction(viewModel, 1),
                    onCancel = DownloadEntityAction(viewModel, 2)
                )
                Spacer(Modifier.height(16.dp))
            }

            /**
             * Search logic ---------------------------------
             */
            if (searchTriggered.value && searchText.value.isNotBlank()) {
                // Both maps are cleared before matching, so a search collapses everything the user
                // had opened and leaves only the hits expanded. When the query is blank the whole
                // block is skipped, and searchTriggered keeps its value until non-blank text
                // arrives.
                expandedProjects.clear()
                expandedPackages.clear()

                // Matching is a case-insensitive substring test at three levels. For example,
                // given project "North" with package "Coast" holding map "Harbor", the query "arb"
                // expands both North and Coast, while "nor" expands only North.
                projects.value.forEach { project ->
                    // Auto-expand project if its name matches
                    if (project.name.contains(searchText.value, ignoreCase = true)) {
                        expandedProjects[project.id] = true
                    }
                    // Auto-expand packages and projects if their names match
                    project.packages.forEach { mapPackage ->
                        if (mapPackage.name.contains(searchText.value, ignoreCase = true)) {
                            // A hit on a package or on one of its maps expands both the owning
                            // project and that package, so the match is visible without further
                            // clicks. A hit on the project name alone leaves its packages
                            // collapsed.
                            expandedProjects[project.id] = true
                            expandedPackages[mapPackage.id] = true
                        }
                        mapPackage.maps.forEach { map ->
                            if (map.name.contains(searchText.value, ignoreCase = true)) {
                                expandedProjects[project.id] = true
                                expandedPackages[mapPackage.id] = true
                            }
                        }
                    }
                }
                // Clearing the flag here makes the search run once per click. The map writes above
                // schedule a recomposition, and on that pass this block is skipped because the
                // flag is now false.
                searchTriggered.value = false
            }
            // A project counts as expanded only when its map entry is exactly true, so a missing
            // key and false both render collapsed.
            projects.value.forEach { project ->
                val isProjectExpanded = expandedProjects[project.id] == true
                // This is computed once per project, and it drives both the icon (folder when
                // installed, cloud otherwise) and the tint shared by that icon and the name.
                val projectIsInstalled = projectIsInstalled(project, viewModel)
                val projectIcon = if (projectIsInstalled) {
                    Icons.Filled.Folder
                } else {
                    Icons.Filled.CloudDownload
                }
                val projectTint = if (projectIsInstalled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }

                // Project row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .clickable(onClick = ExpandToggle(expandedProjects, project, isProjectExpanded)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = projectIcon,
                        contentDescription = null,
                        tint = projectTint
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The row, this text and the expand button each get an ExpandToggle built from
                    // the same isProjectExpanded snapshot. A click on any of them writes the same
                    // negated value for this project id.
                    Text(
                        text = project.name,
                        modifier = Modifier
                            .weight(1f)
                            .clickable(onClick = ExpandToggle(expandedProjects, project, isProjectExpanded)),
                        color = projectTint,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The route embeds the project name, file name and id, so it must match the
                    // "manage_project/{name}/{fileName}/{id}" destination.
                    IconButton(
                        onClick = { navController.navigate("manage_project/${project.name}/${project.fileName}/${project.id}") },
                        modifier = Modifier.padding(end = 12.dp)
                        ) {
                        // The project name goes into the route unescaped, so the name must fit
                        // inside a single path segment for the destination to parse it.
                        ComposableSingletons.DownloadScreenKt.downloadProjectIcon()
                    }
                    IconButton(
                        onClick = ExpandToggle(expandedProjects, project, isProjectExpanded)
                        ) {
                        // The chevron reads the same snapshot flag as the toggles, so the icon and
                        // the next click stay consistent within one composition.
                        ExpandIconContent(isProjectExpanded).invoke()
                    }
                }

                // Packages and their maps are emitted only for expanded projects, so collapsed
                // projects cost one row each.
                if (isProjectExpanded) {

                    project.packages.forEach { mapPackage ->
                        val (packageTint, packageIcon) = when {
                            // Installed is checked before open. For example, a package that is
                            // both shows the check icon in the primary colour, and one that is
                            // neither gets the lock icon in the muted colour.
                            mapPackage.isInstalled -> MaterialTheme.colorScheme.primary to Icons.Filled.CheckCircle
                            mapPackage.isOpen -> MaterialTheme.colorScheme.onSurface to Icons.Filled.CloudDownload
                            else -> MaterialTheme.colorScheme.onSurfaceVariant to Icons.Filled.Lock
                        }
                        val packageDisplayName = mapPackage.name
                        val packageSubtitle = when {
                            // Missing-on-server is checked before not-in-project, so a package
                            // matching both shows only the server status. A null subtitle means
                            // neither applies.
                            !mapPackage.isOnServer -> stringResource(R.string.status_missing_on_server)
                            !mapPackage.isInProject -> stringResource(R.string.status_not_in_project)
                            else -> null
                        }

                        // This is keyed by package id alone, so packages sharing an id in
                        // different projects expand and collapse together.
                        val isExpanded = expandedPackages[mapPackage.id] == true

                        // Package row
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = packageIcon,
                                contentDescription = null,
                                tint = packageTint
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .then(
                                        if (mapPackage.isOnServer) {
                                            // Only packages still on the server navigate to
                                            // manage_package. Missing ones render the same text but
                                            // are not clickable.
                                            Modifier.clickable { navController.navigate("manage_package/${mapPackage.id}") }
                                        } else {
                                            // An empty Modifier keeps the chain unchanged, so a
                                            // missing package gets the same weight and layout as a
                                            // clickable one.
                                            Modifier
                                        }
                                    ),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(text = packageDisplayName, color = packageTint)
                                if (packageSubtitle != null) {
                                    // Only the missing-on-server subtitle uses the error colour.
                                    // The not-in-project subtitle uses the muted colour.
                                    Text(
                                        text = packageSubtitle,
                                        color = if (!mapPackage.isOnServer) {
                                            MaterialTheme.colorScheme.error
                                        } else {
                                            MaterialTheme.colorScheme.onSurfaceVariant
                                        },
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                } else {
                                    // When there is no status subtitle, the package's project
                                    // display name is shown instead. A null or blank name shows no
                                    // second line.
                                    val projectName = mapPackage.projectDisplayName
                                    if (!projectName.isNullOrBlank()) {
                                        Text(
                                            text = projectName,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                            }
                            // Packages with no maps get no chevron, and since this icon is the
                            // only package toggle, such packages cannot be expanded here.
                            if (mapPackage.maps.isNotEmpty()) {
                                Icon(
                                    imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                    contentDescription = null,
                                    modifier = Modifier.clickable(onClick = ExpandToggle(expandedPackages, mapPackage, isExpanded))
                                )
                            }
                        }

                        if (isExpanded) {
                            // Map rows are indented 32dp, twice the package indent, which makes
                            // the three levels of the tree line up visually.
                            mapPackage.maps.forEach { map ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { }
                                        .padding(start = 32.dp, top = 2.dp, bottom = 2.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Filled.Map,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(text = map.name, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }
            }

            // Packages missing on the server
            if (missingPackages.value.isNotEmpty()) {
                // This section draws from its own missingPackages state rather than from the
                // project tree, so a package can appear both here and under its project.
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = stringResource(R.string.section_missing_on_server),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Each entry is a plain card showing only the name, with no click handler or
                // navigation.
                missingPackages.value.forEach { mapPackage ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        Text(
                            text = mapPackage.name,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }
            }
        }
    }
}
