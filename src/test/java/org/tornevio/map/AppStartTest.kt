/*
 * Starts MainActivity under Robolectric with StubServer running, prints the semantics tree and
 * checks for the "Open Map" text.
 */
package org.tornevio.map

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts in Robolectric; this is also the README's start command, which prints the first screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The compose rule launches the activity, so it has to run inside the server rule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain starts StubServer before the compose rule and stops it after.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer()).around(compose)

    @Test
    fun welcomeScreenShowsOpenMap() {
        // The wait comes before the print, with a 5000 ms limit.
        compose.waitFor("Open Map", timeoutMs = 5000)
        // The unmerged tree lists every semantics node rather than merged groups.
        println(compose.onRoot(useUnmergedTree = true).printToString())
        compose.onNodeWithText("Open Map").assertExists()
    }
}
