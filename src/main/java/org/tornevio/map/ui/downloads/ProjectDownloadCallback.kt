/*
 * Writes download progress or the final outcome into three caller-owned Compose state holders, as
 * a two-argument function value that download code can call. The holders' roles depend on classId.
 * For id 0 they are downloaded bytes, total bytes and the progress fraction. For other ids they
 * are the downloading flag, the success flag and the message.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.MutableState

/**
 * Callback for a project download. Id 0 takes (downloaded, total) bytes and updates the
 * progress states; any other id takes (success, error message) once the download ends.
 */
internal class ProjectDownloadCallback(
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val classId: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * The writes go through unchecked casts to MutableState<Any?>, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?) {
        // The states are untyped, so each id must get states of the matching value types, or the
        // stores fail at runtime.
        when (classId) {
            0 -> {
                // The first argument must be a boxed Long; an Int fails this cast.
                val downloaded = first as Long
                // For example, (50_000, 200_000) stores 50_000, 200_000 and 0.25. (70_000, null)
                // stores 70_000 and 0 and leaves the fraction unchanged.
                val total = second as Long?
                (firstState as MutableState<Any?>).value = downloaded
                (secondState as MutableState<Any?>).value = total ?: 0L
                // An unknown or zero total leaves progress at its last value, which also avoids
                // dividing by zero.
                if (total != null && total > 0L) {
                    (thirdState as MutableState<Any?>).value = downloaded.toFloat() / total
                }
            }
            else -> {
                // Ending clears the first state, the downloading flag, so the screen leaves its
                // progress view.
                val success = first as Boolean
                // A null message is stored as null, so an outcome without a message clears any
                // earlier text.
                val message = second as String?
                (firstState as MutableState<Any?>).value = false
                (secondState as MutableState<Any?>).value = success
                (thirdState as MutableState<Any?>).value = message
            }
        }
    }
}
