/*
 * Wraps a single back-stack pop as a suspend function value, so that it can serve as the block of
 * a coroutine launch.
 */
package org.tornevio.map.ui.downloads

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched after a successful premium download; it leaves the screen.
 */
class PremiumDownloadPopBack(
  val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Pops one destination. The scope argument is ignored.
    navController.popBackStack()
  }
}
