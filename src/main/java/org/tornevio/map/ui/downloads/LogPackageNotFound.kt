/*
 * Packs an error log line into a suspend function value, so that an effect can run it with the id
 * it was built with.
 */
package org.tornevio.map.ui.downloads

import android.util.Log

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that only logs a missing package id; it does not navigate.
 */
class LogPackageNotFound(
  val mapPackageId: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The id goes into the message as given. The scope argument is ignored.
    Log.e("Tornevio", "Package not found for ID $mapPackageId")
  }
}
