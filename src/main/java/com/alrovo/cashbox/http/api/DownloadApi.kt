/*
 * Streams a GET response into a partial file, resuming from the bytes already on disk. All
 * instances share one OkHttp-backed client through the companion object. The response status
 * decides whether the file is appended to or truncated, and progress is reported after every chunk
 * written.
 */
package com.alrovo.cashbox.http.api

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import java.io.File
import java.io.FileOutputStream

/**
 * Resumable download of large files. Uses its own client: a whole APK can take longer than the
 * API client's 15 s request timeout, so only connect and socket timeouts apply.
 */
class DownloadApi {

    /**
     * Downloads url into partFile. When partFile already holds bytes, asks for the rest with
     * "Range: bytes=<length>-": a 206 answer is appended, a 200 answer (range ignored) restarts the
     * file from zero. Non-2xx answers throw (4xx as ClientRequestException).
     * onProgress gets the bytes in partFile so far and the full length when known.
     */
    suspend fun downloadResumable(
        url: String,
        partFile: File,
        onProgress: suspend (Long, Long?) -> Unit
    ) {
        val existing = if (partFile.exists()) partFile.length() else 0L
        client.prepareGet(url) {
            if (existing > 0) header(HttpHeaders.Range, "bytes=$existing-")
        }.execute { response ->
            val append = response.status == HttpStatusCode.PartialContent
            var written = if (append) existing else 0L
            // Example: with 1,000 bytes on disk, a 206 with Content-Length 4,000 starts written at
            // 1,000 and sets total to 5,000. A 200 with length 5,000 starts written at 0 and sets
            // total to 5,000. A missing length leaves total null.
            val total = response.contentLength()?.let { if (append) it + existing else it }
            val channel = response.bodyAsChannel()
            FileOutputStream(partFile, append).use { out ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    // readAvailable fills at most the 64 KiB buffer and returns -1 once the body
                    // has ended, which stops the loop.
                    val n = channel.readAvailable(buffer, 0, buffer.size)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    written += n
                    onProgress(written, total)
                }
            }
        }
    }

    private companion object {
        val client = HttpClient(OkHttp) {
            expectSuccess = true
            install(HttpTimeout) {
                connectTimeoutMillis = 15000
                socketTimeoutMillis = 15000
            }
        }
    }
}
