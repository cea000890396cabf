/*
 * Captures the arguments of one ProjectDetailContent call so that Compose can replay it later as a
 * function of a Composer and a flags int.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.model.MapCatalogProject

class ProjectDetailContentLambda0(
	private val project: MapCatalogProject,
	private val downloadsByPackageId: Map<String, Any>,
	private val installedStore: InstalledPackageStore?,
	private val onSelectPreset: (MapCatalogPreset) -> Unit,
	private val onBack: () -> Unit,
	private val modifier: Modifier?
) : Function2<Composer, Int, Unit> {

	/**
	 * The incoming flags are ignored, and the call always passes updateChangedFlags(1) with the
	 * same captured project, callbacks and modifier.
	 */
	override fun invoke(composer: Composer, changed: Int) {
		ProjectDetailContent(
			project,
			downloadsByPackageId,
			installedStore,
			onSelectPreset,
			onBack,
			modifier,
			composer,
			updateChangedFlags(1)
		)
	}
}
