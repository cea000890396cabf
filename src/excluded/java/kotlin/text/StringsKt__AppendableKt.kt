/*
 * Top-level helpers for Kotlin reflection internals: they load a built-ins package fragment from a
 * stream, read protobuf extensions without failing, and merge member scopes. They also turn raw
 * values into constant values, build and rewrite type projections, render names with backticks,
 * and finish a scope coroutine that was started without dispatch. The functions share no state.
 * Where they call each other, they do so directly: createConstantValue and createArrayValue
 * recurse into each other for primitive arrays, renderFqName uses Name.render, and typeConstructor
 * goes through the lower bound of a flexible type.
 */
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
import kotlin.reflect.jvm.internal.impl.resolve.constants.BooleanValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ByteValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.CharValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.ConstantValue
import kotlin.reflect.jvm.internal.impl.resolve.constants.DoubleValue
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

/**
 * Reads the built-ins binary version header first and the package fragment proto second, because
 * both come from the same stream in that order. The version is checked before any parsing, so an
 * incompatible stream never reaches the proto parser.
 */
public fun create(
    name: FqName,
    manager: LockBasedStorageManager,
    module: ModuleDescriptor,
    inputStream: InputStream
): BuiltInsPackageFragmentImpl {
    // `use` closes the stream whether parsing succeeds or throws, so the caller must not read the
    // stream again after this call.
    val (proto, version) = inputStream.use { stream ->
        // Note: here we use built-in serializer protocol instead of JVM one
        val version = BuiltInsBinaryVersion.Companion.readFrom(stream)
        // An incompatible version throws UnsupportedOperationException. The message names both the
        // expected and the actual version.
        if (!version.isCompatibleTo(BuiltInsBinaryVersion.INSTANCE)) {
            throw UnsupportedOperationException(
                "Kotlin built-in definition format version is not supported: " +
                    "expected ${BuiltInsBinaryVersion.INSTANCE}, actual $version. " +
                    "Please update Kotlin"
            )
        }

        // Parsing continues from the stream position the version reader left. The built-in
        // extension registry is needed so that built-in extension fields are kept.
        val proto = ProtoBuf.PackageFragment.parseFrom(
            stream,
            BuiltInSerializerProtocol.extensionRegistry
        )
        proto to version
    }

    return BuiltInsPackageFragmentImpl(name, manager, module, proto, version)
}

/**
 * Checks hasExtension before reading, so an absent extension gives null rather than whatever
 * getExtension yields for an unset field.
 */
@Suppress("DEPRECATION")
public fun <MessageType : GeneratedMessageLite.ExtendableMessage<MessageType>, Type : Any> GeneratedMessageLite.ExtendableMessage<MessageType>.getExtensionOrNull(
    extension: GeneratedMessageLite.GeneratedExtension<MessageType, Type>
): Type? =
    if (hasExtension(extension)) {
        getExtension(extension)
    } else null

/**
 * The repeated-extension variant returns null once the index reaches the element count. For
 * example, with two elements, index 1 returns the second element and index 2 returns null.
 */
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
    // Collects the flattened scopes, and the size checks below pick the cheapest result.
    val actualScopes = SmartList<MemberScope>()
    for (scope in scopes) {
        // The identity check against the Empty singleton drops empty scopes, so they never take
        // part in lookups.
        if (scope !== Empty) {
            // Flattens one level: a chained scope contributes its own scope list instead of being
            // nested inside another chain.
            if (scope is ChainedMemberScope) {
                actualScopes.addAll(scope.scopes)
            } else {
                actualScopes.add(scope)
            }
        }
    }

    // For example, [Empty] gives Empty, [Empty, A] gives A itself, and [A, Chained(B, C)] gives a
    // new ChainedMemberScope over A, B, C with debugName.
    return when (actualScopes.size) {
        0 -> Empty
        1 -> actualScopes[0]
        else -> ChainedMemberScope(debugName, actualScopes.toTypedArray())
    }
}

/**
 * A table with zero requirements maps to the shared EMPTY instance instead of building a new
 * table.
 */
fun create(table: ProtoBuf.VersionRequirementTable): DeserializedVersionRequirementTable {
    if (table.requirementCount == 0) return DeserializedVersionRequirementTable.EMPTY
    return DeserializedVersionRequirementTable.create(table)
}















/**
 * Order matters: a non-null transform wins even for CharSequence elements. A null element matches
 * `CharSequence?`, and a Char is appended directly instead of through toString.
 */
fun StringBuilder.appendElement(element: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

internal fun KotlinType.asTypeProjection() = TypeProjectionImpl(this)

/**
 * Acts only when boxInlineClasses is true; in that case the argument must be a JvmType or the cast
 * throws. A primitive becomes the object type of its wrapper, with the dotted name turned into an
 * internal name, as in java.lang.Integer becoming java/lang/Integer. Every other input is returned
 * unchanged.
 */
fun boxTypeIfNeeded(possiblyPrimitiveType: Any, boxInlineClasses: Boolean): Any {
    if (boxInlineClasses) {
        val jvmType = possiblyPrimitiveType as JvmType
        val primitiveType = if (jvmType is JvmType.Primitive) jvmType.jvmPrimitiveType else null
        if (primitiveType != null) {
            val wrapperFqName = primitiveType.wrapperFqName
            return JvmTypeFactoryImpl.createObjectType(wrapperFqName.asString().replace('.', '/'))
        }
    }
    return possiblyPrimitiveType
}

/**
 * Changes only an ASCII a–z first letter. "abc" becomes "Abc", while "Abc", "1ab" and "élan" come
 * back unchanged, and the empty string is returned as is.
 */
public fun String.capitalizeAsciiOnly(): String {
    if (isEmpty()) return this

    val firstChar = this[0]
    if (firstChar in 'a'..'z') {
        val capitalized = firstChar.uppercaseChar()
        return capitalized + substring(1)
    }

    return this
}

/**
 * Each element goes through createConstantValue, and mapNotNull drops the ones it cannot
 * represent. The array's Kotlin type is computed later from whichever module the lambda is given.
 */
public fun createArrayValue(elements: List<Any?>, primitiveType: PrimitiveType): ArrayValue =
    ArrayValue(elements.toList().mapNotNull(::createConstantValue)) { module -> module.builtIns.getPrimitiveArrayKotlinType(primitiveType) }

/**
 * Boxed primitives and strings map to their matching constant class, and primitive arrays go
 * through createArrayValue. For example, intArrayOf(1, 2) gives an ArrayValue of IntValue(1) and
 * IntValue(2) typed as an Int array.
 */
public fun createConstantValue(value: Any?): ConstantValue<*>? = when (value) {
    is Byte -> ByteValue(value)
    is Short -> ShortValue(value)
    is Int -> IntValue(value)
    is Long -> LongValue(value)
    is Char -> CharValue(value)
    is Float -> FloatValue(value)
    is Double -> DoubleValue(value)
    is Boolean -> BooleanValue(value)
    is String -> StringValue(value)
    is ByteArray -> createArrayValue(value.toList(), PrimitiveType.BYTE)
    is ShortArray -> createArrayValue(value.toList(), PrimitiveType.SHORT)
    is IntArray -> createArrayValue(value.toList(), PrimitiveType.INT)
    is LongArray -> createArrayValue(value.toList(), PrimitiveType.LONG)
    is CharArray -> createArrayValue(value.toList(), PrimitiveType.CHAR)
    is FloatArray -> createArrayValue(value.toList(), PrimitiveType.FLOAT)
    is DoubleArray -> createArrayValue(value.toList(), PrimitiveType.DOUBLE)
    is BooleanArray -> createArrayValue(value.toList(), PrimitiveType.BOOLEAN)
    // A null input gives NullValue, while an unsupported type gives null, so callers can tell a
    // null literal from an unknown value.
    null -> NullValue()
    else -> null
}

/**
 * If the type parameter already declares the requested variance, the projection becomes INVARIANT
 * so the variance is not repeated. For example, for `out T` requested as OUT_VARIANCE the result
 * is invariant, while IN_VARIANCE is kept. A null descriptor never matches, so projectionKind is
 * used.
 */
public fun KotlinType.createProjection(projectionKind: Variance, typeParameterDescriptor: TypeParameterDescriptor?): TypeProjectionImpl =
    TypeProjectionImpl(
        if (typeParameterDescriptor?.variance == projectionKind)
            Variance.INVARIANT
        else
            projectionKind,
        this
    )

/**
 * Returns null when nothing is found. Otherwise it casts the found entry's dao to
 * ReflectKotlinClass.
 */
internal fun ReflectJavaClassFinder.findKotlinClass(classId: ClassId): ReflectKotlinClass? =
    findKotlinClassOrContent(classId)?.let { it.dao as ReflectKotlinClass }

/**
 * Dispatches on the concrete kind of argument list. A simple type reads its i-th argument, an
 * ArgumentList is indexed directly, and any other kind fails through error with its class in the
 * message.
 */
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

/**
 * Combines the qualified name with the resolver's local-class flag for the same index, so local
 * classes keep their marker.
 */
fun NameResolver.getClassId(index: Int): ClassId =
    ClassId.fromString(getQualifiedClassName(index), isLocalClassName(index))

/**
 * With no argument, both the kind filter and the name filter accept everything.
 */
public fun ResolutionScope.getContributedDescriptors(
    kindFilter: DescriptorKindFilter = DescriptorKindFilter.ALL
): Collection<DeclarationDescriptor> =
    getContributedDescriptors(kindFilter, MemberScope.ALL_NAME_FILTER)

/**
 * The first character of the stored string decides whether the result is a special name.
 */
fun NameResolver.getName(index: Int): Name = Name.guessByFirstCharacter(getString(index))

/**
 * Prefers the first bound that is a real class, meaning not an interface or annotation class, and
 * falls back to the first bound. For example, bounds [Comparable<T>, Number] give Number. With
 * assertions disabled, an empty bound list reaches first() and throws NoSuchElementException.
 */
public fun TypeParameterDescriptor.getRepresentativeUpperBound(): KotlinType {
    val upperBounds = upperBounds
    assert(upperBounds.isNotEmpty())

    for (type in upperBounds) {
        // A bound that is itself a type parameter has a non-class descriptor, gives null here, and
        // is skipped.
        val classDescriptor = type.constructor.declarationDescriptor as? ClassDescriptor
        if (classDescriptor != null &&
            classDescriptor.kind != ClassKind.INTERFACE &&
            classDescriptor.kind != ClassKind.ANNOTATION_CLASS
        ) {
            return type
        }
    }

    return upperBounds.first()
}

/**
 * Tests for ASCII A–Z only. An index outside the string throws.
 */
internal fun isUpperCaseCharAt(index: Int, str: String) = str[index] in 'A'..'Z'

/**
 * The iterator serves as both the receiver and the completion of the coroutine. The coroutine is
 * only created here; it first runs when the iterator is advanced, so nextStep has to be set before
 * the iterator is returned.
 */
fun <T> iterator(block: suspend SequenceScope<T>.() -> Unit): SequenceBuilderIterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    iterator.nextStep = block.createCoroutineUnintercepted(iterator, iterator)
    return iterator
}

/**
 * A flexible type yields its lower bound, and any other type must be simple or the `!!` throws.
 */
public fun TypeSystemContext.lowerBoundIfFlexible(type: KotlinTypeMarker): SimpleTypeMarker =
    type.asFlexibleType()?.lowerBound() ?: type.asSimpleType()!!


/**
 * Special names come back untouched. Keywords and names with any character other than a letter,
 * digit or underscore are wrapped in backticks: "fun" becomes "`fun`", "my-name" becomes
 * "`my-name`", and "foo_1" stays "foo_1".
 */
fun Name.render(): String = if (isSpecial) asString() else buildString {
    val nameString = asString()
    if (KeywordStringsGenerated.KEYWORDS.contains(nameString)) {
        append('`')
        append(asString())
        append('`')
    } else {
        for (element in nameString) {
            if (!element.isLetterOrDigit() && element != '_') {
                append('`')
                append(nameString)
                append('`')
                // Stops at the first offending character so the name is wrapped only once.
                return@buildString
            }
        }

        append(asString())
    }
}

/**
 * `isNotEmpty` checks the builder, not the list, so a dot goes only between segments. For example,
 * [a, fun] gives "a.`fun`".
 */
internal fun renderFqName(pathSegments: List<Name>): String = buildString {
    for (name in pathSegments) {
        if (isNotEmpty()) append(".")
        append(name.render())
    }
}

/**
 * Replaces every type argument with a star projection, as in List<String> becoming List<*>. Only
 * types whose constructor has parameters and a declaration descriptor change. For a flexible type,
 * each bound is rewritten on its own and then recombined.
 */
public fun KotlinType.replaceArgumentsWithStarProjections(): UnwrappedType {
    val type = unwrap()

    val bounds = if (type is FlexibleType) {
        val lowerBound = type.lowerBound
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
        // Any unwrapped type that is neither flexible nor simple ends here with an exception.
        throw NoWhenBranchMatchedException()
    }

    // Copies any enhancement of the original type onto the rewritten one.
    return bounds.inheritEnhancement(type)
}

/**
 * With the flag set, the fallback is expected if it is present, otherwise default if it is
 * present, otherwise null. An explicit `over` then replaces the fallback, except that expected
 * plus over == default gives null. For example, with {A, B}, expected A and default B: over null
 * gives A, over B gives null, and over C gives C.
 */
public fun <E : Enum<E>> select(
    elements: Set<E>,
    expected: E,
    default: E,
    over: E?,
    useCommonKmpObservance: Boolean
): Any? {
    if (useCommonKmpObservance) {
        val fallback = if (elements.contains(expected)) expected else default.takeIf { it in elements }
        return when {
            fallback == expected && over == default -> null
            over == null -> fallback
            else -> over
        }
    }

    // Without the flag, over is merged into the set, and only a single distinct value survives.
    // For example, {A} with over A gives A, while {A} with over B gives null.
    val all: Set<E> = if (over != null) elements.plus(over).toSet() else elements
    return all.singleOrNull()
}

/**
 * Uses the Java name when the class has a mapped Java counterpart, for example kotlin.String
 * giving java/lang/String. Otherwise the internal name is computed from the descriptor, and that
 * class name is then combined with signatureBuilder.
 */
public fun signature(classDescriptor: ClassDescriptor, signatureBuilder: String): String {
    val numberedClassId = JavaToKotlinClassMap.mapKotlinToJava(classDescriptor.fqNameSafe.toUnsafe())
    val className = numberedClassId?.let { JvmClassName.byClassId(it).internalName }
        ?: computeInternalName(classDescriptor)

    return JvmTypeFactoryImpl.signature(className, signatureBuilder)
}

/**
 * Runs block at once on the current thread, passing receiver first and job second, and turns a
 * thrown exception into a CompletedExceptionally result.
 */
public fun <T> startUndispatchedOrReturn(
    job: ScopeCoroutine<T>,
    receiver: ScopeCoroutine<T>,
    block: (ScopeCoroutine<T>, ScopeCoroutine<T>) -> Any?
): Any? {
    val result = try {
        block.invoke(receiver, job)
    } catch (e: Throwable) {
        CompletedExceptionally(e, false)
    }
    // If the block suspended, nothing is completed here; the coroutine resumes and finishes later.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completes the job once with the result. If children are still running, the caller sees a
    // suspension; if the final state is exceptional, its cause is rethrown; any other state is
    // unboxed to the plain value.
    val state = job.makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

/**
 * Strips a dotted prefix. For example, a.b.c with prefix a.b gives c, a.b with prefix a.b gives
 * ROOT, and a root prefix returns the name unchanged. The "." appended to the prefix keeps a.bc
 * from counting as under a.b.
 */
public fun FqName.tail(prefix: FqName): FqName =
    when {
        this == prefix -> FqName.ROOT
        prefix.isRoot -> this
        !asString().startsWith(prefix.asString() + ".") -> this
        else -> FqName(asString().substring(prefix.asString().length + 1))
    }

/**
 * Lowercases ASCII letters only, so the result does not depend on locale. The builder is sized to
 * the input length up front.
 */
internal fun String.toLowerCase() = buildString(this@toLowerCase.length) {
    for (c in this@toLowerCase) {
        append(if (c in 'A'..'Z') c.lowercaseChar() else c)
    }
}

/**
 * A simple type gives its own constructor, and any other type uses the constructor of its lower
 * bound.
 */
public fun TypeSystemContext.typeConstructor(type: KotlinTypeMarker): TypeConstructorMarker {
    return type.asSimpleType()?.typeConstructor() ?: type.lowerBoundIfFlexible().typeConstructor()
}

/**
 * The mirror of lowerBoundIfFlexible: a flexible type yields its upper bound, and any other type
 * must be simple or the `!!` throws.
 */
public fun TypeSystemContext.upperBoundIfFlexible(type: KotlinTypeMarker): SimpleTypeMarker =
    type.asFlexibleType()?.upperBound() ?: type.asSimpleType()!!
