/*
 * Runs a preset download for a list of catalog packages inside a coroutine. It rejects empty input
 * and a bad premium configuration, makes sure a project file exists and checks premium access. It
 * then enqueues each visible package with DownloadViewModel. Errors go only into actionError,
 * which is cleared first and again once the project file is ready, so a later message replaces an
 * earlier one.
 */
package org.tornevio.map.ui.catalog

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogPackage
import org.tornevio.map.model.isPremium
import org.tornevio.map.model.isVisible
import org.tornevio.map.purchase.PlayOwnershipStatus
import org.tornevio.map.ui.downloads.DownloadViewModel
import org.tornevio.map.ui.downloads.PackageAuth

internal fun startPresetDownload(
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
) {
    // All checks and all enqueuing happen inside the launched coroutine, so the function returns
    // at once and failures never reach the caller.
    scope.launch {
        if (packages.isEmpty()) return@launch
        actionError.value = null
        if (invalidPremiumConfig) {
            actionError.value = "Premium preset configuration error."
            return@launch
        }
        // ensureProjectFile may write its own message to actionError. If it returns false, nothing
        // is enqueued.
        val ready = ensureProjectFile(
            downloadViewModel = downloadViewModel,
            projectId = projectId,
            context = context,
            actionError = actionError,
            projectFileName = projectFileName
        )
        if (!ready) return@launch
        actionError.value = null

        if (invalidPremiumConfig) {
            actionError.value = "Premium preset configuration error."
            return@launch
        }
        // A premium preset passes if its status is OWNED or a code has been entered. Any other
        // status, null included, blocks every package.
        if (isPremiumPreset && premiumStripeOwnershipStatus != PlayOwnershipStatus.OWNED && !hasEnteredStripeCode) {
            actionError.value = "Access code required to download premium packages."
            return@launch
        }

        // Packages are enqueued one by one in list order. Packages that are not visible are
        // skipped and nothing is stored for them.
        packages.forEach { mcp ->
            if (!isVisible(mcp)) return@forEach
            // The expected version is saved under the package's pending key before enqueueing, so
            // it is written even if authorization then fails.
            mcp.packageVersion?.let { version ->
                installedStore.prefs.edit()
                    .putInt(InstalledPackageStore.pendingKey(mcp.packageId), version)
                    .apply()
            }
            val isPremiumPkg = isPremium(mcp)
            if (isPremiumPkg) {
                val mapPackage = mcp.toMapPackage()
                val handleStripeAuthFailureLocal = presetCodeCallback(
                    catalogViewModel = catalogViewModel,
                    presetId = presetId,
                    accessCode = accessCode,
                    forceCodeEntry = forceCodeEntry,
                    actionError = actionError
                )
                // The token is looked up by presetId, not by package, so all premium packages in
                // one preset share it.
                val token = downloadViewModel.stripeAccessCodeStore.get(presetId)
                // With no stored code, the callback runs at once with false. With a code, a failed
                // download authorization calls it with true.
                if (token == null) {
                    handleStripeAuthFailureLocal(false, "Missing purchase authorization.")
                } else {
                    downloadViewModel.enqueuePackageDownload(
                        packageInfo = mapPackage,
                        auth = PackageAuth.Stripe(token),
                        onAuthFailure = { message ->
                            handleStripeAuthFailureLocal(true, message)
                        }
                    )
                }
            } else {
                val tokens = playTokens.value
                val statuses = playOwnershipStatuses.value
                val requiresPlay = isPremium(mcp)
                // In this branch the package is not premium, so auth is Open for open packages.
                // For any other package it is null, which sets an error.
                val auth = if (requiresPlay || isPremium(mcp) || !mcp.isOpen) null else PackageAuth.Open
                if (auth == null) {
                    actionError.value = "Missing purchase authorization."
                } else {
                    downloadViewModel.enqueuePackageDownload(
                        packageInfo = mcp.toMapPackage(),
                        auth = auth,
                        onAuthFailure = { message ->
                            actionError.value = message
                        }
                    )
                }
            }
        }
    }
}
