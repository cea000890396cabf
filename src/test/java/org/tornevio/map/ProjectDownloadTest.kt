package org.tornevio.map

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
    }.around(freshEngine()).around(compose)

    @Before
    fun serverData() {
        File("stubs/server/sample").copyRecursively(dir.root, true)
    }

    /** Welcome -> docs -> map list -> Downloads -> the first project's download icon. */
    private fun openFirstProject() {
        compose.openDownloads()
        compose.waitFor(hasContentDescription("Download project"))
        compose.onAllNodesWithContentDescription("Download project")[0].performClick()
        compose.waitFor("Download")
    }

    @Test
    fun projectDownloadCompletesAndIsInstalled() {
        openFirstProject()
        compose.onNodeWithText("Project: Demo North").assertExists()
        compose.tap("Download")
        compose.waitFor("Download complete")
        val file = File(compose.activity.filesDir, "demo_north.tornevio")
        assertArrayEquals(File("stubs/server/sample/demo_north.tornevio").readBytes(), file.readBytes())
        compose.tap("Back")
        val vm = ViewModelProvider(compose.activity)[DownloadViewModel::class.java]
        compose.waitUntil(NETWORK_WAIT_MS) { vm.projects.value.any { it.id == 1 && projectIsInstalled(it, vm) } }
        compose.tap("Back")
        compose.waitFor("demo_north.tornevio")
    }

    @Test
    fun ticketErrorsShowMessageAndKeepDownload() {
        openFirstProject()
        val catalog = File(dir.root, "catalog.json")
        catalog.writeText("[]")
        compose.tap("Download")
        compose.waitFor("Error: Failed to fetch the download link (HTTP 404)")
        catalog.writeText("""[{"id": 1, "name": "Demo North", "version": 3, "packages": []}]""")
        compose.tap("Download")
        compose.waitFor("Error: The server sent no download URL")
        compose.onNodeWithText("Download").assertExists()
    }
}
