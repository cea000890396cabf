/*
 * Runs a foreground service that takes GPS fixes from LocationManager and hands each one to a
 * native callback. onCreate creates the notification channel and enters the foreground.
 * onStartCommand reads the update interval and distance from the intent extras and registers this
 * service as the location listener. onDestroy unregisters it. The companion GPS check reads
 * App.instance, so it only works after App.onCreate has run.
 */
package org.tornevio.map

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

class GpsService : Service(), LocationListener {

    companion object {
        @JvmStatic
        fun isThereAGps(): Boolean {
            // True when the device's LocationManager has a GPS provider at all.
            val locationManager = App.instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
        }

        /**
         * Native entry point; receives degrees, accuracy in metres, and the fix time in
         * milliseconds since the epoch.
         */
        external fun onNativeGPS(latitude: Double, longitude: Double, acc: Double, age: Double)
    }

    private var locationManager: LocationManager? = null
    /**
     * Minimum seconds between updates; mindist is the minimum metres. Both keep their previous
     * values when a later start intent omits the extra.
     */
    private var mintime: Int = 0
    private var mindist: Int = 0

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        val channel = NotificationChannel(
            "gps_channel",
            "GPS Service",
            NotificationManager.IMPORTANCE_LOW
        )
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(channel)

        val notification: Notification = NotificationCompat.Builder(this, "gps_channel")
            .setContentTitle("TornevioMap GPS")
            .setContentText("Using GPS for live position")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .build()

        // Has to come after channel creation, because the notification is built for "gps_channel".
        startForeground(1, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        // removeUpdates is only called while fine-location permission is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            locationManager?.removeUpdates(this)
        }
    }

    override fun onLocationChanged(location: Location) {
        onNativeGPS(location.latitude, location.longitude, location.accuracy.toDouble(),
            location.time.toDouble()
        )
    }

    override fun onProviderDisabled(provider: String) {
        Toast.makeText(applicationContext, "GPS Disabled", Toast.LENGTH_SHORT).show()
    }

    override fun onProviderEnabled(provider: String) {
        Toast.makeText(applicationContext, "GPS Enabled", Toast.LENGTH_SHORT).show()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent reaches this method when the system restarts this START_STICKY service;
        // the service then stops instead of registering again.
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            stopSelf()
            return START_NOT_STICKY
        }

        mintime = intent.getIntExtra("mintime", mintime)
        mindist = intent.getIntExtra("mindist", mindist)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Returns without registering for updates.
            return START_NOT_STICKY
        }

        try {
            locationManager?.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                (mintime * 1000).toLong(), mindist.toFloat(), this
            )
        } catch (e: Exception) {
            Log.e("GPS", "Failed to request location updates: ${e.message}")
        }

        // START_STICKY lets the system recreate the service after it is killed; that restart takes
        // the null-intent branch above.
        return START_STICKY
    }
}
