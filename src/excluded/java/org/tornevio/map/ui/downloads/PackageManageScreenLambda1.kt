/*
 * Re-runs PackageManageScreen with the captured controller, package id and view model when Compose
 * invokes this object with a Composer; classId picks a branch, but each branch makes the same
 * call.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavHostController

import kotlin.jvm.functions.Function2

// Recomposes PackageManageScreen; both variants share the same body.
class PackageManageScreenLambda1(
  val controller: NavHostController,
  val mapPackageId: Int,
  val model: DownloadViewModel,
  changed: Int,
  val classId: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    when (classId) {
      0 -> {
        // Flags are derived from a fixed 1, not from the incoming changed value.
        val changedFlags = updateChangedFlags(1)
        PackageManageScreen(controller, mapPackageId, model, composer, changedFlags)
      }
      else -> {
        val changedFlags = updateChangedFlags(1)
        PackageManageScreen(controller, mapPackageId, model, composer, changedFlags)
      }
    }
  }
}
