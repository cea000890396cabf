/*
 * Stores the four arguments of ProjectManageScreen and, when invoked with a composer, calls
 * ProjectManageScreen again with them.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.navigation.NavHostController

// Recomposes the project screen with the arguments it was first called with.
internal class ProjectManageScreenLambda0(
    private val projectName: String,
    private val projectFileName: String,
    private val projectId: Int,
    private val navController: NavHostController,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is not used; the flags come only from the constant 1 passed
        // through updateChangedFlags.
        ProjectManageScreen(
            projectName,
            projectFileName,
            projectId,
            navController,
            composer,
            updateChangedFlags(1),
        )
    }
}
