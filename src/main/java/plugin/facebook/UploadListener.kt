package plugin.facebook

/**
 * Hears how one FileUploader.upload goes, on the main thread.
 */
interface UploadListener {
    fun onSuccess()

    fun onError(message: String?)

    fun onProgress(bytesCurrent: Long, bytesTotal: Long)
}
