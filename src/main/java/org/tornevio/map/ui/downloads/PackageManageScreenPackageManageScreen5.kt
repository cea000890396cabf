package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import kotlin.jvm.functions.Function2

import org.tornevio.map.model.MapPackage

// Screen body: a scrollable column with the package details, download section and back button.
class PackageManageScreenPackageManageScreen5(
  val mapPackage: MapPackage,
  val controller: NavHostController,
  val model: DownloadViewModel,
  val downloading: Boolean,
  val downloaded: Long,
  val totalSize: Long?,
  val downloadError: MutableState<Any?>,
  val pendingInfo: MutableState<Any?>,
  val showDeleteDialog: MutableState<Any?>,
) : Function2<Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(composer: Composer, changed: Int) {
    // Low two bits equal 2 means nothing changed. If the composer may skip, the previous column is
    // reused.
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      // imePadding comes before verticalScroll, which keeps content above the keyboard. Padding
      // after the scroll puts the 24dp inset inside the scrolling content.
      val modifier = Modifier.fillMaxSize().imePadding()
        .verticalScroll(rememberScrollState(composer))
        .padding(24.dp)
      // Children are separated by 16dp and aligned to the start edge.
      val measurePolicy = columnMeasurePolicy(Arrangement.spacedBy(16.dp), Alignment.Start, composer, 6)
      val compositeKeyHash = composer.compoundKeyHash
      val localMap = composer.currentCompositionLocalMap
      val materialized = materializeModifier(composer, modifier)
      val factory = ComposeUiNode.Constructor
      // A layout node is created on first composition and reused afterwards. The measure policy,
      // locals, key hash and modifier are then pushed into it.
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(factory)
      } else {
        composer.useNode()
      }
      Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
      Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
      val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
      // The key hash is applied only on insert or when it differs from the remembered value, which
      // avoids redundant node updates.
      if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
        composer.updateRememberedValue(compositeKeyHash)
        composer.apply(compositeKeyHash, setCompositeKeyHash)
      }
      Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)

      // The call order sets the top-to-bottom order of the blocks in the column.
      PackageHeader(mapPackage, composer, 0)
      ProjectInfoBlock(mapPackage, composer, 0)
      PriceBlock(mapPackage, composer, 0)
      FlavorInfoCard(mapPackage, composer, 0)
      val downloadErrorValue = downloadError.value as String?
      val pendingInfoValue = pendingInfo.value as String?

      composer.startReplaceGroup(-1931150405)
      // These setters are created only on first composition and never refreshed, so they keep
      // writing to the state holders captured then.
      var onPendingInfoChange = composer.rememberedValue()
      if (onPendingInfoChange == Composer.Empty) {
        // Id 2 accepts null, so the section can clear the pending message.
        onPendingInfoChange = PackageManageScreenLambda15(pendingInfo, 2)
        composer.updateRememberedValue(onPendingInfoChange)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1931148739)
      var onDownloadErrorChange = composer.rememberedValue()
      if (onDownloadErrorChange == Composer.Empty) {
        // Id 3 accepts null, so a new attempt can clear the error.
        onDownloadErrorChange = PackageManageScreenLambda15(downloadError, 3)
        composer.updateRememberedValue(onDownloadErrorChange)
      }
      composer.endReplaceGroup()

      composer.startReplaceGroup(-1931146976)
      var onShowDeleteDialogChange = composer.rememberedValue()
      if (onShowDeleteDialogChange == Composer.Empty) {
        // Id 4 requires a Boolean; any other value fails the cast.
        onShowDeleteDialogChange = PackageManageScreenLambda15(showDeleteDialog, 4)
        composer.updateRememberedValue(onShowDeleteDialogChange)
      }
      composer.endReplaceGroup()

      // 905969664 has its low force bit clear, unlike the 905969665 used when DownloadSection
      // recomposes on its own.
      DownloadSection(
        controller, mapPackage, model, downloading, downloaded, totalSize, downloadErrorValue, pendingInfoValue,
        onPendingInfoChange as (Any?) -> Unit, onDownloadErrorChange as (Any?) -> Unit,
        onShowDeleteDialogChange as (Any?) -> Unit, composer, 905969664,
      )

      composer.startReplaceGroup(-1931144697)
      // The back handler is rebuilt when the controller instance changes, so it never pops through
      // an earlier controller.
      val controllerChanged = composer.changedInstance(controller)
      var onBack = composer.rememberedValue()
      if (controllerChanged || onBack == Composer.Empty) {
        val back: () -> Unit = { controller.popBackStack() }
        onBack = back
        composer.updateRememberedValue(onBack)
      }
      composer.endReplaceGroup()
      OutlinedButton(
        onBack as () -> Unit, null, false, null, null, null, null, null,
        `ComposableSingletons$PackageManageScreenKt`.lambda_1, composer, 805306368, 510,
      )
      // This closes the node opened by startReusableNode, so every column child must be emitted
      // before it.
      composer.endNode()
    }
  }
}
