/*
 * Click handler that resets the error and pending messages, wraps the string held in state as
 * Stripe authorization, and hands the package to the view model's download queue with a
 * PackageDownloadResult callback.
 */
package org.tornevio.map.ui.downloads

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import org.tornevio.map.model.MapPackage

// Starts a Stripe-authorized download of the package.
class PackageManageScreenLambda16(
  val onDownloadErrorChange: Function1<String?, Unit?>,
  val onPendingInfoChange: Function1<String?, Unit?>,
  val model: DownloadViewModel,
  val mapPackage: MapPackage,
  val state: MutableState<Any?>,
  val context: Context,
  val controller: NavHostController,
) : Function0<Unit> {
  override fun invoke() {
    onDownloadErrorChange(null)
    onPendingInfoChange(null)
    // state must hold a non-null String by now; otherwise the cast throws and nothing is enqueued.
    val auth = PackageAuth.Stripe(state.value as String)
    val callback = PackageDownloadResult(onDownloadErrorChange, context, controller, 1)
    model.enqueuePackageDownload(mapPackage, auth, callback)
  }
}
