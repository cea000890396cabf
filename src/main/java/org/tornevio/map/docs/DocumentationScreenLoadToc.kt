/*
 * Suspending callable that runs loadToc on the DocsViewModel it holds.
 */
package org.tornevio.map.docs

import kotlinx.coroutines.CoroutineScope

internal class DocumentationScreenLoadToc(private val vm: DocsViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        vm.loadToc()
    }
}
