/*
 * Stores the arguments of one PremiumDownloadBlock call so Compose can replay it on recomposition
 * with the current Composer; unlike the DownloadSection replay, no delete-dialog callback is
 * captured or passed.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavHostController

import kotlin.jvm.functions.Function2

import org.tornevio.map.model.MapPackage

// Recomposes PremiumDownloadBlock with the captured arguments.
class PackageManageScreenLambda17(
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
  changed: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    val changedFlags = updateChangedFlags(905969665)
    // Only the pending-info and download-error callbacks are forwarded, in the order the
    // parameters were captured.
    PremiumDownloadBlock(
      controller, mapPackage, model, downloading, downloaded, totalSize, downloadError, pendingInfo,
      onPendingInfoChange, onDownloadErrorChange, composer, changedFlags,
    )
  }
}
