/*
 * Runs the downloader, DownloadService and downloads DAO under Robolectric against StubServer,
 * which serves files from a temp directory. Each download test first writes a part file, then
 * enqueues. It starts the service by hand from the last start intent and polls the database row
 * until the row is Completed or Failed. The DAO test round-trips every DownloadStatus, then checks
 * updates, deletes and reentry into a transaction from another thread.
 */
package org.tornevio.map

import android.app.Application
import androidx.room.withTransaction
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.tornevio.map.docs.RoomSchemaDelegate
import org.tornevio.map.download.DownloadComponents
import org.tornevio.map.download.DownloadDatabase_Impl
import org.tornevio.map.download.DownloadEntity
import org.tornevio.map.download.DownloadService
import org.tornevio.map.download.DownloadStatus
import java.io.File
import java.nio.file.Files
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The download engine against the stand-in server, and the downloads DAO, as the app builds them. */
@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {
    /**
     * The server root is created per test instance, so each test gets its own directory.
     */
    private val data = Files.createTempDirectory("engine").toFile()

    /**
     * The server rule wraps freshEngine(), so the server starts first and stops last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer(data)).around(freshEngine())

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Byte i holds i mod 251; for example, index 251 holds 0. A chunk appended at the wrong offset
     * would therefore not match.
     */
    private val bytes = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * Getters rather than fields, so each use asks DownloadComponents again.
     */
    private val dao get() = DownloadComponents.getInstance(app).downloadDao()
    private val downloader get() = DownloadComponents.downloader(app)

    @Before
    fun serverFiles() {
        // The 200-restart test expects this "[]" back.
        File(data, "catalog.json").writeText("[]")
        File(data, "m.tornevio").writeBytes(bytes)
    }

    /**
     * Blocks the test thread on the suspend DAO call.
     */
    private fun row(id: String) = runBlocking { dao.findById(id) }

    /** Enqueues over a part file holding [part] (left by an interrupted run), optionally pauses and resumes, then runs the last service start as the Android host would. */
    private fun download(id: Int, name: String, url: String, part: ByteArray, pause: Boolean = false): DownloadEntity? {
        // The part file name is the target name plus ".part", for example "m.tornevio.part".
        File(app.filesDir, "$name.part").writeBytes(part)
        runBlocking { downloader.enqueue(id, name, url) }
        if (pause) {
            runBlocking { downloader.pause("$id") }
            // After the pause, the row must be Paused, with downloadedBytes equal to the part size
            // (for example 70_000).
            row("$id")!!.let { assertEquals(DownloadStatus.Paused to part.size.toLong(), it.status to it.downloadedBytes) }
            // Queues another start intent, which the lookup below then picks as the last one.
            DownloadService.start("$id", app)
        }
        // Drains every recorded service start and keeps the last. Robolectric records starts but
        // does not run them.
        val intent = generateSequence { shadowOf(app).nextStartedService }.last()
        // Creates the service and delivers start id 1 directly.
        Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1)
        // Polls every 20 ms until the row ends or NETWORK_WAIT_MS passes. On timeout the row is
        // returned as it stands, and the caller's status check then fails.
        val end = System.currentTimeMillis() + NETWORK_WAIT_MS
        while (row("$id")!!.status.let { it != DownloadStatus.Completed && it != DownloadStatus.Failed } && System.currentTimeMillis() < end) Thread.sleep(20)
        return row("$id")
    }

    @Test
    fun pausedDownloadResumesWithRangeAndAppends() {
        // The part holds the first 70_000 bytes, so the remaining 130_000 must be fetched by Range
        // and appended.
        val done = download(1, "m.tornevio", "https://api.maps.example/files/m.tornevio", bytes.copyOf(70_000), pause = true)!!
        assertEquals(DownloadStatus.Completed, done.status)
        // totalBytes is the full file size, not the length of the remaining range.
        assertEquals(200_000L, done.totalBytes)
        assertArrayEquals(bytes, File(app.filesDir, "m.tornevio").readBytes())
        // The part file must not remain after completion.
        assertFalse(File(app.filesDir, "m.tornevio.part").exists())
    }

    @Test
    fun rangeAnsweredWith200RestartsFromZero() {
        // The part holds "stale". Because the server answers the range with a full 200, the file
        // must be rewritten from byte zero rather than appended.
        val done = download(2, "c.json", "https://api.maps.example/list_maps", "stale".toByteArray())!!
        assertEquals(DownloadStatus.Completed, done.status)
        assertEquals("[]", File(app.filesDir, "c.json").readText())
    }

    @Test
    fun httpOrNetworkErrorMarksFailedKeepingProgressAndCancelDeletes() {
        // gone.tornevio is not in the server directory, so this request gets an HTTP error.
        val failed = download(3, "gone.tornevio", "https://api.maps.example/files/gone.tornevio", bytes.copyOf(500))!!
        assertEquals(DownloadStatus.Failed, failed.status)
        // Failure keeps the 500 bytes already on disk as progress.
        assertEquals(500L, failed.downloadedBytes)
        // Nothing listens on port 1: the connection is refused.
        assertEquals(DownloadStatus.Failed, download(4, "x.tornevio", "https://api.maps.example:1/files/x.tornevio", bytes.copyOf(9))!!.status)
        // Cancel must remove both the part file and the row.
        runBlocking { downloader.cancelAndDelete("3") }
        assertFalse(File(app.filesDir, "gone.tornevio.part").exists())
        assertNull(row("3"))
    }

    @Test
    fun daoMapsEveryStatusAndKeepsRows() = runBlocking {
        // One row per status, with the status name as its id.
        DownloadStatus.values().forEach {
            dao.upsert(DownloadEntity(it.name, "u", null, 1, "t", "f", it, 2, 3))
        }
        DownloadStatus.values().forEach { assertEquals(it, dao.findById(it.name)!!.status) }
        // Every observed row keeps its id-to-status pairing.
        dao.observeAll().first().forEach { assertEquals(it.packageId, it.status.name) }
        val e = DownloadEntity("Idle", "u2", 9, 4, "t2", "f2", DownloadStatus.Paused, 5, 6)
        dao.upsert(e)
        assertEquals(e, dao.findById("Idle"))
        // Only the progress columns change; the copy below checks that the rest of e is kept.
        dao.updateProgress("Idle", 7, null, DownloadStatus.Failed, 8)
        assertEquals(e.copy(downloadedBytes = 7, totalBytes = null, status = DownloadStatus.Failed, updatedAt = 8), dao.findById("Idle"))
        dao.delete("Idle")
        assertNull(dao.findById("Idle"))
        // One row fewer than the statuses inserted, after Idle was deleted.
        assertEquals(4, dao.observeAll().first().size)
        // A call from another thread inside a transaction runs in that transaction (not queued behind it forever).
        val db = DownloadComponents.getInstance(app) as DownloadDatabase_Impl
        // Opens a transaction, switches to Dispatchers.IO, and asks through
        // RoomSchemaDelegate.execute whether the database is in a transaction.
        val call = CompletableFuture.supplyAsync { runBlocking { db.withTransaction { withContext(Dispatchers.IO) { RoomSchemaDelegate.execute(db, Callable { db.inTransaction() }) } } } }
        // true within NETWORK_WAIT_MS means the call joined the transaction. A deadlock would time
        // out instead.
        assertEquals(true, call.get(NETWORK_WAIT_MS, TimeUnit.MILLISECONDS))
    }
}
