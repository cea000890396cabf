/*
 * Lays out the download button's row content: a cloud-download icon, an 8 dp gap, then a label
 * that switches to a loading text while downloading is true.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.tornevio.map.stripe.R

// Content of the download button: icon and a label that reflects the loading state.
class DownloadButtonLabel(
  val classId: Int,
  val downloading: Boolean,
) {
  @Composable
  operator fun invoke() {
    // Id 0 builds labels from localized string resources. Any other id hard-codes English labels.
    when (classId) {
      0 -> {
        // The null content description marks the icon as decorative, so accessibility services
        // read only the label.
        Icon(Icons.Default.CloudDownload, null)
        Spacer(Modifier.width(8.dp))
        // For example, downloading = true gives the button_loading string, and false gives
        // button_download_package.
        val label: String
        if (downloading) {
          label = stringResource(R.string.button_loading)
        } else {
          label = stringResource(R.string.button_download_package)
        }
        Text(label)
      }
      else -> {
        Icon(Icons.Default.CloudDownload, null)
        Spacer(Modifier.width(8.dp))
        // These fixed labels bypass string resources, so they stay English whatever the device
        // locale.
        Text(if (downloading) "Loading\u2026" else "Download")
      }
    }
  }
}
