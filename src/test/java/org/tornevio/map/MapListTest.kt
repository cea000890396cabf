package org.tornevio.map

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapListTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun emptyFolderShowsHintsRefreshListsOnlyProjectsAndOneOpensTheMap() {
        compose.openMapList()
        compose.onNodeWithText("No projects downloaded yet").assertExists()
        val dir = compose.activity.filesDir
        File(dir, "demo.tornevio").writeText("map")
        File(dir, "notes.txt").writeText("x")
        compose.tap("Refresh", "demo.tornevio")
        compose.onNodeWithText("notes.txt").assertDoesNotExist()
        compose.onNodeWithText("tornevio_doc.sqlite").assertDoesNotExist()
        compose.onNodeWithText("demo.tornevio").performClick()
        val started = shadowOf(compose.activity).nextStartedActivity
        assertEquals(MAPActivity::class.java.name, started.component!!.className)
        assertEquals(File(dir, "demo.tornevio").absolutePath, started.getStringExtra("project_file"))
        assertEquals(dir.absolutePath, started.getStringExtra("project_directory"))
    }

    @Test
    fun moreInformationPopsBackToDocsAndCloseAppFinishes() {
        compose.openMapList()
        compose.tap("More Information", "Getting started")
        // More Information popped the map list, so system Back from the docs reaches the welcome screen.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.openMapList()
        compose.onNodeWithText("Close App").performClick()
        assertTrue(compose.activity.isFinishing)
    }
}
