package org.tornevio.map

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.tornevio.map.download.DownloadComponents
import org.tornevio.map.download.DownloadService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MapRenderOnDownloadTest {
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServer()).around(freshEngine())

    @Test
    fun completedDownloadRerendersTheOpenMap() {
        MainActivity // loads the native stand-in as the app does
        Robolectric.buildActivity(MAPActivity::class.java).create()
        val app = ApplicationProvider.getApplicationContext<App>()
        runBlocking {
            DownloadComponents.downloader(app).enqueue(101, "north_open.tornevio", "https://api.maps.example/files/north_open.tornevio")
        }
        Robolectric.buildService(DownloadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val out = stdout {
            val end = System.currentTimeMillis() + NETWORK_WAIT_MS
            while (!it.toString().contains("render map") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
        assertTrue(File(app.filesDir, "north_open.tornevio").exists())
        assertTrue(out, out.contains("libmain: render map"))
    }
}
