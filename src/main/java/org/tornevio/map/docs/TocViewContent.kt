package org.tornevio.map.docs

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.StaticProvidableCompositionLocal
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import java.io.File
import kotlin.math.MathKt
import org.tornevio.map.model.MapPackage
import org.tornevio.map.stripe.R

/**
 * Composable bodies selected by classId. onBack holds a different value per branch: the back
 * callback (0), the maps directory File (1), a TocEntry (2), or a MapPackage (any other id).
 */
internal class TocViewContent(
    private val classId: Int,
    private val onBack: Any,
) : (Any, Any, Any) -> Any {
    override fun invoke(p1: Any, p2: Any, p3: Any): Any {
        when (classId) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                run {
                    p1 as LazyItemScopeImpl
                    p2 as ComposerImpl

                    p3 as Int

                    // The body runs unless p3 masked with 0x11 equals 0x10 while the composer is
                    // skipping. In that case the whole group is skipped, and the branches below
                    // use the same check.
                    if ((p3 and 0x11 != 0x10 || !p2.skipping)) {
                        // Adds 20 of spacing, then a full-width outlined back button labelled by
                        // lambda_1.
                        SpacerKt.Spacer(p2, SizeKt.height_3ABfNKs(Modifier.Companion, 20f))
                        val onBack = onBack as () -> Unit
                        val element: FillElement = SizeKt.FillWholeMaxWidth
                        val lambda1: ComposableLambdaImpl = `ComposableSingletons$DocumentationScreenKt`.lambda_1
                        CardKt.OutlinedButton(
                            onBack, element, false, null, null, null, null, null,
                            lambda1, p2, 805306416, 508,
                        )
                    } else {
                        p2.skipToGroupEnd()
                    }
                    return Unit
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                run {
                    p1 as ColumnScopeInstance
                    p2 as ComposerImpl

                    p3 as Int

                    if ((p3 and 0x11 != 0x10 || !p2.skipping)) {
                        // Shows only the last path segment of the directory, with 16 padding.
                        val mapsDir = onBack as File
                        TextKt.Text__4IGK_g(
                            mapsDir.name, SpacerKt.padding_3ABfNKs(Modifier.Companion, 16f), 0L, 0L,
                            null, 0L, 0L, 0, false, 0, 0, null, p2, 48, 131068,
                        )
                    } else {
                        p2.skipToGroupEnd()
                    }
                    return Unit
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                run {
                    p1 as RowScopeInstance
                    p2 as ComposerImpl

                    p3 as Int

                    if ((p3 and 0x11 != 0x10 || !p2.skipping)) {
                        val item = onBack as TocEntry
                        TextKt.Text__4IGK_g(
                            item.title, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0,
                            null, p2, 0, 131070,
                        )
                    } else {
                        p2.skipToGroupEnd()
                    }
                    return Unit
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                run {
                    p1 as ColumnScopeInstance
                    p2 as ComposerImpl

                    p3 as Int

                    if ((p3 and 0x11 != 0x10 || !p2.skipping)) {
                        // Column with 12dp padding, emitted directly as a layout node.
                        val modifier = SpacerKt.padding_3ABfNKs(Modifier.Companion, 12f)
                        val policy: ColumnMeasurePolicy =
                            ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, p2, 0)
                        val compoundKeyHash = p2.compoundKeyHash
                        val localMap: PersistentCompositionLocalMap = p2.currentCompositionLocalScope()
                        val materialized = Actual_jvmKt.materializeModifier(p2, modifier)
                        val constructor = ComposeUiNode.Constructor
                        // Creates the node when inserting and reuses it otherwise. The setters
                        // below run on that node before the texts are emitted as its children.
                        p2.startReusableNode()
                        if (p2.inserting) {
                            p2.createNode(constructor)
                        } else {
                            p2.useNode()
                        }
                        AnchoredGroupPath.set_impl(p2, policy, ComposeUiNode.SetMeasurePolicy)
                        AnchoredGroupPath.set_impl(p2, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                        // The key hash is written only on insertion or when it differs from the
                        // remembered value.
                        if (p2.inserting || p2.rememberedValue() != compoundKeyHash) {
                            `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, p2, compoundKeyHash, setKeyHash)
                        }
                        AnchoredGroupPath.set_impl(p2, materialized, ComposeUiNode.SetModifier)

                        val mp = onBack as MapPackage
                        val local: StaticProvidableCompositionLocal = TypographyKt.LocalTypography
                        // The title falls back to fileName when projectDisplayName is null.
                        TextKt.Text__4IGK_g(
                            mp.projectDisplayName ?: mp.fileName, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0,
                            (p2.consume(local) as Typography).titleSmall, p2, 0, 65534,
                        )
                        // The replace group keeps slots stable whether or not the file-name line
                        // appears, and p2.end(false) closes it.
                        p2.startReplaceGroup(687912635)
                        // A null display name also differs from fileName, so fileName then appears
                        // both as the title and here. When the display name equals the file name,
                        // only the title is shown.
                        if (mp.projectDisplayName != mp.fileName) {
                            val bodySmall: TextStyle = (p2.consume(local) as Typography).bodySmall
                            TextKt.Text__4IGK_g(
                                mp.fileName, null,
                                (p2.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                                null, 0L, 0L, 0, false, 0, 0, bodySmall, p2, 0, 65530,
                            )
                        }
                        p2.end(false)
                        // This branch shows the missing-on-server status line in the error colour
                        // for every package it renders.
                        TextKt.Text__4IGK_g(
                            MathKt.stringResource(R.string.status_missing_on_server, p2), null,
                            (p2.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error, 0L, null, 0L, 0L, 0,
                            false, 0, 0, (p2.consume(local) as Typography).bodySmall, p2, 0, 65530,
                        )
                        // Closes the node opened by startReusableNode, after all three texts are
                        // emitted into it.
                        p2.end(true)
                    } else {
                        p2.skipToGroupEnd()
                    }
                    return Unit
                }
            }
        }
    }
}
