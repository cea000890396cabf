/*
 * Stores every argument of one DownloadSection call so Compose can replay that call during
 * recomposition, supplying the current Composer and recomputed changed flags; it adds no logic of
 * its own.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavHostController

import kotlin.jvm.functions.Function2

import org.tornevio.map.model.MapPackage

// Recomposes DownloadSection with the captured arguments.
class PackageManageScreenLambda10(
  val controller: NavHostController,
  val mapPackage: MapPackage,
  val model: DownloadViewModel,
  val downloading: Boolean,
  val downloaded: Long,
  val totalSize: Long?,
  val downloadError: String?,
  val pendingInfo: String?,
  val onPendingInfoChange: (Any?) -> Unit,
  val onDownloadErrorChange: (Any?) -> Unit,
  val onShowDeleteDialogChange: (Any?) -> Unit,
  changed: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    val changedFlags = updateChangedFlags(905969665)
    // Arguments go through in constructor order, so DownloadSection receives the same state values
    // and the same three callbacks that were captured.
    DownloadSection(
      controller, mapPackage, model, downloading, downloaded, totalSize, downloadError, pendingInfo,
      onPendingInfoChange, onDownloadErrorChange, onShowDeleteDialogChange, composer, changedFlags,
    )
  }
}
