/*
 * Stand-in: the one HTTPS listener of this machine's replacement servers (notebook-api.example and
 * ledger-sync.example, which can't be had). stubs/hosts points both names at 127.0.0.1 through
 * jdk.net.hosts.file; the key made by scripts/android-build.sh holds a certificate for both names,
 * trusted through javax.net.ssl.trustStore (see pom.xml). Requests are handed on by their Host header.
 */
package stubs

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubHttpsServer {
    private const val HOSTS = "stubs.https.hosts"

    /**
     * Makes [handler] answer for [host]. The listener and its table are kept in the system properties,
     * so every Robolectric sandbox of this JVM reaches the same port 443 and the newest handler wins.
     */
    fun register(host: String, handler: HttpHandler) = synchronized(System.getProperties()) {
        @Suppress("UNCHECKED_CAST")
        val table = System.getProperties()[HOSTS] as ConcurrentHashMap<String, HttpHandler>? ?: start(host)
        table[host] = handler
    }

    /** Listens on the address that stubs/hosts gives [host] (127.0.0.1). */
    private fun start(host: String): ConcurrentHashMap<String, HttpHandler> {
        val table = ConcurrentHashMap<String, HttpHandler>()
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stub.tls.keystore")).use { keys.load(it, password) }
        val managers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
        HttpsServer.create(InetSocketAddress(InetAddress.getByName(host), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { Thread(it, "stub-https").apply { isDaemon = true } }
            createContext("/") { exchange ->
                val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
                val handler = table[host]
                if (handler != null) handler.handle(exchange) else exchange.use { it.sendResponseHeaders(421, -1) }
            }
            start()
        }
        System.getProperties()[HOSTS] = table
        return table
    }
}
