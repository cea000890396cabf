/*
 * Renders one catalog preset as a clickable column inside a lazy list. It takes the item at the
 * given index and works out its status from the downloads, the installed store, the project file
 * name and filesDir. It then shows an optional check icon, the title, a "Free" label, the size,
 * the description and a status line. Tapping anywhere in the column passes the preset to
 * onSelectPreset. The check icon is built by the first installed row and then kept in the
 * file-level cache for every later row.
 */
package org.tornevio.map.ui.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp
import java.io.File
import org.tornevio.map.data.InstalledPackageStore
import org.tornevio.map.model.MapCatalogPreset
import org.tornevio.map.model.PresetStatus
import org.tornevio.map.model.derivePresetStatus
import org.tornevio.map.model.isPremium
import org.tornevio.map.model.visiblePackages

// Check-mark icon, built once on first use.
private var checkIcon: ImageVector? = null

/**
 * This is an extension on LazyItemScope so it can be called from a lazy list item block, and items
 * must hold MapCatalogPreset values.
 */
@Composable
fun LazyItemScope.invoke(
	items: List<*>,
	index: Int,
	downloadsByPackageId: Map<String, Any>,
	installedStore: InstalledPackageStore?,
	projectFileName: String?,
	filesDir: File,
	onSelectPreset: (MapCatalogPreset) -> Unit,
	playPrices: Map<String, String>
) {
	// A non-preset element throws ClassCastException, and an index outside items throws
	// IndexOutOfBoundsException.
	val preset = items.get(index) as MapCatalogPreset
	val status = derivePresetStatus(
		preset,
		downloadsByPackageId,
		installedStore,
		projectFileName,
		filesDir
	)
	val packages = visiblePackages(preset)
	val premiumPkg = packages.firstOrNull { isPremium(it) }
	// none returns true on an empty list, so a preset with no visible packages counts as free,
	// while one premium package among three makes it paid.
	val isFree = packages.none { isPremium(it) }
	val sku = premiumPkg?.let { it.price?.get("google_play")?.product_id }
	val playPrice = sku?.let { playPrices[it] }
	val hasPlayPrice = playPrice != null && playPrice != "\u2014"
	// Paid presets get no price text, so the price label below is not shown for them.
	val priceText = if (isFree) "Free" else null
	// A blank size or description becomes an empty string, and the checks below use that to leave
	// out the matching Text.
	val sizeText = preset.readableSize.takeIf { it.isNotBlank() } ?: ""
	val descText = preset.presetDescription.takeIf { it.isNotBlank() } ?: ""

	Column(
		modifier = androidx.compose.ui.Modifier
			.fillMaxWidth()
			.clickable { onSelectPreset(preset) }
			.padding(vertical = 8.dp),
		verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
		horizontalAlignment = androidx.compose.ui.Alignment.Start
	) {
		Row(
			modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
			horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
			verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
		) {
			Row(
				horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
				verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
			) {
				if (status == PresetStatus.INSTALLED) {
					Icon(
						imageVector = checkIcon ?: run {
							androidx.compose.ui.graphics.vector.ImageVector.Builder(
								name = "Filled.Check",
								defaultWidth = 24.dp,
								defaultHeight = 24.dp,
								viewportWidth = 24.0f,
								viewportHeight = 24.0f
							).apply {
								addPath(
									pathData = listOf(
										PathNode.MoveTo(9.0f, 16.17f),
										PathNode.LineTo(4.83f, 12.0f),
										PathNode.RelativeLineTo(-1.42f, 1.41f),
										PathNode.LineTo(9.0f, 19.0f),
										PathNode.LineTo(21.0f, 7.0f),
										PathNode.RelativeLineTo(-1.41f, -1.41f),
										PathNode.Close
									),
									fill = androidx.compose.ui.graphics.SolidColor(
										androidx.compose.ui.graphics.Color.Black
									)
								)
							}.build().also { checkIcon = it }
						},
						contentDescription = null,
						tint = MaterialTheme.colorScheme.primary
					)
					// The gap between icon and title exists only when the icon is shown.
					Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
				}
				Text(
					text = preset.presetTitle,
					style = MaterialTheme.typography.titleMedium
				)
			}
			if (!priceText.isNullOrBlank()) {
				Text(
					text = priceText,
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					style = MaterialTheme.typography.bodySmall
				)
			}
		}
		if (sizeText.isNotBlank()) {
			Text(
				text = sizeText,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.bodySmall
			)
		}
		if (!descText.isNullOrBlank()) {
			Text(
				text = descText,
				style = MaterialTheme.typography.bodySmall
			)
		}
		// The when has no else branch, so it must cover every PresetStatus value, and adding a
		// status requires a new label here.
		Text(
			text = when (status) {
				PresetStatus.NOT_INSTALLED -> "Not installed"
				PresetStatus.INSTALLED -> "Installed"
				PresetStatus.UPDATE_AVAILABLE -> "Update available"
				PresetStatus.PARTIALLY_INSTALLED -> "Partially installed"
				PresetStatus.DOWNLOADING -> "Downloading"
			},
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.bodySmall
		)
	}
}
