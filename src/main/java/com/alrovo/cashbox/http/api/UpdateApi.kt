/*
 * Makes two GETs through the shared HttpClientProvider client and lets body() decode the JSON into
 * the response types. The update check builds its URL from base, which a caller can replace
 * through the constructor.
 */
package com.alrovo.cashbox.http.api

import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.core.HttpClientProvider
import com.alrovo.cashbox.http.serialization.ArtifactUrlResponse
import com.alrovo.cashbox.http.serialization.UpdateResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Release server client.
 *  GET <base>/update/check?package=&platform=&versionCode=&deviceId=  -> UpdateResponse
 *  GET <artifact.downloadUrl>                                          -> {"url": presigned URL}
 */
class UpdateApi(
    private val base: String = Configuration.VERSION_CONTROLLER_URL
) {
    suspend fun checkUpdate(
        packageName: String,
        platform: String,
        versionCode: Int,
        deviceId: String
    ): UpdateResponse =
        HttpClientProvider.client.get("$base/update/check") {
            // parameter URL-encodes each value, and versionCode is sent as decimal text:
            // versionCode 42 becomes versionCode=42.
            parameter("package", packageName)
            parameter("platform", platform)
            parameter("versionCode", versionCode)
            parameter("deviceId", deviceId)
        }.body()

    // Presigned URLs expire, so a fresh one is asked for on every download attempt.
    suspend fun getArtifactDownloadUrl(downloadUrl: String): ArtifactUrlResponse =
        HttpClientProvider.client.get(downloadUrl).body()
}
