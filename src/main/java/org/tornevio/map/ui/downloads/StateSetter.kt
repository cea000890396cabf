/*
 * Lets one class stand in for the value-change lambdas the screens need, writing a cast value into
 * a single untyped state holder.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.MutableState

// Shared setter for the screen's state holders; classId selects the expected value type.
class StateSetter(
  val state: MutableState<Any?>,
  val classId: Int,
) : Function1<Any?, Unit> {
  override fun invoke(value: Any?) {
    // Ids 0 and 1 reject null because the cast fails. Ids 2 and 3 accept null, which clears the
    // value. Any other id needs a Boolean or throws.
    when (classId) {
      0 -> {
        // For example, a text-field edit to "ab" stores "ab". Ids 0 and 1 behave identically.
        state.value = value as String
      }
      1 -> {
        state.value = value as String
      }
      2 -> {
        state.value = value as String?
      }
      3 -> {
        state.value = value as String?
      }
      else -> {
        // For example, id 4 with true opens the delete dialog in PackageManageScreen.
        state.value = value as Boolean
      }
    }
  }
}
