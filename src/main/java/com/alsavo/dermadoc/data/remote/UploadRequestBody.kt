/*
 * Streams an image file into an OkHttp request body in chunks, reporting cumulative bytes sent to
 * an optional listener. Each writeTo call reopens the file, so the body can be written more than
 * once.
 */
package com.alsavo.dermadoc.data.remote

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class UploadRequestBody(
    private val imageFile: File,
    private val onProgressListener: UploadProgressListener? = null
) : RequestBody() {

    override fun contentLength(): Long = imageFile.length()

    override fun contentType() = imageFile.name.toMediaTypeOrNull()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {

        var inputStream: FileInputStream? = null

        try {
            inputStream = FileInputStream(imageFile)
            var uploaded = 0L
            val fileLength = imageFile.length()
            val buffSize = 10240
            val buffer = ByteArray(buffSize)
            var read = 0
            // Each read returns up to 10,240 bytes; for a 25,000-byte file read in full chunks the
            // listener sees 10240, 20480, then 25000, each against a total of 25000.
            while (read != -1) {
                read = inputStream.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                uploaded += read
                onProgressListener?.onUpdate(uploaded, fileLength)
                sink.flush()
            }
        } finally {
            // A read or write error fails the request; the stream is closed either way.
            inputStream?.close()
        }
    }
}
