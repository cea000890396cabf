/*
 * Shows the documentation as one screen that switches between a loading text, the table of
 * contents and a single page, following DocsViewModel's state. DocumentationScreen collects that
 * state and starts the table-of-contents load once. Choosing an entry calls loadPage and a page's
 * back button calls loadToc, so moving between the TOC and a page changes view-model state rather
 * than the navigation back stack.
 */
package org.tornevio.map.docs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import org.tornevio.map.stripe.R

/**
 * Shows a title, a back button, then the page rows in a lazy list, and the caller decides what
 * back does.
 */
@Composable
fun DocPageView(title: String, rows: List<DocRow>, onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(title, fontSize = MaterialTheme.typography.headlineSmall.fontSize, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))

        Button(onClick = onBack, colors = ButtonDefaults.buttonColors()) { BackLabel() }

        Spacer(Modifier.height(16.dp))

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(rows) { { docRowItems(rows) } }
        )
    }
}

@Composable
fun DocumentationScreen(navController: NavHostController) {
    val context = LocalContext.current
    // viewModel returns the existing instance for this owner, so the factory builds the view model
    // only the first time.
    val vm: DocsViewModel = viewModel(factory = DocsViewModelFactory(context))
    val state = vm.state.collectAsState()

    // Keyed on Unit, so the TOC load starts once per entry into composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        DocumentationScreenLoadToc(vm)(this)
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        DocsContent(vm, navController, state)
    }
}

/**
 * The TOC's footer button leads on to the map list, the only way there; a page's back button
 * returns to the TOC.
 */
@Composable
private fun DocsContent(vm: DocsViewModel, navController: NavHostController, state: State<DocUiState>) {
    when (val s = state.value) {
        DocUiState.Loading -> Text(stringResource(R.string.button_loading), Modifier.padding(16.dp))
        is DocUiState.Toc -> TocView(s.entries, vm::loadPage) { navController.navigate("filepicker") }
        is DocUiState.Page -> DocPageView(s.title, s.rows, vm::loadToc)
    }
}

@Composable
internal fun BackLabel() = Text(stringResource(R.string.button_back))

// One text per row; heading rows are set in the title style.
private fun LazyListScope.docRowItems(rows: List<DocRow>) = items(rows.size) {
    val row = rows[it]
    Text(
        row.contentText,
        style = if (row.contentType == "heading") MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
    )
}

@Composable
fun TocView(
    toc: List<TocEntry>,
    onOpen: (TocEntry) -> Unit,
    onOpenContact: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This heading is a fixed English string, unlike the back label, which comes from
        // resources.
        Text("Documentation", fontSize = MaterialTheme.typography.headlineSmall.fontSize, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(20.dp))

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(toc, onOpen, onOpenContact) { TocListContent(toc, onOpen, onOpenContact, 0) }
        )
    }
}
