/*
 * Coroutine body that asks DownloadViewModel to refresh ownership for the captured package,
 * identified only by its id.
 */
package org.tornevio.map.ui.downloads

import kotlinx.coroutines.CoroutineScope

import org.tornevio.map.model.MapPackage

class PackageManageScreenPackageManageScreen41(
  val viewModel: DownloadViewModel,
  val mapPackage: MapPackage,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val id = mapPackage.id
    viewModel.refreshOwnershipForPackage(id)
  }
}
