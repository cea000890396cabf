/*
 * Renders the detail screen for one catalog preset as a scrolling Compose column: title,
 * description, price, combined download progress, access-code controls for premium presets,
 * download/update/delete buttons and one row per included package. Visibility and enabled flags
 * arrive ready-made from the caller, and the class only branches on them. Every download, update
 * and per-package retry goes through startDownloads, which hands the package list and the premium
 * access state to launchPresetDownloads. Pause, resume, cancel and delete call DownloadViewModel
 * directly. The error text, the typed access code and the code-entry flag live in MutableState
 * objects, so writes from button handlers trigger recomposition.
 */
package org.tornevio.map.ui.catalog

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.download.DownloadStatus
import org.tornevio.map.model.MapCatalogPackage
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.purchase.PlayOwnershipStatus
import org.tornevio.map.ui.downloads.DownloadViewModel

/**
 * Flags such as showCodeField, showDownload, canDownload and canUpdate are computed by the caller,
 * and invoke reads them without deriving them again.
 */
internal class PresetDetailContent(
    private val preset: MapCatalogPreset?,
    private val displayPriceText: String?,
    private val isPremiumPreset: Boolean,
    private val invalidPremiumConfig: Boolean,
    private val activeDownloads: ArrayList<*>,
    private val totalDownloaded: Long,
    private val totalBytes: Long?,
    private val showCodeField: Boolean,
    private val showDownload: Boolean,
    private val scope: CoroutineScope,
    private val downloadViewModel: DownloadViewModel,
    private val projectId: Int,
    private val projectFileName: MutableState<String?>,
    private val context: Context,
    private val premiumStripeOwnershipStatus: PlayOwnershipStatus,
    private val hasEnteredStripeCode: Boolean,
    private val installedStore: InstalledPackageStore,
    private val presetId: Int,
    private val catalogViewModel: MapCatalogViewModel,
    private val playTokens: MutableState<*>,
    private val playOwnershipStatuses: MutableState<*>,
    private val missingPackages: ArrayList<MapCatalogPackage>,
    private val canDownload: Boolean,
    private val showUpdate: Boolean,
    private val isPremiumOwned: Boolean,
    flag8: Boolean,
    catalogPackage: MapCatalogPackage?,
    unusedList: List<*>?,
    flag9: Boolean,
    flag10: Boolean,
    unusedId: Int?,
    unusedCallback: ((Any?) -> Unit)?,
    private val showDelete: Boolean,
    private val visiblePackages: List<MapCatalogPackage>,
    private val canDelete: Boolean,
    private val loading: MutableState<Boolean>,
    private val accessCode: MutableState<String>,
    private val actionError: MutableState<String?>,
    private val forceCodeEntry: MutableState<Boolean>,
    private val updatePackages: List<MapCatalogPackage>,
    private val canUpdate: Boolean,
    private val downloadsById: Map<Int, DownloadEntity>,
    private val updatePackageIds: Set<Int>,
) {
    // Starts downloads for the given packages, passing along the premium access state.
    private fun startDownloads(packages: List<MapCatalogPackage>) {
        // Arguments are positional, and several neighbours share a type (invalidPremiumConfig and
        // isPremiumPreset are both Boolean), so a swapped pair would still compile; the order must
        // match launchPresetDownloads exactly.
        launchPresetDownloads(
            packages,
            scope,
            invalidPremiumConfig,
            actionError,
            downloadViewModel,
            projectId,
            context,
            projectFileName,
            isPremiumPreset,
            premiumStripeOwnershipStatus,
            hasEnteredStripeCode,
            presetId,
            installedStore,
            catalogViewModel,
            accessCode,
            forceCodeEntry,
            playTokens,
            playOwnershipStatuses,
        )
    }

    // Lays the screen out inside the scaffold's innerPadding plus a 16.dp margin, with 16.dp gaps
    // between children; the whole column scrolls, so a long package list stays reachable.
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The loading text shows only while loading with no preset yet, so a reload that
            // already has a preset keeps the full content. return@Column exits only the lambda,
            // and nothing below it is composed.
            if (loading.value && preset == null) {
                Text("Loading preset...")
                return@Column
            }

            // This is reached once loading is false and preset is still null; past this check
            // preset is smart-cast to non-null.
            if (preset == null) {
                Text("Preset not found.", color = MaterialTheme.colorScheme.error)
                return@Column
            }

            Text(preset.presetTitle, style = MaterialTheme.typography.headlineSmall)
            // isNotBlank skips both empty and whitespace-only descriptions, so no blank Text takes
            // up a 16.dp gap.
            if (preset.presetDescription.isNotBlank()) {
                Text(preset.presetDescription, style = MaterialTheme.typography.bodyMedium)
            }

            // The price line appears only when a non-null string was supplied.
            displayPriceText?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // The bar gets the caller's combined byte counts; totalBytes may be null and is passed
            // through unchanged.
            if (activeDownloads.isNotEmpty()) {
                DownloadProgressBar(
                    downloadedBytes = totalDownloaded,
                    totalBytes = totalBytes,
                )
            }

            val vertical = Alignment.Top

            // Premium controls appear only for a premium preset with a valid configuration. The
            // generic button row further down uses the exact complement (!isPremiumPreset ||
            // invalidPremiumConfig), so at most one set of Download/Update buttons is composed.
            if (isPremiumPreset && !invalidPremiumConfig) {
                // showCodeField picks between the code-entry layout (field, Download, buy link)
                // and the already-entered layout (Download/Update row plus Change access code).
                if (showCodeField) {
                    // Each keystroke is written into the shared accessCode state, which the field
                    // reads back as its value; without this write the typed text would not appear.
                    val onValueChange = remember {
                        { value: String -> accessCode.value = value }
                    }
                    OutlinedTextField(
                        value = accessCode.value,
                        onValueChange = onValueChange,
                        label = { Text("Access code") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (showDownload) {
                        // The lambda captures this instance, so it is rebuilt whenever a listed
                        // key changes; for example, when missingPackages becomes a new list, the
                        // button starts the new list instead of the old one.
                        val onClick = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, missingPackages) {
                            { startDownloads(missingPackages) }
                        }
                        // The button is shown under showDownload, but it responds only while
                        // canDownload is true.
                        Button(onClick = onClick, enabled = canDownload) {
                            Text("Download")
                        }
                    }
                    // Inside the code-entry layout the error appears directly under Download; the
                    // general error text further down excludes exactly this case, so the message
                    // shows once.
                    if (actionError.value != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            actionError.value!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                    val primary = MaterialTheme.colorScheme.primary
                    val onClick = remember(context) {
                        {
                            // Opens BUY_ACCESS_CODE_URL with an ACTION_VIEW intent and no options
                            // bundle; remember(context) keeps one lambda per context.
                            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(BUY_ACCESS_CODE_URL)), null)
                        }
                    }
                    Text(
                        "Buy access code",
                        color = primary,
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .clickable(onClick = onClick),
                    )
                } else {
                    // The row is composed when either button may appear, but Update also needs a
                    // non-empty updatePackages, so showUpdate=true, showDownload=false and an
                    // empty list give an empty row.
                    if (showDownload || showUpdate) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = vertical) {
                            if (showDownload) {
                                val downloadAction = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, missingPackages) {
                                    { startDownloads(missingPackages) }
                                }
                                Button(onClick = downloadAction, enabled = canDownload) {
                                    Text("Download")
                                }
                            }
                            // Update passes updatePackages instead of missingPackages, and its
                            // remember is keyed on that list.
                            if (showUpdate && updatePackages.isNotEmpty()) {
                                val updateAction = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, updatePackages) {
                                    { startDownloads(updatePackages) }
                                }
                                Button(onClick = updateAction, enabled = canUpdate) {
                                    Text("Update")
                                }
                            }
                        }
                    }
                    val primary2 = MaterialTheme.colorScheme.primary
                    // This only sets the shared forceCodeEntry flag to true, and this class never
                    // resets it; showCodeField is passed in, so any return to the code field
                    // depends on how the state's owner reads the flag.
                    val onClick3 = remember {
                        { forceCodeEntry.value = true }
                    }
                    Text(
                        "Change access code",
                        color = primary2,
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .clickable(onClick = onClick3),
                    )
                }
            }

            // A configuration error outranks the ownership message: when invalidPremiumConfig and
            // isPremiumPreset are both true, only the error shows.
            if (invalidPremiumConfig) {
                Text(
                    "Premium preset configuration error.",
                    color = MaterialTheme.colorScheme.error,
                )
            } else if (isPremiumPreset) {
                // This warning does not depend on showCodeField, so it can appear alongside the
                // access-code field.
                if (!isPremiumOwned) {
                    Text(
                        "Access code required to download premium packages.",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }

            // This is the button row for free presets and for premium presets with an invalid
            // configuration. For example, isPremiumPreset=true with invalidPremiumConfig=true
            // shows Download here, gated by canDownload, and startDownloads still receives
            // invalidPremiumConfig.
            if ((showDownload || showUpdate) && (!isPremiumPreset || invalidPremiumConfig)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = vertical) {
                    if (showDownload) {
                        val downloadAction6 = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, missingPackages) {
                            { startDownloads(missingPackages) }
                        }
                        Button(onClick = downloadAction6, enabled = canDownload) {
                            Text("Download")
                        }
                    }
                    if (showUpdate && updatePackages.isNotEmpty()) {
                        val downloadAction7 = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, updatePackages) {
                            { startDownloads(updatePackages) }
                        }
                        Button(onClick = downloadAction7, enabled = canUpdate) {
                            Text("Update")
                        }
                    }
                }
            }

            if (showDelete) {
                val deleteAction = remember(downloadViewModel, context, installedStore, visiblePackages) {
                    {
                        // Clears any earlier error before deleting, so a stale download message
                        // does not linger. The call then passes every visible package, installed
                        // or not, together with installedStore.
                        actionError.value = null
                        downloadViewModel.deletePackages(context, installedStore, visiblePackages)
                    }
                }
                OutlinedButton(
                    onClick = deleteAction,
                    enabled = canDelete,
                ) {
                    Text("Delete")
                }
            }

            // True in every case except the premium code-entry layout, where the error is drawn
            // inline under Download. For example, a free preset shows its error here.
            if (!isPremiumPreset || invalidPremiumConfig || !showCodeField) {
                if (actionError.value != null) {
                    Text(actionError.value!!, color = MaterialTheme.colorScheme.error)
                }
            }

            Text("Included packages", style = MaterialTheme.typography.titleMedium)

            // Each visible package gets one PackageRow, in list order.
            val iterator = visiblePackages.iterator()
            while (iterator.hasNext()) {
                val nextPkg = iterator.next()
                // With no entry for the id, status is null and none of the action handlers below
                // is created.
                val entry = downloadsById[nextPkg.packageId]
                val status = entry?.status
                // A package counts as installed when the store returns any version for its id;
                // installedUpdate marks ids the caller listed as updatable.
                val isInstalled = installedStore.getVersion(nextPkg.packageId) != null
                val installedUpdate = nextPkg.packageId in updatePackageIds

                // Handlers are built only for the matching status and stay null otherwise: pause
                // while Downloading, resume while Paused, retry while Failed. PackageRow therefore
                // receives a non-null handler only for actions that apply now.
                var pauseAction: (() -> Unit)? = null
                if (status == DownloadStatus.Downloading) {
                    pauseAction = remember(downloadViewModel, nextPkg) {
                        { downloadViewModel.pauseDownload(nextPkg) }
                    }
                }

                var resumeAction: (() -> Unit)? = null
                if (status == DownloadStatus.Paused) {
                    resumeAction = remember(downloadViewModel, nextPkg) {
                        { downloadViewModel.resumeDownload(nextPkg) }
                    }
                }

                var retryAction: (() -> Unit)? = null
                if (status == DownloadStatus.Failed) {
                    // Retry goes through startDownloads with a one-element list, so a failed
                    // package is relaunched under the same premium checks as a full download.
                    retryAction = remember(scope, invalidPremiumConfig, downloadViewModel, projectId, projectFileName, context, isPremiumPreset, premiumStripeOwnershipStatus, hasEnteredStripeCode, installedStore, presetId, catalogViewModel, playTokens, playOwnershipStatuses, nextPkg) {
                        { startDownloads(listOf(nextPkg)) }
                    }
                }

                var cancelAction: (() -> Unit)? = null
                // Cancel is offered in all three of these states; a null or any other status
                // leaves all four handlers null.
                if (status == DownloadStatus.Downloading || status == DownloadStatus.Paused || status == DownloadStatus.Failed) {
                    cancelAction = remember(downloadViewModel, nextPkg) {
                        { downloadViewModel.cancelDownload(nextPkg) }
                    }
                }

                // PackageRow receives the handlers positionally in the order pause, resume, retry,
                // cancel.
                PackageRow(
                    nextPkg,
                    downloadsById[nextPkg.packageId],
                    isInstalled,
                    installedUpdate,
                    pauseAction,
                    resumeAction,
                    retryAction,
                    cancelAction,
                )
            }
        }
    }
}
