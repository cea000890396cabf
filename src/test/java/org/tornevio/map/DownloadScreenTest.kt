package org.tornevio.map

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer()).around(freshEngine()).around(compose)

    private fun openCatalog() {
        compose.openDownloads()
        compose.waitFor("Demo North")
    }

    @Test
    fun catalogShowsProjectsAndExpandsToPackages() {
        openCatalog()
        compose.onNodeWithText("Demo South").assertExists()
        compose.onNodeWithText("North Open").assertDoesNotExist()
        compose.onNodeWithText("Demo North").performClick()
        compose.onNodeWithText("North Open").assertExists()
        compose.onNodeWithText("North Premium").assertExists()
        compose.onNodeWithText("South Open").assertDoesNotExist()
        compose.onNodeWithText("North Premium").performScrollTo().performClick()
        compose.waitFor("Package: North Premium")
    }

    @Test
    fun searchExpandsProjectAndPackageOfMatchingMap() {
        openCatalog()
        compose.onNode(hasSetTextAction()).performTextInput("lakes")
        compose.onNode(hasText("Search") and !hasSetTextAction()).performClick()
        compose.onNodeWithText("North Lakes").assertExists()
        compose.onNodeWithText("North Overview").assertExists()
        compose.onNodeWithText("North Trails").assertDoesNotExist()
        compose.onNodeWithText("South Open").assertDoesNotExist()
    }

    @Test
    fun mobacEntryNoServerPackageHasIsMissingOnServer() {
        val files = compose.activity.filesDir
        SQLiteDatabase.openOrCreateDatabase(File(files, "local.mobac"), null).use {
            it.execSQL("CREATE TABLE dbs(source TEXT, name TEXT)")
            it.execSQL("INSERT INTO dbs VALUES ('north_open.tornevio', 'North Local'), ('gone.tornevio', 'Old Region')")
        }
        openCatalog()
        compose.waitFor("Old Region")
        compose.onNodeWithText("Missing on server").performScrollTo()
        compose.onNodeWithText("North Local").assertDoesNotExist()
    }
}

/** No server: the catalog request fails and the screen stays empty. */
@RunWith(RobolectricTestRunner::class)
class DownloadScreenOfflineTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshEngine()).around(compose)

    @Test
    fun unreachableServerLeavesScreenEmpty() {
        compose.openDownloads()
        compose.waitUntil(NETWORK_WAIT_MS) { ShadowLog.getLogsForTag("Tornevio").any { it.msg == "Error loading projects" } }
        compose.onNodeWithText("Available projects").assertExists()
        compose.onNodeWithText("Demo North").assertDoesNotExist()
    }
}
