package org.tornevio.map

import org.junit.rules.ExternalResource
import org.tornevio.stub.ApiServer
import java.io.File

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
