package kotlin.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import org.tornevio.map.docs.DocRow
import org.tornevio.map.docs.DocsViewModel
import org.tornevio.map.docs.TocEntry
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.download.DownloadStatus
import org.tornevio.map.model.MapPackage
import org.tornevio.map.model.MapProject
import org.tornevio.map.model.displayPriceText
import org.tornevio.map.stripe.R
import org.tornevio.map.ui.downloads.DownloadViewModel
import org.tornevio.map.ui.downloads.DownloadViewModel.Status
import java.io.InputStream
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.builtins.jvm.JavaToKotlinClassMap
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectJavaClassFinder
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectKotlinClass
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactoryImpl
import kotlin.reflect.jvm.internal.impl.load.kotlin.computeInternalName
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsBinaryVersion
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.VersionRequirementTable as DeserializedVersionRequirementTable
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite
import kotlin.reflect.jvm.internal.impl.renderer.KeywordStringsGenerated
import kotlin.reflect.jvm.internal.impl.resolve.constants.ArrayValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ByteValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.CharValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.FloatValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.IntValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.LongValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.NullValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ShortValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.StringValue
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.fqNameSafe
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmClassName
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ChainedMemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.DescriptorKindFilter
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope.Empty
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.BuiltInSerializerProtocol
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.BuiltInsPackageFragmentImpl
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.types.FlexibleType
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.SimpleType
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionBase
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.inheritEnhancement
import kotlin.reflect.jvm.internal.impl.types.replace
import kotlin.reflect.jvm.internal.impl.types.checker.ClassicTypeCheckerContext
import kotlin.reflect.jvm.internal.impl.types.checker.getArgument
import kotlin.reflect.jvm.internal.impl.types.model.ArgumentList
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentListMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext
import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.sequences.SequenceBuilderIterator
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

public fun create(
    name: FqName,
    manager: LockBasedStorageManager,
    module: ModuleDescriptor,
    inputStream: InputStream
): BuiltInsPackageFragmentImpl {
    // The stream is closed by use even when the version check throws.
    val (proto, version) = inputStream.use { stream ->
        // Note: here we use built-in serializer protocol instead of JVM one
        val version = BuiltInsBinaryVersion.Companion.readFrom(stream)
        // An incompatible version fails before any parsing, so no fragment is ever built from an
        // unsupported format.
        if (!version.isCompatibleTo(BuiltInsBinaryVersion.INSTANCE)) {
            throw UnsupportedOperationException(
                "Kotlin built-in definition format version is not supported: " +
                    "expected ${BuiltInsBinaryVersion.INSTANCE}, actual $version. " +
                    "Please update Kotlin"
            )
        }

        val proto = ProtoBuf.PackageFragment.parseFrom(
            stream,
            BuiltInSerializerProtocol.extensionRegistry
        )
        proto to version
    }

    return BuiltInsPackageFragmentImpl(name, manager, module, proto, version)
}

@Suppress("DEPRECATION")
public fun <MessageType : GeneratedMessageLite.ExtendableMessage<MessageType>, Type : Any> GeneratedMessageLite.ExtendableMessage<MessageType>.getExtensionOrNull(
    extension: GeneratedMessageLite.GeneratedExtension<MessageType, Type>
): Type? =
    if (hasExtension(extension)) {
        getExtension(extension)
    } else null

@Suppress("DEPRECATION", "UNCHECKED_CAST")
public fun <MessageType : GeneratedMessageLite.ExtendableMessage<MessageType>, Type : Any> GeneratedMessageLite.ExtendableMessage<MessageType>.getExtensionOrNull(
    extension: GeneratedMessageLite.GeneratedExtension<MessageType, MutableList<Type>>,
    index: Int
): Type? =
    if (index < getExtensionCount(extension)) {
        getExtension(extension, index)
    } else null

/**
 * Create a chained scope with more explicit debug name
 */
public fun create(debugName: String, scopes: List<MemberScope>): MemberScope {
    // Nested chained scopes are flattened one level and Empty scopes are dropped, so the chain
    // never wraps empty or doubly chained members.
    val actualScopes = SmartList<MemberScope>()
    for (scope in scopes) {
        if (scope !== Empty) {
            if (scope is ChainedMemberScope) {
                actualScopes.addAll(scope.scopes)
            } else {
                actualScopes.add(scope)
            }
        }
    }

    return when (actualScopes.size) {
        // With no real scopes left, including an empty input list, the shared Empty scope is
        // returned.
        0 -> Empty
        // A single scope is returned as is, without a wrapper, so debugName is not used in that
        // case.
        1 -> actualScopes[0]
        else -> ChainedMemberScope(debugName, actualScopes.toTypedArray())
    }
}

fun create(table: ProtoBuf.VersionRequirementTable): DeserializedVersionRequirementTable {
    // A table with zero requirements maps to the shared EMPTY instance.
    if (table.requirementCount == 0) return DeserializedVersionRequirementTable.EMPTY
    return DeserializedVersionRequirementTable()
}

@Composable
fun DeleteDialog(
    mp: MapPackage,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { DeleteConfirmButton(onConfirm) },
        dismissButton = { DeleteDismissButton(onDismiss) },
        title = { DeleteTitle() },
        text = { DeleteText(mp) }
    )
}

@Composable
fun DocPageView(title: String, rows: List<DocRow>, onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(title, fontSize = MaterialTheme.typography.headlineSmall.fontSize, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))

        Button(onClick = onBack, colors = ButtonDefaults.buttonColors()) { BackLabel() }

        Spacer(Modifier.height(16.dp))

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(rows) { { docRowItems(rows) } }
        )
    }
}

@Composable
fun DocumentationScreen(navController: NavHostController) {
    val context = LocalContext.current
    val vm: DocsViewModel = viewModel(factory = DocumentationScreenVmFactory(context))
    val state = vm.state.collectAsState()

    LaunchedEffect(Unit) {
        Load(vm)
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        DocsContent(vm, navController, state)
    }
}

@Composable
fun DownloadList(
    downloads: List<DownloadEntity>,
    onPause: (DownloadEntity) -> Unit,
    onResume: (DownloadEntity) -> Unit,
    onCancel: (DownloadEntity) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every download is composed at once, because this column is not lazy.
        downloads.forEach { dl ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                tonalElevation = 1.dp,
            ) {
                DownloadItem(dl, onPause, onResume, onCancel)
            }
        }
    }
}

@Composable
fun DownloadScreen(
    downloadViewModel: DownloadViewModel,
    navController: NavHostController,
) {
    val projects = downloadViewModel.projects.collectAsState()
    val missingOnServer = downloadViewModel.missingOnServerPackages.collectAsState()
    val localProgress = remember { mutableStateMapOf<Int, Pair<Long,Long>>() }
    val localStatus = remember { mutableStateMapOf<Int, Status>() }
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    val pendingDeletePkgId = remember { mutableStateOf("") }
    val pendingDeleteConfirm = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { refresh(downloadViewModel) }
    val downloadsState = downloadViewModel.downloadsFlow.collectAsState()
    // Completed downloads are left out of the list, and the list is refiltered only when the flow
    // emits a new value.
    val downloads = remember(downloadsState.value) {
        downloadsState.value.filterNot { it.status == DownloadStatus.Completed }
    }

    val hasLocalMaps = projects.value.any { projectIsInstalled(it, downloadViewModel) }
    val hasPackageFiles = projects.value.any { p -> p.packages.any { it.isInstalled } }
    // No installed project file means the classic maps are missing.
    val hasClassicProjectsMissing = !hasLocalMaps
    // This flag is set only when some project file is installed but no package is. The two flags
    // are never both true.
    val hasPurchasePackagesMissing = hasLocalMaps && !hasPackageFiles

    Scaffold(
        bottomBar = {
            BottomBar(navController)
        },
        content = {
            Content(scrollState, hasClassicProjectsMissing, hasPurchasePackagesMissing, downloads, downloadViewModel, localProgress, localStatus, pendingDeletePkgId, pendingDeleteConfirm, projects, navController, missingOnServer)
        }
    )
}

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
    val isDownloadableTarget = mp.isOpen || mp.isOwned

    when {
        // An installed package takes precedence over open or owned status, so it shows only the
        // delete option.
        mp.isInstalled -> {
            val onRequestDelete = remember { { onShowDeleteDialogChange(true) } }
            Button(
                onClick = onRequestDelete,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) {
                DeleteLabel()
            }
            Text(
                "If needed, you can delete the package to download it again.",
                style = MaterialTheme.typography.bodySmall
            )
            if (downloadErrorMsg != null) {
                Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error)
            }
        }

        // Open or owned packages download directly, while all other packages go through the
        // purchase flow.
        isDownloadableTarget -> {
            val onStart = remember(mp, model, context, controller) {
                DownloadAction(onDownloadErrorChange, mp, model, context, controller)
            }
            Button(
                onClick = onStart,
                enabled = !isDownloading,
            ) {
                DownloadLabel(isDownloading)
            }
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

@Composable
fun FlavorInfoCard(mp: MapPackage) {
    // The card appears only for packages that are not open.
    if (!mp.isOpen) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) { FlavorContent() }
    }
}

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
        OutlinedButton(onClick = onBack) { MissingBackLabel() }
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
fun PackageManageScreen(
    navController: NavHostController,
    packageId: Int,
    model: DownloadViewModel,
) {
    val context = LocalContext.current
    val projects by model.projects.collectAsState()
    val packages = projects.flatMap { it.packages }
    val mp = packages.firstOrNull { it.id == packageId }
    // If package not found, show a simple message
    if (mp == null) {
        // The not-found effect runs again only when the requested id changes.
        LaunchedEffect(packageId) { NotFound(packageId) }
        MissingPackageContent(onBack = { navController.popBackStack() })
        return
    }

    val markForDeletion = remember { mutableStateOf(false) }
    val pendingDeleteMp = remember { mutableStateOf<MapPackage?>(null) }
    val downloadErrorMsg1 = remember { mutableStateOf<String?>(null) }
    val purchaseStatusMsg1 = remember { mutableStateOf<String?>(null) }

    // Observation restarts when the package id changes.
    LaunchedEffect(mp.id) {
        Observe(model, mp)
    }

    val statuses by model.downloadStatuses.collectAsState()
    val st = statuses[mp.id]
    // With no status entry, the package counts as idle with zero bytes and an unknown total.
    val downloading = st?.downloading ?: false
    val downloadedBytes = st?.downloaded ?: 0L
    val totalBytes = st?.total

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        ScreenBody(mp, navController, model, downloading, downloadedBytes, totalBytes, downloadErrorMsg1, purchaseStatusMsg1, markForDeletion)
    }

    // The dialog is composed after the screen body, so it draws above it.
    if (markForDeletion.value) {
        val onDismiss = remember { { markForDeletion.value = false } }
        val onConfirmm = remember(context, mp, model, navController) {
            DeleteAction(context, mp, model, navController, markForDeletion, pendingDeleteMp)
        }

        DeleteDialog(
            mp = mp,
            onDismiss = onDismiss,
            onConfirm = onConfirmm
        )
    }
}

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
    var emailInput by remember { mutableStateOf("") }
    val openPurchase = remember(context) { { OpenPurchase(context) } }

    TextButton(onClick = openPurchase, contentPadding = PaddingValues(0.dp)) {
        PurchaseLabel()
    }
    Text(
        text = "Purchase opens in your browser.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(8.dp))

    OutlinedTextField(
        value = emailInput,
        onValueChange = { emailInput = it },
        modifier = Modifier.fillMaxWidth(),
        label = { EmailLabel() },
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
    Button(
        onClick = {
            SubmitPremium(onDownloadErrorChange, onPurchaseStatusChange, model, mp, emailInput, context, controller)
        },
        enabled = canSubmit
    ) { SubmitLabel(isDownloading) }

    if (isDownloading) {
        DownloadProgressBar(downloadedBytes, totalBytes)
    }
    if (purchaseStatusMsg != null) {
        Text(purchaseStatusMsg, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    if (downloadErrorMsg != null) {
        Text(downloadErrorMsg, color = MaterialTheme.colorScheme.error)
    }
}

@Composable
fun PriceBlock(mp: MapPackage) {
    // Open packages never show a price, and a null price text shows nothing.
    if (!mp.isOpen) {
        mp.displayPriceText?.let { priceText ->
            Text(
                text = "Price: $priceText",
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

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

        !mp.projectDisplayName.isNullOrBlank() -> {
            Text(
                "${stringResource(R.string.status_in_project)}: ${mp.projectDisplayName}",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
fun TocView(
    toc: List<TocEntry>,
    onOpen: (TocEntry) -> Unit,
    onOpenContact: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Documentation", fontSize = MaterialTheme.typography.headlineSmall.fontSize, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(toc, onOpen, onOpenContact) { { tocItems(toc, onOpen, onOpenContact) } }
        )
    }
}

fun StringBuilder.appendElement(element: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        // When a transform is given, it always wins, even for CharSequence or Char elements.
        transform != null -> append(transform(element))
        // This branch also matches null, because the check is for the nullable type. A null
        // element with no transform is appended through append(CharSequence?).
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

internal fun KotlinType.asTypeProjection() = TypeProjectionImpl(this)

fun boxTypeIfNeeded(possiblyPrimitiveType: Any, boxInlineClasses: Boolean): Any {
    if (boxInlineClasses) {
        // This cast throws ClassCastException when boxing is requested for a value that is not a
        // JvmType.
        val jvmType = possiblyPrimitiveType as JvmType
        val primitiveType = if (jvmType is JvmType.Primitive) jvmType.jvmPrimitiveType else null
        if (primitiveType != null) {
            val wrapperFqName = primitiveType.wrapperFqName
            // The wrapper's dotted name becomes a JVM internal name, so java.lang.Integer becomes
            // java/lang/Integer.
            return JvmTypeFactoryImpl.createObjectType(wrapperFqName.asString().replace('.', '/'))
        }
    }
    return possiblyPrimitiveType
}

public fun String.capitalizeAsciiOnly(): String {
    if (isEmpty()) return this

    val firstChar = this[0]
    // Only ASCII a–z is changed, so the result does not depend on the locale. "éa" is returned
    // unchanged.
    if (firstChar in 'a'..'z') {
        val capitalized = firstChar.uppercaseChar()
        return capitalized + substring(1)
    }

    return this
}

public fun createArrayValue(elements: List<Any?>, primitiveType: PrimitiveType): ArrayValue =
    ArrayValue(elements.toList().mapNotNull(::createConstantValue)) { module -> module.builtIns.getPrimitiveArrayKotlinType(primitiveType) }

public fun createConstantValue(value: Any?): ConstantValue<*>? = when (value) {
    is Byte -> ByteValue(value)
    is Short -> ShortValue(value)
    is Int -> IntValue(value)
    is Long -> LongValue(value)
    is Char -> CharValue(value)
    is Float -> FloatValue(value)
    is Double -> FloatValue(value)
    is Boolean -> FloatValue(value)
    is String -> StringValue(value)
    is ByteArray -> createArrayValue(value.toList(), PrimitiveType.BYTE)
    is ShortArray -> createArrayValue(value.toList(), PrimitiveType.SHORT)
    is IntArray -> createArrayValue(value.toList(), PrimitiveType.INT)
    is LongArray -> createArrayValue(value.toList(), PrimitiveType.LONG)
    is CharArray -> createArrayValue(value.toList(), PrimitiveType.CHAR)
    is FloatArray -> createArrayValue(value.toList(), PrimitiveType.FLOAT)
    is DoubleArray -> createArrayValue(value.toList(), PrimitiveType.DOUBLE)
    is BooleanArray -> createArrayValue(value.toList(), PrimitiveType.BOOLEAN)
    // A null value maps to NullValue, while an unsupported type gives null so that callers can
    // skip it.
    null -> NullValue()
    else -> null
}

public fun KotlinType.createProjection(projectionKind: Variance, typeParameterDescriptor: TypeParameterDescriptor?): TypeProjectionImpl =
    TypeProjectionImpl(
        if (typeParameterDescriptor?.variance == projectionKind)
            Variance.INVARIANT
        else
            projectionKind,
        this
    )

internal fun ReflectJavaClassFinder.findKotlinClass(classId: ClassId): ReflectKotlinClass? =
    findKotlinClassOrContent(classId)?.let { it.dao as ReflectKotlinClass }

public fun ClassicTypeCheckerContext.get(index: TypeArgumentListMarker, i: Int): TypeProjectionBase =
    if (index is SimpleTypeMarker) {
        getArgument(index, i)
    } else if (index is ArgumentList) {
        index[i] as TypeProjectionBase
    } else {
        error("unknown type argument list type: $index, ${index::class}")
    }

val KotlinType.builtIns: KotlinBuiltIns
    get() = constructor.builtIns

fun NameResolver.getClassId(index: Int): ClassId =
    ClassId.fromString(getQualifiedClassName(index), isLocalClassName(index))

public fun ResolutionScope.getContributedDescriptors(
    kindFilter: DescriptorKindFilter = DescriptorKindFilter.ALL
): Collection<DeclarationDescriptor> =
    getContributedDescriptors(kindFilter, MemberScope.ALL_NAME_FILTER)

/**
 * Strings starting with '<' become special names, and all others become identifiers.
 */
fun NameResolver.getName(index: Int): Name = Name.guessByFirstCharacter(getString(index))

public fun TypeParameterDescriptor.getRepresentativeUpperBound(): KotlinType {
    val upperBounds = upperBounds
    // With assertions off, an empty bound list reaches first() below and throws
    // NoSuchElementException.
    assert(upperBounds.isNotEmpty())

    for (type in upperBounds) {
        // The first bound that is a real class is preferred. Interfaces and annotation classes are
        // skipped.
        val classDescriptor = type.constructor.declarationDescriptor as? ClassDescriptor
        if (classDescriptor != null &&
            classDescriptor.kind != ClassKind.INTERFACE &&
            classDescriptor.kind != ClassKind.ANNOTATION_CLASS
        ) {
            return type
        }
    }

    // If every bound is an interface, an annotation class, or not a class at all, the first
    // declared bound is used.
    return upperBounds.first()
}

internal fun isUpperCaseCharAt(index: Int, str: String) = str[index] in 'A'..'Z'

fun <T> iterator(block: suspend SequenceScope<T>.() -> Unit): SequenceBuilderIterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    // The coroutine is created but not started, and it is not intercepted, so each step runs on
    // whichever thread calls hasNext or next. The iterator serves as both the sequence scope and
    // the completion.
    iterator.nextStep = block.createCoroutineUnintercepted(iterator, iterator)
    return iterator
}

public fun TypeSystemContext.lowerBoundIfFlexible(type: KotlinTypeMarker): SimpleTypeMarker =
    type.asFlexibleType()?.lowerBound() ?: type.asSimpleType()!!

fun projectIsInstalled(p: MapProject, model: DownloadViewModel): Boolean {
    // A project counts as installed when its file name is among the local file names.
    return model._localFileNames.contains(p.fileName)
}

/**
 * Special names are returned raw, without backticks.
 */
fun Name.render(): String = if (isSpecial) asString() else buildString {
    val nameString = asString()
    if (KeywordStringsGenerated.KEYWORDS.contains(nameString)) {
        append('`')
        append(asString())
        append('`')
    } else {
        for (element in nameString) {
            // One character outside letters, digits and underscore quotes the whole name, so
            // "foo-bar" becomes `foo-bar`.
            if (!element.isLetterOrDigit() && element != '_') {
                append('`')
                append(nameString)
                append('`')
                return@buildString
            }
        }

        append(asString())
    }
}

internal fun renderFqName(pathSegments: List<Name>): String = buildString {
    for (name in pathSegments) {
        // A dot goes before every segment except when nothing has been written yet.
        if (isNotEmpty()) append(".")
        append(name.render())
    }
}

public fun KotlinType.replaceArgumentsWithStarProjections(): UnwrappedType {
    val type = unwrap()

    val bounds = if (type is FlexibleType) {
        val lowerBound = type.lowerBound
        // Arguments are replaced only when the constructor has parameters and a declaration. Both
        // bounds of a flexible type are handled separately.
        val newLowerBound = if (lowerBound.constructor.parameters.isNotEmpty() && lowerBound.constructor.declarationDescriptor != null) {
            lowerBound.replace(newArguments = lowerBound.constructor.parameters.map(::StarProjectionImpl))
        } else lowerBound

        val upperBound = type.upperBound
        val newUpperBound = if (upperBound.constructor.parameters.isNotEmpty() && upperBound.constructor.declarationDescriptor != null) {
            upperBound.replace(newArguments = upperBound.constructor.parameters.map(::StarProjectionImpl))
        } else upperBound

        KotlinTypeFactory.flexibleType(newLowerBound, newUpperBound)
    } else if (type is SimpleType) {
        if (type.constructor.parameters.isNotEmpty() && type.constructor.declarationDescriptor != null) {
            type.replace(newArguments = type.constructor.parameters.map(::StarProjectionImpl))
        } else type
    } else {
        // An unwrapped type is expected to be either flexible or simple.
        throw NoWhenBranchMatchedException()
    }

    // The enhancement of the original type is carried over to the rebuilt type.
    return bounds.inheritEnhancement(type)
}

public fun <E : Enum<E>> select(
    elements: Set<E>,
    expected: E,
    default: E,
    over: E?,
    useCommonKmpObservance: Boolean
): Any? {
    // With the flag set, fallback is expected if the set contains it, otherwise default if
    // present, otherwise null. For example, with elements {A, B}, expected A, default B and over
    // B, the result is null.
    if (useCommonKmpObservance) {
        val fallback = if (elements.contains(expected)) expected else default.takeIf { it in elements }
        return when {
            fallback == expected && over == default -> null
            over == null -> fallback
            else -> over
        }
    }

    // Without the flag, a result comes only when the union holds exactly one element. With
    // elements {A}, over A gives A, but over B gives null.
    val all: Set<E> = if (over != null) elements.plus(over).toSet() else elements
    return all.singleOrNull()
}

public fun signature(classDescriptor: ClassDescriptor, signatureBuilder: String): String {
    // Kotlin classes with a Java counterpart use the Java internal name, and all others use the
    // computed name.
    val numberedClassId = JavaToKotlinClassMap.mapKotlinToJava(classDescriptor.fqNameSafe.toUnsafe())
    val className = numberedClassId?.let { JvmClassName.byClassId(it).internalName }
        ?: computeInternalName(classDescriptor)

    return JvmTypeFactoryImpl.signature(className, signatureBuilder)
}

public fun <T> startUndispatchedOrReturn(
    job: ScopeCoroutine<T>,
    receiver: ScopeCoroutine<T>,
    block: (ScopeCoroutine<T>, ScopeCoroutine<T>) -> Any?
): Any? {
    val result = try {
        // The block runs at once on the caller's thread, and a throw becomes
        // CompletedExceptionally so the job's completion handles failures and normal results the
        // same way.
        block.invoke(receiver, job)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    // The block suspended, so the result will come later through the job's normal completion.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = job.makeCompletingOnce(result)
    // The result is final, but child coroutines are still running, so the caller must suspend
    // until they finish.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // Failures are rethrown to the caller directly instead of being returned as a state object.
    if (state is CompletedExceptionally) throw state.cause
    // This strips the internal completion wrapper, so callers get the plain value.
    return state.unboxState()
}

public fun FqName.tail(prefix: FqName): FqName =
    when {
        // A name equal to its prefix leaves nothing, so the result is the root name.
        this == prefix -> FqName.ROOT
        prefix.isRoot -> this
        // The trailing "." stops "a" from counting as a prefix of "ab.c". In that case this name
        // is returned unchanged.
        !asString().startsWith(prefix.asString() + ".") -> this
        else -> FqName(asString().substring(prefix.asString().length + 1))
    }

internal fun String.toLowerCase() = buildString(this@toLowerCase.length) {
    for (c in this@toLowerCase) {
        // Only A–Z are lowered, so the output does not depend on the locale and keeps the input's
        // length.
        append(if (c in 'A'..'Z') c.lowercaseChar() else c)
    }
}

public fun TypeSystemContext.typeConstructor(type: KotlinTypeMarker): TypeConstructorMarker {
    // A simple type uses its own constructor, and a flexible type uses the constructor of its
    // lower bound.
    return type.asSimpleType()?.typeConstructor() ?: type.lowerBoundIfFlexible().typeConstructor()
}

public fun TypeSystemContext.upperBoundIfFlexible(type: KotlinTypeMarker): SimpleTypeMarker =
    type.asFlexibleType()?.upperBound() ?: type.asSimpleType()!!
