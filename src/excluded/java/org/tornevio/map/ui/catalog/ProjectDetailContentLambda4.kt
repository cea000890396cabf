/*
 * Replays a ProjectIntro call for one project, reusing its captured flags with the lowest bit set
 * and ignoring the force argument.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import org.tornevio.map.model.MapCatalogProject

class ProjectDetailContentLambda4(
	private val project: MapCatalogProject,
	private val changed: Int
) : Function2<Composer, Int, Unit> {

	override fun invoke(composer: Composer, force: Int) {
		ProjectIntro(project, composer, updateChangedFlags(changed or 1))
	}
}
