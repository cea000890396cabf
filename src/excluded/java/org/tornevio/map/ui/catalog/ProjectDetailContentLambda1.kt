/*
 * Captures every argument of a ProjectPresetsList call, along with its original changed flags, so
 * the preset list can be recomposed by invoking this object with a Composer.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import java.io.File
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.model.MapCatalogProject

class ProjectDetailContentLambda1(
	private val project: MapCatalogProject,
	private val downloadsByPackageId: Map<String, Any>,
	private val installedStore: InstalledPackageStore?,
	private val projectFileName: String?,
	private val filesDir: File,
	private val onSelectPreset: (MapCatalogPreset) -> Unit,
	private val onBack: () -> Unit,
	private val playPrices: Map<String, String>,
	private val compact: Boolean,
	private val purchasePrices: Map<String, String>,
	private val changed: Int
) : Function2<Composer, Int, Unit> {

	/**
	 * The force argument is unused. The stored flags are OR-ed with 1 before updateChangedFlags,
	 * so a stored 6 becomes 7, and the list is re-run with its captured prices, compact mode and
	 * callbacks.
	 */
	override fun invoke(composer: Composer, force: Int) {
		ProjectPresetsList(
			project,
			downloadsByPackageId,
			installedStore,
			projectFileName,
			filesDir,
			onSelectPreset,
			onBack,
			playPrices,
			compact,
			purchasePrices,
			composer,
			updateChangedFlags(changed or 1)
		)
	}
}
