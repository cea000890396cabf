/*
 * Replays one of four package detail composables, each taking only the captured MapPackage, with
 * classId choosing which: 0 gives FlavorInfoCard, 1 PackageHeader, 2 PriceBlock.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import kotlin.jvm.functions.Function2

import org.tornevio.map.model.MapPackage

// Recomposes one of the package detail blocks, selected by classId.
class PackageManageScreenLambda7(
  val mapPackage: MapPackage,
  changed: Int,
  val classId: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    when (classId) {
      0 -> {
        val changedFlags = updateChangedFlags(1)
        FlavorInfoCard(mapPackage, composer, changedFlags)
      }
      1 -> {
        val changedFlags = updateChangedFlags(1)
        PackageHeader(mapPackage, composer, changedFlags)
      }
      2 -> {
        val changedFlags = updateChangedFlags(1)
        PriceBlock(mapPackage, composer, changedFlags)
      }
      else -> {
        // Any classId outside 0 to 2, negatives included, lands here and renders ProjectInfoBlock
        // instead of failing.
        val changedFlags = updateChangedFlags(1)
        ProjectInfoBlock(mapPackage, composer, changedFlags)
      }
    }
  }
}
