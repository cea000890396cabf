package org.tornevio.map.ui.downloads

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer

import kotlin.jvm.functions.Function2

// Dialog button that runs onConfirm; classId selects the button label.
class PackageManageScreenDeleteDialog1(
  val onConfirm: () -> Unit,
  val classId: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    when (classId) {
      0 -> {
        // The low two changed bits equal 2 when no parameter changed. If the composer can also
        // skip, the earlier output is kept.
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          // The branches differ only in the label content: lambda_9 for id 0, lambda_10 otherwise.
          TextButton(
            onConfirm, null, false, null, null, null, null,
            `ComposableSingletons$PackageManageScreenKt`.lambda_9, composer, 805306368, 510,
          )
        }
      }
      else -> {
        if ((changed and 3) == 2 && composer.skipping) {
          composer.skipToGroupEnd()
        } else {
          TextButton(
            onConfirm, null, false, null, null, null, null,
            `ComposableSingletons$PackageManageScreenKt`.lambda_10, composer, 805306368, 510,
          )
        }
      }
    }
  }
}
