/*
 * Formats byte counts for display using 1024-based units.
 */
package org.tornevio.map.model

import java.util.Locale
import kotlin.math.roundToInt

fun Long.toReadableSize(): String {
    val bytes = toDouble()
    return when {
        // Whole KB, at least 1: 0 bytes shows 1 KB, 1536 bytes shows 2 KB.
        bytes < 1024 * 1024 -> "${(bytes / 1024).roundToInt().coerceAtLeast(1)} KB"
        bytes < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024 * 1024))
        else -> String.format(Locale.US, "%.1f GB", bytes / (1024 * 1024 * 1024))
    }
}
