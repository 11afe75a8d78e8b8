/*
 * The release server's part of StubServer (http://releases.example, Configuration.VERSION_CONTROLLER_URL).
 * Paths (the app's UpdateApi and DownloadApi call these; parameters in the query or a JSON body):
 *   GET /update/check?package=com.alrovo.cashbox&platform=ANDROID&versionCode=20&deviceId=…
 *     → {"updateAvailable": true|false, "artifact": {"size", "hashAlgo": "SHA-256", "hashHex", "downloadUrl"} or null}
 *   GET  <downloadUrl> (/update/artifact/<versionCode>) → {"url": "<presigned URL, valid 10 min>"}
 *   GET  /update/download/<versionCode>.apk?token=… → the APK bytes; "Range: bytes=N-" answers 206 with
 *     Content-Range, a start past the end 416; an unknown or expired token 403.
 */
package com.alrovo.cashbox.stubs

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.UUID

internal class Release(private val server: StubServer) {
    private val tokens = mutableMapOf<String, Long>()

    fun handle(x: HttpExchange, call: String) {
        val host = "http://${x.requestHeaders.getFirst("Host")}/update"
        val apk = server.releaseApk?.takeIf { it.isFile }
        val code = server.releaseVersionCode
        when {
            call == "check" -> {
                val params = x.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to it.substringAfter("=") } +
                    runCatching { Json.parseToJsonElement(x.requestBody.readBytes().decodeToString()).jsonObject }
                        .getOrNull().orEmpty().mapValues { (it.value as? JsonPrimitive)?.content.orEmpty() }
                val sent = params["versionCode"]?.toIntOrNull() ?: throw IllegalArgumentException("versionCode missing")
                val answer = buildJsonObject {
                    put("updateAvailable", apk != null && code > sent)
                    if (apk != null && code > sent) put("artifact", buildJsonObject {
                        put("size", apk.length())
                        put("hashAlgo", "SHA-256")
                        put("hashHex", MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) })
                        put("downloadUrl", "$host/artifact/$code")
                    }) else put("artifact", null as String?)
                }
                server.send(x, 200, answer.toString(), "application/json")
            }
            call == "artifact/$code" && apk != null -> {
                val token = UUID.randomUUID().toString()
                synchronized(tokens) { tokens[token] = System.currentTimeMillis() + 600_000 }
                server.send(x, 200, buildJsonObject { put("url", "$host/download/$code.apk?token=$token") }.toString(), "application/json")
            }
            call == "download/$code.apk" && apk != null -> {
                val token = x.requestURI.rawQuery.orEmpty().substringAfter("token=", "").substringBefore("&")
                val valid = synchronized(tokens) { (tokens[token] ?: 0) > System.currentTimeMillis() }
                if (!valid) return server.send(x, 403, "Expired or unknown download URL", "text/plain")
                val size = apk.length()
                val range = x.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
                val from = range?.groupValues?.get(1)?.toLong() ?: 0L
                val to = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(size - 1) ?: (size - 1)
                x.responseHeaders.set("Accept-Ranges", "bytes")
                if (range != null && from >= size) {
                    x.responseHeaders.set("Content-Range", "bytes */$size")
                    return server.send(x, 416, "", "text/plain")
                }
                if (range != null) x.responseHeaders.set("Content-Range", "bytes $from-$to/$size")
                x.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
                x.sendResponseHeaders(if (range != null) 206 else 200, to - from + 1)
                RandomAccessFile(apk, "r").use { f ->
                    f.seek(from)
                    val buf = ByteArray(64 * 1024)
                    var left = to - from + 1
                    while (left > 0) {
                        val n = f.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                        if (n < 0) break
                        x.responseBody.write(buf, 0, n)
                        left -= n
                    }
                }
            }
            else -> server.send(x, 404, "No such release", "text/plain")
        }
    }
}
