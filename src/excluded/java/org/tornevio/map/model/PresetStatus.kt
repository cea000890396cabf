/*
 * Picks one install state for a catalog preset from its visible packages, testing in order: active
 * downloads, project file on disk, recorded versions, older installed versions, then full version
 * match.
 */
package org.tornevio.map.model

import java.io.File
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.download.DownloadStatus

enum class PresetStatus {
    DOWNLOADING, UPDATE_AVAILABLE, INSTALLED, PARTIALLY_INSTALLED, NOT_INSTALLED
}

fun MapCatalogPreset.derivePresetStatus(
    downloadsByPackageId: Map<Int, DownloadEntity>,
    installedStore: InstalledPackageStore,
    projectFileName: String?,
    filesDir: File
): PresetStatus {
    val visiblePackages = visiblePackages()
    // Empty visible list: nothing to install.
    if (visiblePackages.isEmpty()) return PresetStatus.NOT_INSTALLED

    // Pending or running downloads win over every other state, even with the project file missing.
    if (visiblePackages.any { pkg ->
            val dl = downloadsByPackageId[pkg.packageId]
            dl?.status == DownloadStatus.PENDING || dl?.status == DownloadStatus.DOWNLOADING
        }) {
        return PresetStatus.DOWNLOADING
    }

    // Without the project file, recorded versions are ignored.
    if (projectFileName.isNullOrBlank() || !File(filesDir, projectFileName).exists()) {
        return PresetStatus.NOT_INSTALLED
    }

    val hasAnyInstalledMetadata = visiblePackages.any {
        installedStore.getVersion(it.packageId) != null
    }
    if (!hasAnyInstalledMetadata) return PresetStatus.NOT_INSTALLED

    // Only a strictly lower installed version counts; packages without a catalog version never
    // flag an update.
    val hasUpdate = visiblePackages.any { pkg ->
        val installedVersion = installedStore.getVersion(pkg.packageId)
        installedVersion != null && pkg.packageVersion != null && installedVersion < pkg.packageVersion!!
    }
    if (hasUpdate) return PresetStatus.UPDATE_AVAILABLE

    // A package counts as synced when it is installed and either has no catalog version or matches it
    val isFullySynced = visiblePackages.all { pkg ->
        val installedVersion = installedStore.getVersion(pkg.packageId)
        installedVersion != null && (pkg.packageVersion == null || installedVersion == pkg.packageVersion)
    }
    // Example: installed 3 and none against catalog 3 and 2 gives PARTIALLY_INSTALLED.
    return if (isFullySynced) PresetStatus.INSTALLED else PresetStatus.PARTIALLY_INSTALLED
}
