/*
 * Builds a click handler that turns one of three download actions into a package list and hands it
 * to startPresetDownload, passing the other arguments straight through. The action decides how the
 * untyped packageOrPackages argument is read, so the caller and the action must agree on its
 * shape.
 */
package org.tornevio.map.ui.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogPackage
import org.tornevio.map.purchase.PlayOwnershipStatus
import org.tornevio.map.ui.downloads.DownloadViewModel

// Missing and Update carry a package list, Latest a single package.
internal enum class DownloadAction { Missing, Update, Latest }

/**
 * Nothing is cast until the returned lambda is called, so an argument of the wrong shape fails at
 * click time, not when the handler is built.
 */
internal fun presetDownloadPackageAction(
    action: DownloadAction,
    packageOrPackages: Any,
    scope: CoroutineScope,
    invalidPremiumConfig: Boolean,
    actionError: MutableState<String?>,
    downloadViewModel: DownloadViewModel,
    projectId: Int,
    context: Context,
    projectFileName: MutableState<String?>,
    isPremiumPreset: Boolean,
    premiumStripeOwnershipStatus: PlayOwnershipStatus?,
    hasEnteredStripeCode: Boolean,
    presetId: Int,
    installedStore: InstalledPackageStore,
    catalogViewModel: MapCatalogViewModel,
    accessCode: MutableState<String>,
    forceCodeEntry: MutableState<Boolean>,
    playTokens: State<Map<String, String>>,
    playOwnershipStatuses: State<Map<String, PlayOwnershipStatus>>
): () -> Unit = {
    val packages = when (action) {
        // Missing and Update pass the list through as it is, so an empty list reaches
        // startPresetDownload, which then returns without doing anything.
        DownloadAction.Missing, DownloadAction.Update -> packageOrPackages as List<MapCatalogPackage>
        // Latest wraps its single package in a list of one, so both paths share one download
        // routine.
        DownloadAction.Latest -> listOf(packageOrPackages as MapCatalogPackage)
    }
    startPresetDownload(
        packages = packages,
        scope = scope,
        invalidPremiumConfig = invalidPremiumConfig,
        actionError = actionError,
        downloadViewModel = downloadViewModel,
        projectId = projectId,
        context = context,
        projectFileName = projectFileName,
        isPremiumPreset = isPremiumPreset,
        premiumStripeOwnershipStatus = premiumStripeOwnershipStatus,
        hasEnteredStripeCode = hasEnteredStripeCode,
        presetId = presetId,
        installedStore = installedStore,
        catalogViewModel = catalogViewModel,
        accessCode = accessCode,
        forceCodeEntry = forceCodeEntry,
        playTokens = playTokens,
        playOwnershipStatuses = playOwnershipStatuses
    )
}
