/*
 * Keeps a process-wide reference to the Application, set once at startup.
 */
package org.tornevio.map

import android.app.Application

class App : Application() {

    companion object {
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
