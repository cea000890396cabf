/*
 * Filters directory listings by file extension, so a listFiles call sees only the project files of
 * the kinds this filter was built for.
 */
package org.tornevio.map

import java.io.File
import java.io.FilenameFilter

/**
 * Kinds 0 and 1 accept only .tornevio names, and other kinds also accept .sqlite. Matching is
 * case-sensitive.
 */
class ProjectFileFilter(private val kind: Int) : FilenameFilter {
    override fun accept(dir: File, name: String): Boolean = when (kind) {
        0, 1 -> name.endsWith(".tornevio")
        else -> name.endsWith(".tornevio") || name.endsWith(".sqlite")
    }
}
