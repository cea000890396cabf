package org.tornevio.map.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.tornevio.map.stripe.R

/** Button label contents for the download controls. */
object `ComposableSingletons$DownloadUiKt` {

    /**
     * Each label lambda is one shared instance held by this object, so every recomposition
     * receives the same object.
     */
    @JvmField
    val lambda_1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_pause))
    }

    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_resume))
    }

    /**
     * Retry and cancel follow the same pattern, differing only in string resource.
     */
    @JvmField
    val lambda_3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_retry))
    }

    @JvmField
    val lambda_4: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.download_action_cancel))
    }
}
