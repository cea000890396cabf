/*
 * Builds the downloads list screen. It collects the view model's project, missing-on-server and
 * download flows as Compose state, and it keeps expansion and search state across recompositions.
 * All of this goes to DownloadScreenContent inside a Scaffold whose bottom bar holds a navigation
 * button. An effect starts project loading once, on first composition. The two banner flags are
 * derived again on every recomposition, from the local file names and from the packages' installed
 * flags.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import org.tornevio.map.download.DownloadStatus
import org.tornevio.map.model.MapProject

@Composable
fun DownloadScreen(
    downloadViewModel: DownloadViewModel,
    navController: NavHostController,
) {
    val projects = downloadViewModel.projects.collectAsState()
    val missingOnServer = downloadViewModel.missingOnServerPackages.collectAsState()
    // Both maps are keyed by Int ids. remember keeps them across recompositions only while this
    // screen stays composed.
    val expandedProjects = remember { mutableStateMapOf<Int, Boolean>() }
    val expandedPackages = remember { mutableStateMapOf<Int, Boolean>() }
    val scrollState = rememberScrollState()

    // The search text starts empty and the trigger starts false. The content receives both
    // holders, so it can change them.
    val searchText = remember { mutableStateOf("") }
    val searchTriggered = remember { mutableStateOf(false) }

    // The Unit key makes the load run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { LoadProjectsOnStart(downloadViewModel)() }
    val downloadsState = downloadViewModel.downloadsFlow.collectAsState()
    // Completed downloads are left out of the list, and the list is refiltered only when the flow
    // emits a new value.
    val downloads = remember(downloadsState.value) {
        downloadsState.value.filterNot { it.status == DownloadStatus.Completed }
    }

    // Checks each project's file name against the view model's local file names. With an empty
    // project list this is false, so the classic-missing flag below turns true.
    val hasLocalMaps = projects.value.any { projectIsInstalled(it, downloadViewModel) }
    // True when any package of any project reports itself installed.
    val hasPackageFiles = projects.value.any { p -> p.packages.any { it.isInstalled } }
    // No installed project file means the classic maps are missing.
    val hasClassicProjectsMissing = !hasLocalMaps
    // This flag is set only when some project file is installed but no package is. The two flags
    // are never both true.
    val hasPurchasePackagesMissing = hasLocalMaps && !hasPackageFiles

    Scaffold(
        bottomBar = {
            DownloadScreenButtons(navController).OutlinedNavButton()
        },
        content = {
            DownloadScreenContent(scrollState, hasClassicProjectsMissing, hasPurchasePackagesMissing, downloads, downloadViewModel, expandedProjects, expandedPackages, searchText, searchTriggered, projects, navController, missingOnServer)(it)
        }
    )
}

/**
 * Called once per project on every recomposition of the screen. It reads _localFileNames at call
 * time.
 */
fun projectIsInstalled(p: MapProject, model: DownloadViewModel): Boolean {
    // A project counts as installed when its file name is among the local file names.
    return model._localFileNames.contains(p.fileName)
}
