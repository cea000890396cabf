package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.tornevio.map.stripe.R

/**
 * Composable singletons: single instances of each screen's composable lambdas that capture no
 * state, so recomposition reuses them instead of creating them anew each time.
 *
 * One nested object per screen (DownloadScreenKt, PackageManageScreenKt, ProjectManageScreenKt)
 * holds the UI content of the Downloads, package and project screens.
 */
object ComposableSingletons {

    /**
     * Composable lambda singletons of the Downloads screen.
     */
    object DownloadScreenKt {
        /**
         * OutlinedButton content: the Back button, with a back icon and text.
         */
        @JvmField
        val backButtonContent: @Composable RowScope.() -> Unit = {
            // Icon: a backward arrow that marks the back action
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // Space: a fixed 8dp gap between the icon and the text.
            Spacer(Modifier.width(8.dp))
            // Text: the button's text, the Back label from the resources.
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * Shows the search text, taken from the resources so it can be translated.
         */
        @JvmField
        val searchLabel: @Composable () -> Unit = {
            // Text: "Search", or its translation in the app's language.
            Text(
                text = stringResource(R.string.label_search),
            )
        }

        /**
         * Button content: the search text.
         */
        @JvmField
        val searchButtonContent: @Composable RowScope.() -> Unit = {
            // Text: "Search" or its translation.
            Text(
                text = stringResource(R.string.label_search),
            )
        }

        /**
         * Cloud download icon, described by the download-project button text.
         */
        @JvmField
        val downloadProjectIcon: @Composable () -> Unit = {
            // Icon: a cloud download icon that marks the download action.
            Icon(
                imageVector = Icons.Default.CloudDownload,
                contentDescription = stringResource(R.string.button_download_project),
            )
        }
    }

    /**
     * Composable lambda singletons of the package screen.
     */
    object PackageManageScreenKt {

        /**
         * OutlinedButton content: the Back button, with a back icon and text.
         */
        @JvmField
        val backButtonContent: @Composable RowScope.() -> Unit = {
            // Icon: a backward arrow that marks the back action
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // Space: a fixed 8dp gap between the icon and the text.
            Spacer(Modifier.width(8.dp))
            // Text: the button's text, the Back label from the resources.
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * OutlinedButton content: the Back button, with a back icon and text.
         */
        @JvmField
        val missingBackButtonContent: @Composable RowScope.() -> Unit = {
            // Icon: a backward arrow that marks the back action
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // Space: a fixed 8dp gap between the icon and the text.
            Spacer(Modifier.width(8.dp))
            // Text: the button's text, the Back label from the resources.
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * Card content: notes on access codes, what they are and how many downloads they allow.
         */
        @JvmField
        val accessCodeInfo: @Composable ColumnScope.() -> Unit = {
            Column(modifier = Modifier.padding(16.dp)) {
                // Text: access codes are personal and allow a limited number of downloads.
                Text(
                    text = "Access codes are personal and allow a limited number of downloads.",
                )

                // Text: the code still works after reinstalling the app or changing phone.
                Text(
                    text = "If you reinstall the app or switch phone, the code will still work.",
                    style = MaterialTheme.typography.bodySmall,
                )

                // Text: contact support about problems with a code.
                Text(
                    text = "Contact support if you have problems using your code.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        /**
         * Button content: the Delete package button, with a delete icon and text.
         */
        @JvmField
        val deleteButtonContent: @Composable RowScope.() -> Unit = {
            // Icon: a delete icon that marks deleting the package.
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = null,
            )
            // Space: a fixed 8dp gap between the icon and the text.
            Spacer(Modifier.width(8.dp))
            // Text: the button's text, the Delete package label from the resources.
            Text(
                text = stringResource(R.string.button_delete_package),
            )
        }

        /**
         * TextButton content: the "Buy access code" text.
         */
        @JvmField
        val purchaseLabel: @Composable RowScope.() -> Unit = {
            // Text: the button title "Buy access code", in the bodyMedium style.
            Text(
                text = "Buy access code",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        /**
         * Label of the text field where the access code is entered.
         */
        @JvmField
        val accessCodeLabel: @Composable () -> Unit = {
            // Text: the field's label, "Access code".
            Text(
                text = "Access code",
            )
        }

        /**
         * TextButton content: the confirm-delete text.
         */
        @JvmField
        val confirmDeleteLabel: @Composable RowScope.() -> Unit = {
            // Text: the confirm-delete label from the resources, the confirming button's text.
            Text(
                text = stringResource(R.string.button_confirm_delete),
            )
        }

        /**
         * TextButton content: the Cancel text.
         */
        @JvmField
        val cancelLabel: @Composable RowScope.() -> Unit = {
            // Text: the Cancel label from the resources, the cancelling button's text.
            Text(
                text = stringResource(R.string.button_cancel),
            )
        }

        /**
         * Title text of the delete confirmation dialog.
         */
        @JvmField
        val deleteTitle: @Composable () -> Unit = {
            // Text: the delete confirmation dialog's title from the resources.
            Text(
                text = stringResource(R.string.dialog_confirm_delete_title),
            )
        }
    }

    /**
     * Composable lambda singletons of the project screen.
     */
    object ProjectManageScreenKt {

        /**
         * Icon of the Back button, a back arrow.
         */
        @JvmField
        val backIcon: @Composable () -> Unit = {
            // Icon: a back arrow, described by the Back label from the resources.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.button_back),
            )
        }

        /**
         * Button content: the Back text.
         */
        @JvmField
        val backLabel: @Composable RowScope.() -> Unit = {
            // Text: the Back label from the resources.
            Text(
                text = stringResource(R.string.button_back), // the button's label, e.g. "Back"
            )
        }

        /**
         * Button content: the download-project button text.
         */
        @JvmField
        val downloadProjectLabel: @Composable RowScope.() -> Unit = {
            // Text: the download-project label from the resources.
            Text(
                text = stringResource(R.string.button_download_project),
            )
        }
    }
}
