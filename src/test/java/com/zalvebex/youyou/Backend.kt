package com.zalvebex.youyou

import backend.BackendServer
import org.junit.rules.ExternalResource

/**
 * The backend stand-in for one test class, as a @ClassRule: started on a free port with the app
 * pointed at it, and with cpd also the trial wall's CPD ("syd") ad source.
 */
class Backend(private val cpd: Boolean = false) : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        server = BackendServer(0).start()
        System.setProperty("youyou.api.baseUrl", server.baseUrl())
        if (cpd) System.setProperty("youyou.cpd.url", server.baseUrl().replace("/yy-api/", "/app-api/cpd/syd"))
    }

    override fun after() {
        System.clearProperty("youyou.cpd.url")
        server.stop()
    }
}
