/*
 * Holds four reusable composable lambdas, each rendering one localized download action label as
 * Text, typed with a RowScope receiver so they fit button-style row content slots.
 */
package org.tornevio.map.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.tornevio.map.stripe.R

/** Button label contents for the download controls. */
object ComposableSingletonsDownloadUiKt {

    @JvmField
    val pauseLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_pause))
    }

    /**
     * Same shape as pauseLabel; only the string resource differs.
     */
    @JvmField
    val resumeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_resume))
    }

    @JvmField
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_retry))
    }

    /**
     * The label text follows the device locale through stringResource.
     */
    @JvmField
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_cancel))
    }
}
