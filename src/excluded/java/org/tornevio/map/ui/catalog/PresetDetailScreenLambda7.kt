/*
 * Handles the result of an access-code check for one preset. On success it saves the trimmed code,
 * records whether the preset is owned and clears the error; on failure it shows a message.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.MutableState
import org.tornevio.map.purchase.PlayOwnershipStatus

class PresetDetailScreenLambda7(
    val file: MapCatalogViewModel,
    val id: Int,
    val classId: MutableState<String>,
    val code: MutableState<Boolean>,
    val uri: MutableState<String?>,
) : (Boolean, String?) -> Unit {

    override fun invoke(success: Boolean, message: String?) {
        if (success) {
            val enteredCode = classId.value
            val store = file.stripeAccessCodeStore
            val codeToSave = enteredCode.trim()

            if (codeToSave.isNotBlank()) {
                // The key is built from the id, so preset 12 is stored under preset_12; apply
                // writes in the background.
                store.prefs.edit().putString("preset_$id", codeToSave).apply()
            }
            // Ownership comes from the store's lookup after the save, not from success alone.
            val owned = file.stripeAccessCodeStore.get(id) != null
            val statuses = file._stripePresetOwnershipStatuses.value
            val status = if (owned) PlayOwnershipStatus.OWNED else PlayOwnershipStatus.NOT_OWNED
            // Adding the pair builds a new map that replaces any earlier status for this id.
            file._stripePresetOwnershipStatuses.value = statuses + (id to status)
            code.value = false
            uri.value = null
        } else {
            uri.value = message ?: "Download failed."
            // Only this exact text sets the code flag; any other message, including the default,
            // leaves it as it was.
            if (uri.value == "Access code is not valid for this preset.") {
                code.value = true
            }
        }
    }
}
