// Stand-in for the licence server behind ServiceConfig.HOST_URL, which can't be had: a small HTTP
// server on loopback that answers registerDevice and checkStatusDevice and always refuses.
// Start: mvn -q compile exec:java -Dexec.mainClass=licenceserver.LicenceServerKt (port from smartcar.host_url)
package licenceserver

import com.sun.net.httpserver.HttpServer
import com.velreria.smartcar.services.ServiceConfig
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

object LicenceServer {
    /** Listens on loopback at the port of ServiceConfig.HOST_URL. */
    fun start(): HttpServer {
        val url = URI(ServiceConfig.HOST_URL)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), url.port), 0)
        for (call in listOf("registerDevice", "checkStatusDevice")) {
            server.createContext(url.path + call) { exchange ->
                exchange.requestBody.readBytes()
                val reply = """{"status":"refused"}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
        }
        server.start()
        return server
    }
}

fun main() {
    LicenceServer.start()
    println("Licence server stand-in listening for ${ServiceConfig.HOST_URL}")
}
