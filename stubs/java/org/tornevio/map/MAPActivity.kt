// Stand-in for the Java side of the native map renderer, which can't be had here. It keeps the
// members the app calls: the running instance and the render request, which goes to the stand-in
// native library (stubs/native).
package org.tornevio.map

import android.app.Activity
import android.os.Bundle

class MAPActivity : Activity() {
    companion object {
        lateinit var instance: MAPActivity
    }

    // The project to show, as absolute paths (see FilePickerItemClickAction).
    var projectFile: String? = null
    var projectDirectory: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        projectFile = intent.getStringExtra("project_file")
        projectDirectory = intent.getStringExtra("project_directory")
    }

    external fun onNativeRenderMap()
}
