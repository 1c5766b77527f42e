// Stand-in for the SDK's backend: an HTTPS server on this machine. It keeps every request it receives
// and answers each path with the status and body it is given; an unknown path gets 404.
package backend

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class BackendStub : AutoCloseable {
    class Received(val path: String, val headers: Headers, val body: String)

    val received = CopyOnWriteArrayList<Received>()
    val answers = ConcurrentHashMap<String, Pair<Int, String>>()

    /** Its key is the trust store the JVM is given. */
    private val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0).apply {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            received.add(Received(path, exchange.requestHeaders, exchange.requestBody.readBytes().decodeToString()))
            val (status, body) = answers[path] ?: (404 to "")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val authority get() = "localhost:${server.address.port}"

    fun bodies(path: String) = received.filter { it.path == path }.map { it.body }

    override fun close() = server.stop(0)
}
