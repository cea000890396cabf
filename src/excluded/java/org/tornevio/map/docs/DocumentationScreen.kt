package org.tornevio.map.docs

import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Shell for the offline documentation feature.
 *
 * Shows a placeholder dialog while the documentation is hidden, otherwise a
 * full-screen dialog with back navigation.
 *
 * @param filesDir prefix for the documentation file paths
 * @param screenFile file shown first
 * @param onDismissRequest action to complete when closing the documentation screen
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentationScreen(
    filesDir: String? = null,
    screenFile: String? = null,
    onDismissRequest: () -> Unit = {},
) {
    val baseUrl = "file://$filesDir"
    // The remembered state survives recomposition, so URIs set by loadUrl are not reset to
    // screenFile on the next pass.
    var currentUrl by remember { mutableStateOf(Uri.parse("$baseUrl/$screenFile")) }

    val loadUrl: (url: String) -> Unit = { url ->
        Log.d("DocumentationScreen", "DocumentationScreen::loadUrl($url)")
        currentUrl = if (!url.startsWith("file:")) {
            Uri.parse("$baseUrl/$url")
        } else {
            Uri.parse(url)
        }
    }

    // The factory lambda runs only when the ViewModelStoreOwner holds no DocViewModel yet, so the
    // loadUrl it captures comes from the composition that first created it.
    val viewModel = viewModel<DocViewModel> { DocViewModel(loadUrl) }

    // collectAsState without an initial value needs docState to be a StateFlow, and its current
    // value becomes the first state. Each new value recomposes this branch.
    when (val state = viewModel.docState.collectAsState().value) {
        is DocState.Hidden -> {
            // Tapping outside the alert and pressing Close both end in the same onDismissRequest.
            AlertDialog(
                onDismissRequest = onDismissRequest,
                title = { Text(text = "Offline Documentation") },
                text = {
                    Text(text = "Offline Documentation is still in progress.")
                },
                confirmButton = {
                    OutlinedButton(
                        onClick = onDismissRequest
                    ) {
                        Text("Close")
                    }
                }
            )
        }

        is DocState.Visible -> {
            // The lambda is remembered so BackHandler and the top-bar button share one stable
            // callback across recompositions.
            val onBackPress = remember { { viewModel.back() } }
            BackHandler(onBackPress)
            // usePlatformDefaultWidth = false lets the dialog span the full screen width instead
            // of the platform's narrower dialog width.
            Dialog(
                onDismissRequest = onDismissRequest,
                properties = DialogProperties(usePlatformDefaultWidth = false)
            ) {
                Surface(
                    modifier = Modifier.background(color = MaterialTheme.colorScheme.surface),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                title = { Text(text = "Offline Documentation") },
                                navigationIcon = {
                                    if (state.backable) {
                                        // The button is composed only while state.backable is
                                        // true, so there is no back button on the first page.
                                        Button(onClick = onBackPress) {
                                            Text("< Back")
                                        }
                                    }
                                }
                            )
                        }
                    ) { contentPadding ->
                        Box(modifier = Modifier.padding(contentPadding))
                    }
                }
            }
        }
    }
}
