package org.tornevio.map

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GpsServiceTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun gpsDevice() {
        MainActivity // loads the native stand-in as the app does
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
    }

    private fun start(intent: Intent?) = Robolectric.buildService(GpsService::class.java).create().get()
        .also { it.onStartCommand(intent, 0, 1) }

    private fun intent() = Intent(app, GpsService::class.java).putExtra("mintime", 5).putExtra("mindist", 10)

    @Test
    fun withPermissionRequestsGpsEveryMintimeAndForwardsFixes() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val service = start(intent())
        val request = locations.getLocationRequests(LocationManager.GPS_PROVIDER).single()
        assertEquals(5000L, request.intervalMillis)
        assertEquals(10f, request.minUpdateDistanceMeters)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.5; longitude = 18.25 }
        val out = stdout {
            locations.simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(out, out.contains("GPS fix 59.500000 18.250000"))
        service.onProviderDisabled(LocationManager.GPS_PROVIDER)
        assertEquals("GPS Disabled", ShadowToast.getTextOfLatestToast())
        service.onProviderEnabled(LocationManager.GPS_PROVIDER)
        assertEquals("GPS Enabled", ShadowToast.getTextOfLatestToast())
        service.onDestroy()
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun withoutPermissionNothingIsRequested() {
        val service = start(intent())
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun nullIntentOrNoGpsStopsTheService() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        assertTrue(shadowOf(start(null)).isStoppedBySelf)
        assertTrue(GpsService.isThereAGps())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false)
        locations.removeProvider(LocationManager.GPS_PROVIDER)
        assertFalse(GpsService.isThereAGps())
        assertTrue(shadowOf(start(intent())).isStoppedBySelf)
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }
}
