/*
 * Wraps startPresetDownload in a click handler with no arguments for a whole package list, and
 * passes every argument through unchanged under the same name. Nothing runs when the lambda is
 * built. Each call starts a new coroutine in the given scope through startPresetDownload, which
 * checks the preset and enqueues the list.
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

/**
 * The lambda keeps the values it was given, so the booleans and the ownership status are fixed
 * when it is created. The MutableState and State holders are read or written only when the
 * download actually runs.
 */
internal fun presetDownloadListAction(
    packages: List<MapCatalogPackage>,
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
