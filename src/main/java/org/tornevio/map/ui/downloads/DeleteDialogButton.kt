/*
 * Renders a dialog TextButton that calls onConfirm when clicked, with its label taken from
 * prebuilt composable singletons.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

// Dialog button that runs onConfirm; classId selects the button label.
class DeleteDialogButton(
  val onConfirm: () -> Unit,
  val classId: Int,
) {
  @Composable
  operator fun invoke() {
    // Any id other than 0, not only 1, picks the cancel label.
    when (classId) {
      0 -> {
        // The branches differ only in the label content: confirmDeleteLabel for id 0, cancelLabel otherwise.
        TextButton(onConfirm, content = ComposableSingletons.PackageManageScreenKt.confirmDeleteLabel)
      }
      else -> {
        TextButton(onConfirm, content = ComposableSingletons.PackageManageScreenKt.cancelLabel)
      }
    }
  }
}
