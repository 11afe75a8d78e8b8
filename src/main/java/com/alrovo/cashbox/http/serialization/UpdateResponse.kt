package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.Serializable

/**
 * Answer of the release server's update check. artifact is null when no update is available.
 */
@Serializable
data class UpdateResponse(
    val updateAvailable: Boolean,
    val artifact: Artifact? = null
) {
    /**
     * The APK on offer: its size in bytes, hash algorithm ("SHA-256") and hex digest, and the
     * reference that is exchanged for a presigned download URL.
     */
    @Serializable
    data class Artifact(
        val size: Long,
        val hashAlgo: String,
        val hashHex: String,
        val downloadUrl: String
    )
}

/**
 * A presigned URL the APK bytes can be fetched from.
 */
@Serializable
data class ArtifactUrlResponse(
    val url: String
)
