package org.tornevio.map

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.tornevio.map.download.DownloadComponents
import org.tornevio.map.download.DownloadDatabase
import org.tornevio.map.ui.downloads.DownloadViewModel
import org.tornevio.map.ui.downloads.projectIsInstalled
import java.io.File

/** The Downloads screen's project icon downloads the project's file through ProjectManageScreen. */
@RunWith(RobolectricTestRunner::class)
class ProjectDownloadTest {
    private val dir = TemporaryFolder()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(dir).around { b, d ->
        object : Statement() { override fun evaluate() = StubServer(dir.root).apply(b, d).evaluate() }
    }.around(compose)

    @Before
    fun reset() {
        File("stubs/server/sample").copyRecursively(dir.root, true)
        DownloadComponents.downloader = null
        DownloadDatabase.instance = null
    }

    private fun waitFor(m: SemanticsMatcher) =
        compose.waitUntil(10000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitFor(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    /** Welcome -> docs -> map list -> Downloads -> the first project's download icon. */
    private fun openFirstProject() {
        tap("Open Map"); tap("Back"); tap("Handle Downloads")
        waitFor(hasContentDescription("Download project"))
        compose.onAllNodesWithContentDescription("Download project")[0].performClick()
        waitFor(hasText("Download"))
    }

    @Test
    fun projectDownloadCompletesAndIsInstalled() {
        openFirstProject()
        compose.onNodeWithText("Project: Demo North").assertExists()
        tap("Download")
        waitFor(hasText("Download complete"))
        val file = File(compose.activity.filesDir, "demo_north.tornevio")
        assertArrayEquals(File("stubs/server/sample/demo_north.tornevio").readBytes(), file.readBytes())
        tap("Back")
        val vm = ViewModelProvider(compose.activity)[DownloadViewModel::class.java]
        compose.waitUntil(10000) { vm.projects.value.any { it.id == 1 && projectIsInstalled(it, vm) } }
        tap("Back")
        waitFor(hasText("demo_north.tornevio"))
    }

    @Test
    fun ticketErrorsShowMessageAndKeepDownload() {
        openFirstProject()
        val catalog = File(dir.root, "catalog.json")
        catalog.writeText("[]")
        tap("Download")
        waitFor(hasText("Error: Failed to fetch the download link (HTTP 404)"))
        catalog.writeText("""[{"id": 1, "name": "Demo North", "version": 3, "packages": []}]""")
        tap("Download")
        waitFor(hasText("Error: The server sent no download URL"))
        compose.onNodeWithText("Download").assertExists()
    }
}
