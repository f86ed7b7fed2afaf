package com.cyvatix.app.common.storage

import java.io.FileInputStream
import java.io.FilterInputStream

/**
 * A file stream that supports mark and reset by moving the file position; reset without a mark
 * goes back to where the stream began.
 */
class MarkableFileInputStream(private val fileStream: FileInputStream) : FilterInputStream(fileStream) {

    private var markedPosition = fileStream.channel.position()

    override fun markSupported() = true

    @Synchronized
    override fun mark(readlimit: Int) {
        markedPosition = fileStream.channel.position()
    }

    @Synchronized
    override fun reset() {
        fileStream.channel.position(markedPosition)
    }
}
