/*
 * Lays out the package management screen from values the caller has already read: the package, its
 * download flag and byte counts, and three state holders. The holders are typed Any? and are read
 * back here with casts. downloadError and pendingInfo must therefore hold a String or null, and
 * showDeleteDialog must hold a Boolean. The StateSetter ids chosen below enforce the same types on
 * writes. Values flow down into DownloadSection, and edits flow back up through the setters into
 * holders that the caller owns and observes.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import org.tornevio.map.model.MapPackage

// Screen body: a scrollable column with the package details, download section and back button.
class PackageManageScreenBody(
  val mapPackage: MapPackage,
  val controller: NavHostController,
  val model: DownloadViewModel,
  val downloading: Boolean,
  val downloaded: Long,
  val totalSize: Long?,
  val downloadError: MutableState<Any?>,
  val pendingInfo: MutableState<Any?>,
  val showDeleteDialog: MutableState<Any?>,
) {
  /**
   * downloadError and pendingInfo are read during composition, so a write through their setters
   * recomposes this body.
   */
  @Composable
  operator fun invoke() {
    // imePadding comes before verticalScroll, which keeps content above the keyboard. Padding
    // after the scroll puts the 24dp inset inside the scrolling content.
    val modifier = Modifier.fillMaxSize().imePadding()
      .verticalScroll(rememberScrollState())
      .padding(24.dp)
    // Children are separated by 16dp and aligned to the start edge.
    Column(modifier, Arrangement.spacedBy(16.dp), Alignment.Start) {
      // The call order sets the top-to-bottom order of the blocks in the column.
      PackageHeader(mapPackage)
      // ProjectInfoBlock shows at most one status line. PriceBlock and FlavorInfoCard draw nothing
      // for open packages.
      ProjectInfoBlock(mapPackage)
      PriceBlock(mapPackage)
      FlavorInfoCard(mapPackage)
      // The cast throws if the holder was ever given a non-String. A null passes through and hides
      // the error text downstream.
      val downloadErrorValue = downloadError.value as String?
      val pendingInfoValue = pendingInfo.value as String?

      // These setters are created only on first composition and never refreshed, so they keep
      // writing to the state holders captured then.
      // Id 2 accepts null, so the section can clear the pending message.
      val onPendingInfoChange = remember { StateSetter(pendingInfo, 2) }
      // Id 3 accepts null, so a new attempt can clear the error.
      val onDownloadErrorChange = remember { StateSetter(downloadError, 3) }
      // Id 4 requires a Boolean; any other value fails the cast.
      val onShowDeleteDialogChange = remember { StateSetter(showDeleteDialog, 4) }

      // DownloadSection receives only values and setters, never the holders themselves.
      DownloadSection(
        controller, mapPackage, model, downloading, downloaded, totalSize, downloadErrorValue, pendingInfoValue,
        onPendingInfoChange, onDownloadErrorChange, onShowDeleteDialogChange,
      )

      // The back handler is rebuilt when the controller instance changes, so it never pops through
      // an earlier controller.
      val onBack = remember<() -> Unit>(controller) { { controller.popBackStack() } }
      // As the last child, the back button sits below the download section, at the end of the
      // scrolling content.
      OutlinedButton(onBack, content = ComposableSingletons.PackageManageScreenKt.backButtonContent)
    }
  }
}
