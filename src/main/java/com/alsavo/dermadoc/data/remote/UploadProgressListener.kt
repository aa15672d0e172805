/*
 * Receives cumulative bytes written and the total file length after each chunk.
 */
package com.alsavo.dermadoc.data.remote

interface UploadProgressListener {
    fun onUpdate(
        uploaded: Long,
        fileLength: Long
    )
}
