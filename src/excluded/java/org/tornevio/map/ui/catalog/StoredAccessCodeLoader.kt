package org.tornevio.map.ui.catalog

import androidx.compose.runtime.MutableState

// Fills an empty code field with the access code saved for this preset.
internal fun loadStoredAccessCode(
    showCodeField: Boolean,
    hasStoredCode: Boolean,
    catalogViewModel: MapCatalogViewModel,
    presetId: Int,
    accessCode: MutableState<String>
) {
    // Only a blank field is filled, so a code the user has already typed is kept.
    if (showCodeField && hasStoredCode && accessCode.value.isBlank()) {
        accessCode.value = catalogViewModel.stripeAccessCodeStore.get(presetId).orEmpty()
    }
}
