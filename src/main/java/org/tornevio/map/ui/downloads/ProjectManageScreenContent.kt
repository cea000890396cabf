/*
 * Draws the download screen body in one of three states: complete, in progress, or idle with a
 * download button. The state is read from MutableState holders that are shared with the download
 * action and its callbacks. Each branch reads .value during composition, so writes from the
 * download recompose this column. The done flag is tested first, so it wins over downloading when
 * both are true.
 */
package org.tornevio.map.ui.downloads

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import org.tornevio.map.model.toReadableSize
import org.tornevio.map.stripe.R

/**
 * Keeps no state of its own. Every MutableState belongs to the caller and is only read here,
 * except that the idle button passes the holders on to the download action, which writes them.
 */
internal class ProjectManageScreenContent(
    private val navController: NavHostController,
    private val context: Context,
    private val projectId: Int,
    private val projectFileName: String,
    private val done: MutableState<Boolean>,
    private val downloading: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val downloadedBytes: MutableState<Long>,
    private val totalBytes: MutableState<Long>,
    private val errorMessage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (done.value) {
                Text(
                    text = stringResource(R.string.label_download_complete),
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Leaves the screen by popping the back stack instead of navigating to a fixed
                // route.
                Button(onClick = { navController.popBackStack() }) {
                    Text(text = stringResource(R.string.action_back))
                }
            } else if (downloading.value) {
                Text(text = stringResource(R.string.label_downloading_project))
                Spacer(modifier = Modifier.height(8.dp))
                // The indicator takes the value as a fraction, so progress is expected to stay
                // between 0 and 1.
                LinearProgressIndicator(progress = progress.value)
                Spacer(modifier = Modifier.height(8.dp))
                // This truncates rather than rounds: a progress of 0.426 becomes 42.6 and then 42
                // percent.
                val percent = (progress.value * 100).toInt()
                val downloadedSize = downloadedBytes.value.toReadableSize()
                // Shows the 1 KB floor of toReadableSize while the total size is unknown.
                val totalSize = totalBytes.value.toReadableSize()
                Text(text = stringResource(R.string.label_progress_format, percent, downloadedSize, totalSize))
            } else {
                // A new action is built on each recomposition of this branch. Because it captures
                // the same state holders, a click moves the screen into the other branches.
                Button(onClick = ProjectManageScreenDownloadAction(context, projectId, projectFileName, downloading, errorMessage, downloadedBytes, totalBytes, progress, done)) {
                    Text(text = stringResource(R.string.action_download))
                }
                // Errors appear only in the idle branch, below the button, and disappear once the
                // action resets the message to null.
                errorMessage.value?.let {
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.error_generic_with_message, it),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }

    }
}
