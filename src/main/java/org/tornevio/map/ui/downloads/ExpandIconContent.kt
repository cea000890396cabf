/*
 * Draws the project row's chevron, showing ExpandLess while the flag is true and ExpandMore
 * otherwise. It carries a localized content description so accessibility services can announce it.
 */
package org.tornevio.map.ui.downloads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.tornevio.map.stripe.R

class ExpandIconContent(private val isExpanded: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = stringResource(R.string.content_description_expand),
        )
    }
}
