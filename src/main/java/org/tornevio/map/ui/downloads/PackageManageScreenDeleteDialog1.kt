package org.tornevio.map.ui.downloads

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// Dialog button that runs onConfirm; classId selects the button label.
class PackageManageScreenDeleteDialog1(
  val onConfirm: () -> Unit,
  val classId: Int,
) {
  @Composable
  operator fun invoke() {
    when (classId) {
      0 -> {
        // The branches differ only in the label content: lambda_9 for id 0, lambda_10 otherwise.
        TextButton(onConfirm, content = ComposableSingletons.PackageManageScreenKt.lambda_9)
      }
      else -> {
        TextButton(onConfirm, content = ComposableSingletons.PackageManageScreenKt.lambda_10)
      }
    }
  }
}
