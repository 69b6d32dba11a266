package plugin.facebook

import android.content.Context
import android.os.Handler
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Uploads files by HTTP PUT to authUrl/bucket/path on the storage service at authUrl, the bucket
 * being left out while none is set.
 */
class FileUploader(private val authUrl: String?) {
    private var bucket: String? = null

    fun setBucket(bucket: String) {
        this.bucket = bucket
    }

    /**
     * Sends the file off the main thread. The listener hears progress as bytes go out, then
     * onSuccess for a 2xx answer, or onError for a missing file, a failed connection or any other
     * status, all on the main thread.
     */
    fun upload(localPath: String?, path: String?, context: Context, listener: UploadListener) {
        val main = Handler(context.mainLooper)
        Thread {
            val error = try {
                put(File(localPath.orEmpty()), path.orEmpty()) { sent, total ->
                    main.post { listener.onProgress(sent, total) }
                }
            } catch (e: Exception) {
                e.toString()
            }
            main.post { if (error == null) listener.onSuccess() else listener.onError(error) }
        }.start()
    }

    /** Returns null on a 2xx answer, else the status. */
    private fun put(file: File, path: String, progress: (Long, Long) -> Unit): String? {
        file.inputStream().use { input ->
            val target = listOfNotNull(authUrl?.trimEnd('/'), bucket, path.trimStart('/')).joinToString("/")
            val connection = URL(target).openConnection() as HttpURLConnection
            try {
                val total = file.length()
                connection.requestMethod = "PUT"
                connection.doOutput = true
                connection.setFixedLengthStreamingMode(total)
                connection.outputStream.use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var sent = 0L
                    while (true) {
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        sent += count
                        progress(sent, total)
                    }
                }
                val code = connection.responseCode
                return if (code in 200..299) null else "HTTP $code ${connection.responseMessage}"
            } finally {
                connection.disconnect()
            }
        }
    }
}
