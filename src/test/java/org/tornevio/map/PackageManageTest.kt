package org.tornevio.map

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.tornevio.map.download.DownloadService
import java.io.File
import java.nio.file.Files

/** The package screen (manage_package/{id}) reached through the app's own screens. */
@RunWith(RobolectricTestRunner::class)
class PackageManageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val data = Files.createTempDirectory("pkg").toFile()

    /** Server data: the sample without south_open.tornevio. */
    private val serverData = object : ExternalResource() {
        override fun before() {
            File("stubs/server/sample").copyRecursively(data)
            File(data, "south_open.tornevio").delete()
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer(data)).around(serverData).around(freshEngine()).around(compose)

    private val app get() = compose.activity.application
    private val files get() = compose.activity.filesDir

    /** welcome -> docs -> map list -> Downloads (unless already there), then opens the package row. */
    private fun openPackage(project: String, pkg: String, fromStart: Boolean = true) {
        if (fromStart) compose.openDownloads()
        compose.waitFor(project); compose.onNodeWithText(project).performScrollTo().performClick()
        compose.waitFor(pkg); compose.onNodeWithText(pkg).performScrollTo().performClick()
    }

    /** Runs the service that the app started, as the Android host would. */
    private fun runService() {
        compose.waitUntil(NETWORK_WAIT_MS) { shadowOf(app).peekNextStartedService() != null }
        val intent = shadowOf(app).nextStartedService
        assertEquals(DownloadService.ACTION_START, intent.action)
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun openPackageDownloadsAndShowsInstalledAgainAfterDelete() {
        openPackage("Demo North", "North Open")
        compose.tap("Download package")
        runService()
        openPackage("Demo North", "North Open", fromStart = false)
        compose.waitFor("Delete package")
        assertEquals(File("stubs/server/sample/north_open.tornevio").readText(), File(files, "north_open.tornevio").readText())
        compose.tap("Delete package")
        compose.tap("Delete")
        openPackage("Demo North", "North Open", fromStart = false)
        compose.tap("Download package")
        // Downloaded again while its screen is open (the catalog's rescan is not rerun): shown installed again.
        openPackage("Demo North", "North Open", fromStart = false)
        compose.waitFor("Download package")
        runService()
        compose.waitFor("Delete package")
    }

    @Test
    fun deleteRemovesFileOrShowsError() {
        File(files, "north_open.tornevio").writeText("map")
        File(files, "south_open.tornevio/locked").apply { parentFile!!.mkdirs() }.writeText("x")
        openPackage("Demo North", "North Open")
        compose.tap("Delete package")
        compose.tap("Delete")
        assertFalse(File(files, "north_open.tornevio").exists())
        openPackage("Demo South", "South Open", fromStart = false)
        compose.tap("Delete package")
        compose.tap("Delete")
        compose.waitFor("Failed to delete the file")
    }

    @Test
    fun premiumSubmitIsRefused() {
        openPackage("Demo North", "North Premium")
        compose.tap("Buy access code")
        assertEquals("https://vendor.example/shop/buy.html", shadowOf(app).nextStartedActivity.dataString)
        compose.onNodeWithText("Access code").performTextInput("CODE-1")
        compose.onNodeWithText("Download").performScrollTo().performClick()
        compose.waitFor("HTTP 403")
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun failedDownloadRetriesFromDownloadsList() {
        openPackage("Demo South", "South Open")
        compose.tap("Download package")
        runService()
        compose.waitFor("Retry")
        File("stubs/server/sample/south_open.tornevio").copyTo(File(data, "south_open.tornevio"))
        compose.onNodeWithText("Retry").performScrollTo().performClick()
        runService()
        compose.waitUntil(NETWORK_WAIT_MS) { File(files, "south_open.tornevio").exists() }
        assertEquals(File(data, "south_open.tornevio").readText(), File(files, "south_open.tornevio").readText())
    }
}
