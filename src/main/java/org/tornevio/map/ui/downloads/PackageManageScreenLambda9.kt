/*
 * Click handler that picks how to authorize a package download: open packages need none, owned
 * ones use the stored Google Play purchase token for the package's google_play product id, and
 * anything else is ignored.
 */
package org.tornevio.map.ui.downloads

import android.content.Context

import androidx.navigation.NavHostController

import org.tornevio.map.model.MapPackage
import org.tornevio.map.stripe.R

// Starts the download of an open package or of one owned through Google Play.
class PackageManageScreenLambda9(
  val onDownloadErrorChange: Function1<String?, Unit?>,
  val mapPackage: MapPackage,
  val model: DownloadViewModel,
  val context: Context,
  val controller: NavHostController,
) : Function0<Unit> {
  override fun invoke() {
    var token: String? = null
    onDownloadErrorChange(null)
    val auth: PackageAuth
    if (mapPackage.isOpen) {
      auth = PackageAuth.Open
    } else {
      // A package that is neither open nor owned returns without showing any error.
      if (!mapPackage.isOwned) {
        return
      }
      val entry = mapPackage.price["google_play"]
      val productId = entry?.product_id
      if (productId != null) {
        token = model.playOwnedPurchaseTokens[productId]
      }
      // A missing price entry, product id or stored token, or a blank token, ends here with the
      // generic error.
      if (token == null || token.isBlank()) {
        onDownloadErrorChange(context.getString(R.string.error_unknown))
        return
      }
      auth = PackageAuth.Play(token)
    }
    model.enqueuePackageDownload(
      mapPackage, auth,
      PackageDownloadResult(onDownloadErrorChange, context, controller, 0),
    )
  }
}
