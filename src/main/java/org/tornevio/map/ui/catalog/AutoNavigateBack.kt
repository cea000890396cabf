/*
 * Effect body that remembers, across runs, that a download was active or paused, then calls onBack
 * once everything has completed.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Goes back once a download that was seen running has completed.
class AutoNavigateBack(
    val activeOrPaused: Boolean,
    val allCompleted: Boolean,
    val hasAnyDownloadEntities: Boolean,
    val onBack: () -> Unit,
    val hadActiveDownload: MutableState<Boolean>,
    val didAutoNavigate: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (activeOrPaused) {
            hadActiveDownload.value = true
            // Seeing activity again allows another navigation, so a later completion can call
            // onBack again.
            didAutoNavigate.value = false
        }
        if (hadActiveDownload.value && allCompleted && hasAnyDownloadEntities && !didAutoNavigate.value) {
            // The flag is set before onBack, so a rerun with the same completed state does not
            // navigate twice.
            didAutoNavigate.value = true
            onBack()
        }
    }
}
