package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import kotlin.jvm.functions.Function3

import org.tornevio.map.stripe.R

// Content of the download button: icon and a label that reflects the loading state.
class PackageManageScreenDownloadSection4(
  val classId: Int,
  val downloading: Boolean,
) : Function3<RowScope, Composer, Int, Unit> {
  override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
    // Id 0 builds labels from localized string resources. Any other id hard-codes English labels.
    when (classId) {
      0 -> {
        // The body is skipped only when the force bit 0x1 is clear, bit 0x10 is set, and the
        // composer allows skipping.
        if ((changed and 0x11) == 16 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          Icon(Icons.Default.CloudDownload, null, null, 0L, composer, 48, 12)
          Spacer(composer, Modifier.width(8.dp))
          val label: String
          if (downloading) {
            // Distinct group keys keep the two label branches in separate slots, so switching
            // downloading replaces the label content cleanly.
            composer.startReplaceGroup(2038884533)
            label = stringResource(R.string.button_loading, composer)
            composer.endReplaceGroup()
          } else {
            composer.startReplaceGroup(2038887390)
            label = stringResource(R.string.button_download_package, composer)
            composer.endReplaceGroup()
          }
          Text(label, null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 131070)
        }
      }
      else -> {
        if ((changed and 0x11) == 16 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          Icon(Icons.Default.CloudDownload, null, null, 0L, composer, 48, 12)
          Spacer(composer, Modifier.width(8.dp))
          // These fixed labels bypass string resources, so they stay English whatever the device
          // locale.
          Text(
            if (downloading) "Loading\u2026" else "Download", null, 0L, 0L, null, 0L, 0L, 0,
            false, 0, 0, null, composer, 0, 131070,
          )
        }
      }
    }
  }
}
