/*
 * Composes the package management screen and its parts. PackageManageScreen looks the package up
 * by id in the view model's projects and owns the delete-dialog, error and purchase-status
 * holders. It also starts per-package observation and reads the package's download status.
 * PackageManageScreenBody lays out the header, the info blocks and DownloadSection.
 * DownloadSection picks one of three branches (installed, directly downloadable, purchase) and
 * reports edits back through callbacks, so the holders stay owned by the screen. The Boolean in
 * markForDeletion drives the delete dialog.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.tornevio.map.LeaveAppAction
import org.tornevio.map.WelcomeScreenDialogContent
import org.tornevio.map.model.MapPackage
import org.tornevio.map.model.displayPriceText
import org.tornevio.map.stripe.R

/**
 * Recomposes whenever projects or download statuses emit. The package is looked up again each
 * time, so a package that leaves the list switches the screen to the not-found view.
 */
@Composable
fun PackageManageScreen(
    navController: NavHostController,
    packageId: Int,
    model: DownloadViewModel,
) {
    // The context is read here only to be passed into the delete action.
    val context = LocalContext.current
    val projects by model.projects.collectAsState()
    // Flattens the packages of all projects. If two packages share an id, the first in project
    // order wins.
    val packages = projects.flatMap { it.packages }
    val mp = packages.firstOrNull { it.id == packageId }
    // If package not found, show a simple message
    if (mp == null) {
        // The not-found effect runs again only when the requested id changes.
        LaunchedEffect(packageId) { LogPackageNotFound(packageId)(this) }
        // The back lambda is new on each recomposition and pops one destination.
        MissingPackageContent(onBack = { navController.popBackStack() })
        // Returning early means the remembered holders below are not created on this path. If the
        // package appears later, they start from their initial values.
        return
    }

    // Typed Any? to match the shared StateSetter. It holds false or true, and true shows the
    // delete dialog.
    val markForDeletion = remember { mutableStateOf<Any?>(false) }
    // Null means no message. The body casts both values back to String?.
    val downloadErrorMsg = remember { mutableStateOf<Any?>(null) }
    val purchaseStatusMsg = remember { mutableStateOf<Any?>(null) }

    // Observation restarts when the package id changes.
    LaunchedEffect(mp.id) {
        // The effect is keyed on the id only. An updated package object with the same id does not
        // restart it, and the mp captured at launch stays the one passed.
        PackageManageScreenPackageManageScreen41(model, mp)(this)
    }

    // Maps package id to status. A change to any entry recomposes this screen.
    val statuses by model.downloadStatuses.collectAsState()
    val st = statuses[mp.id]
    // With no status entry, the package counts as idle with zero bytes and an unknown total.
    val downloading = st?.downloading ?: false
    val downloadedBytes = st?.downloaded ?: 0L
    // The total stays null when unknown. DownloadProgressBar then shows the indeterminate bar and
    // "?".
    val totalBytes = st?.total

    // The surface fills the screen with the theme background, behind the scrolling body.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // A new body object is built on every recomposition and invoked at once. It holds no state
        // of its own.
        PackageManageScreenBody(mp, navController, model, downloading, downloadedBytes, totalBytes, downloadErrorMsg, purchaseStatusMsg, markForDeletion)()
    }

    // The dialog is composed after the screen body, so it draws above it.
    if (markForDeletion.value == true) {
        // Remembered without keys, so it always resets the same remembered holder.
        val onDismiss = remember { { markForDeletion.value = false } }
        // Rebuilt when any of the four keys changes. The two holders are not keys, because
        // remember keeps their identity.
        val onConfirm = remember(context, mp, model, navController) {
            DeletePackageAction(context, mp, model, navController, markForDeletion, downloadErrorMsg)
        }

        // The dialog stays up while markForDeletion holds true. Dismissing sets it to false, and
        // the next recomposition removes the dialog.
        DeleteDialog(
            mp = mp,
            onDismiss = onDismiss,
            onConfirm = onConfirm
        )
    }
}

/**
 * Shows a centered error line and a back button. The text is a fixed English string, not a
 * resource.
 */
@Composable
fun MissingPackageContent(
    onBack: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Package not found.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The button content is a shared composable from ComposableSingletons, invoked with the
        // button's row scope.
        OutlinedButton(onClick = onBack) { ComposableSingletons.PackageManageScreenKt.missingBackButtonContent(this) }
    }
}

@Composable
fun PackageHeader(mp: MapPackage) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = stringResource(R.string.title_manage_package),
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = stringResource(R.string.label_package_name, mp.name),
            style = MaterialTheme.typography.titleMedium
        )
    }
}

@Composable
fun PriceBlock(mp: MapPackage) {
    // Open packages never show a price, and a null price text shows nothing.
    if (!mp.isOpen) {
        // The "Price:" prefix is fixed English. For example, a price text of 9.99 shows as "Price:
        // 9.99".
        mp.displayPriceText?.let { priceText ->
            Text(
                text = "Price: $priceText",
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * The missing-on-server line uses the error color. The other two lines use the muted
 * onSurfaceVariant color.
 */
@Composable
fun ProjectInfoBlock(mp: MapPackage) {
    when {
        // The checks run in order. Missing on the server wins over not being in a project, and a
        // blank project name shows nothing.
        !mp.isOnServer -> {
            Text(
                stringResource(R.string.status_missing_on_server),
                color = MaterialTheme.colorScheme.error
            )
        }

        !mp.isInProject -> {
            Text(
                stringResource(R.string.status_not_in_project),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // isNullOrBlank treats a null name and a whitespace-only name alike.
        !mp.projectDisplayName.isNullOrBlank() -> {
            // Joins the localized label and the name with a literal colon and space.
            Text(
                "${stringResource(R.string.status_in_project)}: ${mp.projectDisplayName}",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * The card spans the full width on the surfaceVariant background. Its content is a shared
 * composable.
 */
@Composable
fun FlavorInfoCard(mp: MapPackage) {
    // The card appears only for packages that are not open.
    if (!mp.isOpen) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) { ComposableSingletons.PackageManageScreenKt.accessCodeInfo(this) }
    }
}

/**
 * Exactly one branch of the when below renders. Edits leave only through the three callbacks, so
 * the screen's state is not held here.
 */
@Composable
fun DownloadSection(
    controller: NavHostController,
    mp: MapPackage,
    model: DownloadViewModel,
    isDownloading: Boolean,
    downloadedBytes: Long,
    totalBytes: Long?,
    downloadErrorMsg: String?,
    purchaseStatusMsg: String?,
    onPurchaseStatusChange: (String?) -> Unit,
    onDownloadErrorChange: (String?) -> Unit,
    onShowDeleteDialogChange: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // An open package that is not owned still qualifies. Only packages that are neither open nor
    // owned fall through to the purchase branch.
    val isDownloadableTarget = mp.isOpen || mp.isOwned

    when {
        // An installed package takes precedence over open or owned status, so it shows only the
        // delete option.
        mp.isInstalled -> {
            // Remembered without keys, so it keeps calling the callback from first composition.
            // The body remembers its setter once as well, so the two stay in step.
            val onRequestDelete = remember { { onShowDeleteDialogChange(true) } }
            Button(
                onClick = onRequestDelete,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) {
                ComposableSingletons.PackageManageScreenKt.deleteButtonContent(this)
            }
            // The note is a fixed English string.
            Text(
                "If needed, you can delete the package to download it again.",
                style = MaterialTheme.typography.bodySmall
            )
            // An error set earlier still shows here once the package is installed.
            if (downloadErrorMsg != null) {
                Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error)
            }
        }

        // Open or owned packages download directly, while all other packages go through the
        // purchase flow.
        isDownloadableTarget -> {
            // Rebuilt when the package, model, context or controller changes.
            // onDownloadErrorChange is not a key, so the callback passed first stays in use.
            val onStart = remember(mp, model, context, controller) {
                PackageManageScreenLambda9(onDownloadErrorChange, mp, model, context, controller)
            }
            // Disabled while downloading, which blocks a second start for the same package.
            Button(
                onClick = onStart,
                enabled = !isDownloading,
            ) {
                // The label gets id 0 here and id 1 in the purchase branch, together with the
                // downloading flag.
                DownloadButtonLabel(0, isDownloading)()
            }
            // The progress bar appears below the button, and only while downloading.
            if (isDownloading) {
                DownloadProgressBar(downloadedBytes, totalBytes)
            }
            if (downloadErrorMsg != null) {
                Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error)
            }
        }

        else -> {
            // Packages that are neither open nor owned go through the purchase flow.
            PremiumDownloadBlock(
                controller = controller,
                mp = mp,
                model = model,
                isDownloading = isDownloading,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes,
                downloadErrorMsg = downloadErrorMsg,
                purchaseStatusMsg = purchaseStatusMsg,
                onPurchaseStatusChange = onPurchaseStatusChange,
                onDownloadErrorChange = onDownloadErrorChange,
            )
        }
    }
}

/**
 * Purchase branch: a link that leaves the app for purchase, a text field labelled by
 * accessCodeLabel whose text lives in emailState, and a submit button. Progress, status and error
 * lines follow the button.
 */
@Composable
fun PremiumDownloadBlock(
    controller: NavHostController,
    mp: MapPackage,
    model: DownloadViewModel,
    isDownloading: Boolean,
    downloadedBytes: Long,
    totalBytes: Long?,
    downloadErrorMsg: String?,
    purchaseStatusMsg: String?,
    onPurchaseStatusChange: (String?) -> Unit,
    onDownloadErrorChange: (String?) -> Unit,
) {
    val context = LocalContext.current
    // The typed email lives only while this block is composed. It is lost if the package leaves
    // the purchase branch.
    val emailState = remember { mutableStateOf<Any?>("") }
    // The holder is Any? for StateSetter. Id 0 writes only Strings, so this cast holds.
    val emailInput = emailState.value as String
    // Keyed on the context only. LeaveAppAction receives id 3.
    val openPurchase = remember<() -> Unit>(context) { { LeaveAppAction(context, 3)() } }

    // Zero content padding lines the link text up with the start-aligned content around it.
    TextButton(onClick = openPurchase, contentPadding = PaddingValues(0.dp)) {
        ComposableSingletons.PackageManageScreenKt.purchaseLabel(this)
    }
    Text(
        text = "Purchase opens in your browser.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(8.dp))

    // A new StateSetter is built on each recomposition. It writes into the same remembered holder,
    // so typed text is kept.
    OutlinedTextField(
        value = emailInput,
        onValueChange = StateSetter(emailState, 0),
        modifier = Modifier.fillMaxWidth(),
        label = ComposableSingletons.PackageManageScreenKt.accessCodeLabel,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
            cursorColor = MaterialTheme.colorScheme.primary
        )
    )

    // Submitting needs a non-blank email and no download in progress.
    val canSubmit = !isDownloading && emailInput.isNotBlank()
    // The click lambda is created anew on each recomposition and builds the action at click time,
    // so it always uses the current callbacks and emailState.
    Button(
        onClick = {
            PackageManageScreenLambda16(onDownloadErrorChange, onPurchaseStatusChange, model, mp, emailState, context, controller)()
        },
        enabled = canSubmit
    ) { DownloadButtonLabel(1, isDownloading)() }

    if (isDownloading) {
        DownloadProgressBar(downloadedBytes, totalBytes)
    }
    // Status text is muted and error text uses the error color. Both can show at once.
    if (purchaseStatusMsg != null) {
        Text(purchaseStatusMsg, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    if (downloadErrorMsg != null) {
        Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error)
    }
}

/**
 * Confirm and dismiss share DeleteDialogButton and are told apart by ids 0 and 1. A dismiss
 * request from outside the buttons also calls onDismiss.
 */
@Composable
fun DeleteDialog(
    mp: MapPackage,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // The body text comes from WelcomeScreenDialogContent with id 1 and the package.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { DeleteDialogButton(onConfirm, 0)() },
        dismissButton = { DeleteDialogButton(onDismiss, 1)() },
        title = ComposableSingletons.PackageManageScreenKt.deleteTitle,
        text = { WelcomeScreenDialogContent(1, mp)() }
    )
}
