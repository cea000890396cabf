package org.tornevio.map.docs

import java.util.Collections
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.FunctionDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.`FunctionDescriptorImpl$2`
import kotlin.reflect.jvm.internal.impl.resolve.scopes.LazyScopeAdapter
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager
import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor
import kotlin.reflect.jvm.internal.impl.utils.SmartList

@Suppress("UNCHECKED_CAST")
internal class TocViewCallbacks(
    private val classId: Int,
    private val subject: Any?,
    private val argument: Any?,
) : () -> Any {
    /**
     * Dispatches on classId and casts subject and argument per branch, so a mismatched pairing
     * throws ClassCastException.
     */
    override fun invoke(): Any {
        when (classId) {
            2 -> {
                val desc = subject as AbstractTypeParameterDescriptor

                // The member scope gets a callback that receives this object, and NO_LOCKS means
                // that computation runs without a lock.
                return KotlinTypeFactory.simpleTypeWithNonTrivialMemberScope(
                    Collections.emptyList(),
                    Annotations.EMPTY,
                    LazyScopeAdapter(
                        LockBasedStorageManager.NO_LOCKS,
                        `FunctionDescriptorImpl$2`(1, this),
                    ),
                    desc.typeConstructor,
                    false,
                )
            }
            1 -> {
                val desc = subject as AbstractTypeParameterDescriptor
                val storage = argument as StorageManager
                return AbstractTypeParameterDescriptor.TypeParameterTypeConstructor(desc, storage)
            }
            // This branch backs OnOpenPage: calling it passes the stored entry to the stored
            // callback.
            0 -> {
                val toc = argument as (TocEntry) -> Unit
                val entry = subject as TocEntry
                toc(entry)
                return Unit
            }
            else -> {
                val fd = subject as FunctionDescriptorImpl
                val substitutor = argument as TypeSubstitutor

                // Holds one result per overridden descriptor, in the same order as
                // getOverriddenDescriptors.
                val result = SmartList<FunctionDescriptor>()
                for (overridden in fd.getOverriddenDescriptors() as Collection<FunctionDescriptor>) {
                    result.add(overridden.substitute_2(substitutor))
                }

                return result
            }
        }
    }
}

/**
 * Builds the click handler for one TOC entry; invoking it calls toc(value).
 */
internal fun OnOpenPage(value: TocEntry, toc: (TocEntry) -> Unit) =
    TocViewCallbacks(0, value, toc)
