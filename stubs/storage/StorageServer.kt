// Stand-in for the storage service that FileUploader sends to: keeps each PUT body as a file under
// its path in the given folder and answers 201. Run: mvn -q compile exec:java -Dexec.args="PORT FOLDER"
package storage

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun startStorageServer(port: Int, folder: File): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
        val put = exchange.requestMethod == "PUT"
        if (put) {
            val target = File(folder, exchange.requestURI.path.trimStart('/'))
            target.parentFile.mkdirs()
            exchange.requestBody.use { body -> target.outputStream().use { body.copyTo(it) } }
        }
        exchange.sendResponseHeaders(if (put) 201 else 405, -1)
        exchange.close()
    }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startStorageServer(args[0].toInt(), File(args[1]))
    println("Storage stand-in on http://127.0.0.1:${server.address.port}/, keeping files in ${args[1]}")
}
