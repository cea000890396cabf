package org.tornevio.map

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.tornevio.map.download.DownloadComponents
import org.tornevio.map.download.DownloadDatabase
import org.tornevio.stub.ApiServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

/** Runs the stand-in API server on port 443 (both API hosts map to this machine) for one test. */
class StubServer(val dataDir: File = File("stubs/server/sample")) : ExternalResource() {
    private var server: ApiServer? = null

    override fun before() {
        server = ApiServer.start(dataDir, 443, File("target/stub-server/server.p12"), "changeit".toCharArray())
    }

    override fun after() {
        server?.stop()
    }
}

/** Drops the download engine singletons, which outlive a test; chain it before the activity so MainActivity builds fresh ones. */
internal fun freshEngine(): TestRule = object : ExternalResource() {
    override fun before() {
        DownloadComponents.downloader = null
        DownloadDatabase.instance = null
    }
}

/** Runs [block] with stdout (where the native stand-in reports) captured into its argument. */
internal fun stdout(block: (ByteArrayOutputStream) -> Unit): String {
    val old = System.out
    val buf = ByteArrayOutputStream()
    System.setOut(PrintStream(buf, true))
    try { block(buf) } finally { System.setOut(old) }
    return buf.toString()
}

/** How long a test waits for a screen, a reply from the stand-in server or a service (waitFor's default too); the machines are shared and noisy. */
internal const val NETWORK_WAIT_MS = 30_000L

internal fun AndroidComposeTestRule<*, *>.waitFor(node: SemanticsMatcher, timeoutMs: Long = NETWORK_WAIT_MS) =
    waitUntil(timeoutMs) { onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }

internal fun AndroidComposeTestRule<*, *>.waitFor(text: String, substring: Boolean = false, timeoutMs: Long = NETWORK_WAIT_MS) =
    waitFor(hasText(text, substring), timeoutMs)

/** Waits for [text] and taps it; then, if given, waits for a text containing [next]. */
internal fun AndroidComposeTestRule<*, *>.tap(text: String, next: String? = null) {
    waitFor(text)
    onNodeWithText(text).performClick()
    if (next != null) waitFor(next, substring = true)
}

/** A new user's path: welcome -> Open Map -> docs TOC scrolled to its footer -> Back -> the map list. */
internal fun AndroidComposeTestRule<*, *>.openMapList() {
    tap("Open Map", "Getting started")
    waitFor(hasScrollAction())
    onNode(hasScrollAction()).performScrollToNode(hasText("Back"))
    tap("Back", "Handle Downloads")
}

/** The new user's path on from the map list: Handle Downloads -> the Downloads screen. */
internal fun AndroidComposeTestRule<*, *>.openDownloads() {
    openMapList()
    tap("Handle Downloads")
    waitFor("Available projects")
}
