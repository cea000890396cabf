/*
 * Turns a download's success flag and optional error into UI effects for the package screen. It is
 * a two-argument function value, so download code can report its outcome through it once. context
 * supplies the fallback error text, and controller is the navigation target.
 */
package org.tornevio.map.ui.downloads

import android.content.Context

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.tornevio.map.stripe.R

// Download result: navigates back on the main thread on success, otherwise reports the error.
class PackageDownloadResult(
  val onError: Function1<String?, Unit?>,
  val context: Context,
  val controller: NavHostController,
  val classId: Int,
) : Function2<Boolean, String?, Unit> {
  override fun invoke(success: Boolean, error: String?) {
    // Both ids only pop the back stack on success. Id 0 uses the DownloadSection body and any
    // other id uses the PremiumDownloadBlock body.
    when (classId) {
      0 -> {
        // message is a local copy, so the null fallback below never touches the parameter.
        var message = error
        if (success) {
          // NavController must be used on the main thread, so the pop is launched on
          // Dispatchers.Main rather than run on the caller's thread.
          CoroutineScope(Dispatchers.Main).launch(block = DownloadSectionPopBack(controller))
        } else {
          // A failure without a message still shows text, the localized unknown-error string.
          if (message == null) {
            // Because of this fallback, onError never receives null. For example, (false, null)
            // reports the localized unknown-error text.
            message = context.getString(R.string.error_unknown)
          }
          // onError returns Unit?, and that result is discarded.
          onError(message)
        }
      }
      else -> {
        var message = error
        if (success) {
          // The scope is created on the spot and nothing holds it, so the launched pop is not
          // cancelled together with the screen.
          CoroutineScope(Dispatchers.Main).launch(block = PremiumDownloadPopBack(controller))
        } else {
          if (message == null) {
            message = context.getString(R.string.error_unknown)
          }
          onError(message)
        }
      }
    }
  }
}
