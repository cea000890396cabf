/*
 * Backs the Downloads screen by merging the server's project list with local state: which
 * ".tornevio" files sit in the app's files directory, live download progress from the downloader,
 * and the entries found by ProjectFileScanner. loadProjects fetches the projects, marks packages
 * installed from the refreshed file cache, sets ownership and price text, and then
 * refreshProjectMatches marks imported packages and publishes scanned files that match no package.
 * An init collector turns each downloads emission into per-package Status values; when a download
 * completes, it adds the file name and re-applies the installed state. _localFileNames is shared
 * state that feeds every installed flag, and several coroutines each replace _projects wholesale.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.stateIn
import org.tornevio.map.data.ProjectFileScanner
import org.tornevio.map.data.Repository
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.download.DownloadService
import org.tornevio.map.download.DownloadStatus
import org.tornevio.map.download.TornevioDownloader
import org.tornevio.map.model.MapPackage
import org.tornevio.map.model.MapProject
import org.tornevio.map.stripe.R

/**
 * appContext supplies the files directory, string resources, the scanner context and the service
 * start; downloader supplies the download list and carries out enqueue, pause and cancel.
 */
class DownloadViewModel(
    private val appContext: Context,
    private val repository: Repository,
    private val downloader: TornevioDownloader,
    private val billingInfoProvider: BillingInfoProvider
) : ViewModel() {

    /**
     * Always replaced with a freshly copied list rather than mutated, so each change emits a new
     * value to collectors.
     */
    private val _projects = MutableStateFlow<List<MapProject>>(emptyList())
    val projects: StateFlow<List<MapProject>> = _projects

    // Snapshot state, so the Downloads screen recomposes when a rescan finds a new project file.
    val _localFileNames = mutableStateListOf<String>()
    /**
     * Scanned local project files whose file name matches no package of any server project;
     * rebuilt on every refreshProjectMatches call.
     */
    private val _missingOnServerPackages = MutableStateFlow<List<MapPackage>>(emptyList())
    val missingOnServerPackages: StateFlow<List<MapPackage>> = _missingOnServerPackages

    /**
     * Play product id mapped to purchase token; it is overwritten by loadProjects and by
     * refreshOwnershipForPackage.
     */
    var playOwnedPurchaseTokens: Map<String, String> = emptyMap()

    /**
     * total is null when the download entity reports no total size.
     */
    data class Status(
            val downloading: Boolean,
            val downloaded: Long,
            val total: Long?
    )

    /**
     * Keyed by numeric package id; entities whose packageId does not parse as an Int get no entry.
     */
    private val _downloadStatuses = MutableStateFlow<Map<Int, Status>>(emptyMap())
    val downloadStatuses: StateFlow<Map<Int, Status>> = _downloadStatuses

    /**
     * The init collector subscribes in viewModelScope, so WhileSubscribed keeps the upstream
     * active for the ViewModel's lifetime and not only while the UI collects.
     */
    val downloadsFlow: StateFlow<List<DownloadEntity>> =
            downloader.observeDownloads().stateIn(
                    scope = viewModelScope,
                    started = SharingStarted.WhileSubscribed(5000),
                    initialValue = emptyList()
            )

    // Downloads (package id and enqueue time) whose completion has already been handled; a new
    // download of the same package is enqueued at a new time, so its completion counts again.
    private val processedCompleted = mutableSetOf<Pair<String, Long>>()

    init {
        viewModelScope.launch {
            // The status map is rebuilt from scratch on each emission, so a package that leaves
            // the download list also loses its Status.
            downloadsFlow.collectLatest { list ->
                val newMap = mutableMapOf<Int, Status>()
                list.forEach { e ->
                    e.packageId.toIntOrNull()?.let { pid ->
                        val isDownloading = e.status == DownloadStatus.Downloading
                        newMap[pid] =
                                Status(
                                        downloading = isDownloading,
                                        downloaded = e.downloadedBytes,
                                        total = e.totalBytes
                                )
                        // Detect completion
                        if (e.status == DownloadStatus.Completed &&
                                        processedCompleted.add(e.packageId to e.createdAt)
                        ) {
                            // Records the file directly, so applyInstalledState marks it installed
                            // without rereading the files directory.
                            _localFileNames.add(e.fileName)
                            // Re-apply the installed state to the current projects
                            val current = _projects.value
                            val updated = applyInstalledState(current)
                            _projects.value = updated
                            // Also refresh the local project matches
                            onDownloadCompleted(updated)
                        }
                    }
                }
                // Published once after the loop, so observers never see a partly built map.
                _downloadStatuses.value = newMap
            }
        }
    }

    /**
     * A package counts as installed exactly when its fileName is in _localFileNames. It returns
     * ArrayList because onDownloadCompleted takes one.
     */
    private fun applyInstalledState(list: List<MapProject>): ArrayList<MapProject> {
        return ArrayList<MapProject>(
                list.map { p ->
                    p.copy(
                            packages =
                                    p.packages.map { pkg ->
                                        pkg.copy(isInstalled = _localFileNames.contains(pkg.fileName))
                                    }
                    )
                }
        )
    }
    /**
     * Steps run in order: the file cache is refreshed before installed flags are applied, and
     * scanner matching comes last. Any exception is logged and leaves _projects unchanged.
     */
    suspend fun loadProjects() {
        try {
            val p = repository.getAllProjects()
            refreshLocalFileCache()
            val updatedProjects = applyInstalledState(p)

            // 1. Collect all Play product IDs
            val playProductIds = mutableListOf<String>()
            
            // Only packages whose price map has a "google_play" entry with a product_id contribute
            // an id.
            updatedProjects.flatMap { it.packages }.forEach { pkg ->
                 pkg.price?.get("google_play")?.product_id?.let { playProductIds.add(it) }
            }

            // 2. Owned Play purchase tokens
            val playOwnedPurchaseTokens: Map<String, String> = emptyMap()
            this.playOwnedPurchaseTokens = playOwnedPurchaseTokens

            // 3. Play prices for the collected product IDs
            val uniquePlayIds = playProductIds.toSet().toList()
            val playPrices: Map<String, String> = emptyMap()

            // 4. Update Project Packages with Ownership & Prices
            val projectsWithStatus = updatedProjects.map { project ->
                val newPkgs = project.packages.map { pkg ->
                    val googlePlayInfo = pkg.price?.get("google_play")
                    val googleProductId = googlePlayInfo?.product_id
                    // Owned only when a product id exists and appears among the stored purchase
                    // tokens; packages without a Play entry are never owned here.
                    val isPlayOwned = (googleProductId != null && playOwnedPurchaseTokens.containsKey(googleProductId))

                    val isAccessible = isPlayOwned
                    
                    // Retrieve Price
                    var priceText: String? = null
                    // Price text is looked up only for packages that are not owned; an id missing
                    // from playPrices leaves it null.
                    if (!isAccessible && googleProductId != null) {
                        priceText = playPrices[googleProductId]
                    }

                    pkg.copy(isOwned = isAccessible, playPriceText = priceText)
                }
                project.copy(packages = newPkgs)
            }

            // Let's do the refresh logic
            val refreshed = refreshProjectMatches(projectsWithStatus)
            _projects.value = refreshed
        } catch (e: Exception) {
            Log.e("Tornevio", "Error loading projects", e)
        }
    }

    private fun refreshLocalFileCache() {
        // Only top-level files ending in ".tornevio" are counted. A null listing counts as no
        // files.
        val files =
                appContext.filesDir
                        .listFiles { _, name -> name.endsWith(".tornevio") }
                        ?.map { it.name }
                        ?: emptyList()
        // Clearing before adding drops names of files deleted since the last scan.
        _localFileNames.clear()
        _localFileNames.addAll(files)
    }

    /**
     * Refreshes ownership for a single package.
     */
    suspend fun refreshOwnershipForPackage(packageId: Int) {
        try {
            val currentProjects = _projects.value
            val allPackages = currentProjects.flatMap { it.packages }
            // Returns silently, changing no state, if the package is not in the current list or
            // has no Play product id.
            val packageToUpdate = allPackages.find { it.id == packageId } ?: return
            
            val googlePlayProductId = packageToUpdate.price?.get("google_play")?.product_id ?: return
            
            // Current ownership status
            val freshPlayTokens: Map<String, String> = emptyMap()
            // The stored tokens are replaced even when this package's ownership does not change.
            this.playOwnedPurchaseTokens = freshPlayTokens
            
            val isNowOwned = freshPlayTokens.containsKey(googlePlayProductId)
            
            // _projects is emitted only when ownership flips; otherwise the state is left
            // untouched.
            if (isNowOwned != packageToUpdate.isOwned) {
                // Update just this package in state
                val updated = currentProjects.map { project ->
                    val newPkgs = project.packages.map { pkg ->
                        if (pkg.id == packageId) {
                            pkg.copy(isOwned = isNowOwned, playPriceText = if (isNowOwned) null else pkg.playPriceText) // Owned packages show no price
                        } else {
                            pkg
                        }
                    }
                    project.copy(packages = newPkgs)
                }
                _projects.value = updated
            }
        } catch (e: Exception) {
            Log.e("Tornevio", "Error refreshing ownership for $packageId", e)
        }
    }

    /**
     * Every server package gets isInProject = true and is marked imported when the scanner found
     * its file name; associateBy keeps the last scanner entry for a repeated file name.
     */
    private suspend fun refreshProjectMatches(list: List<MapProject>): List<MapProject> {
        val dbEntries = ProjectFileScanner.scan(appContext)
        val dbEntriesByFile = dbEntries.associateBy { it.fileName }
        val updatedList =
                list.map { project ->
                    project.copy(
                            packages =
                                    project.packages.map { pack ->
                                        val entry = dbEntriesByFile[pack.fileName]
                                        pack.copy(
                                                isImported = entry != null,
                                                localTitle = entry?.displayName,
                                                isInProject = true
                                        )
                                    }
                    )
                }

        // Identify Orphans
        val assignedFileNames =
                updatedList.flatMap { it.packages }.filter { it.isInProject }.map { it.fileName }.toSet()

        // distinctBy keeps the first scanner entry for each unmatched file name.
        val unassigned =
                dbEntries.filter { it.fileName !in assignedFileNames }.distinctBy { it.fileName }
        _missingOnServerPackages.value =
                unassigned.map { entry ->
                    // Stable negative ID based on filename
                    val id = -1 * (Math.abs(entry.fileName.hashCode()) + 1)

                    // The flags that the constructor call does not set are filled in by the copy
                    // that follows.
                    MapPackage(
                                    id = id,
                                    name = entry.displayName,
                                    isOpen = true,
                                    null,
                                    null,
                                    fileName = entry.fileName,
                                    maps = emptyList()
                            )
                            .copy(
                                    isInstalled = _localFileNames.contains(entry.fileName),
                                    isImported = true,
                                    localTitle = entry.displayName,
                                    isInProject = false
                            )
                }
        return updatedList
    }

    /**
     * onResult is called exactly once per attempt, on the main-scope coroutine. Failure passes the
     * exception's message, or a resource string when it has none. Success with a null or blank URL
     * is also reported as a failure, and nothing is enqueued.
     */
    fun enqueuePackageDownload(pkg: MapPackage, auth: PackageAuth, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val result = requestPackageTicket(pkg.id, auth)

            if (result.isFailure) {
                val e = result.exceptionOrNull()
                Log.e("Tornevio", "Failed to request ticket", e)
                val message = e?.message ?: appContext.getString(R.string.error_fetch_failed)
                onResult(false, message)
            } else {
                val url = result.getOrNull()?.url
                if (url.isNullOrBlank()) {
                    onResult(false, appContext.getString(R.string.error_missing_url))
                } else {
                    downloader.enqueue(pkg.id, pkg.fileName, url)
                    onResult(true, null)
                }
            }
        }
    }

    /**
     * Ids are passed as strings to match the packageId format of download entities.
     */
    fun cancelDownload(packageId: Int) {
        viewModelScope.launch {
            downloader.cancelAndDelete(packageId.toString())
        }
    }

    fun pauseDownload(packageId: Int) {
        viewModelScope.launch {
            downloader.pause(packageId.toString())
        }
    }

    /**
     * Resuming goes through DownloadService.start rather than through the downloader used for
     * pause and cancel.
     */
    fun resumeDownload(packageId: Int) {
        viewModelScope.launch {
            DownloadService.start(packageId.toString(), appContext)
        }
    }
    /**
     * The rescan runs asynchronously, and its result replaces _projects whole when it finishes.
     */
    fun onDownloadCompleted(installedProjects: ArrayList<MapProject>) {
        viewModelScope.launch { _projects.value = refreshProjectMatches(installedProjects) }
    }

    fun onPackageDeleted(fileName: String) {
        // removeAll drops every occurrence, including duplicates added by repeated completions of
        // the same file.
        _localFileNames.removeAll(listOf(fileName))
        // Reads _projects at call time, re-applies installed flags without the deleted file, then
        // rescans to refresh imported flags and orphans.
        viewModelScope.launch { _projects.value = refreshProjectMatches(applyInstalledState(_projects.value)) }
    }

}
