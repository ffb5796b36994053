/*
 * Each blob is written as Gson JSON into this game's own provider only, under a key that is the
 * URI's last path segment. A read builds a content URI for the same key on every provider
 * authority found, parses each answer, drops those the callback rejects, and passes on the one
 * with the largest creationTimeInMs, or null. The callback runs on the calling thread, before the
 * read method returns.
 */
package com.netflix.nfgsdk.internal.storage

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.google.gson.Gson
import com.netflix.nfgsdk.internal.storage.cp.NgpContentProvider

/**
 * The store that the games of one device share: each game keeps its blobs (SSO token, shared sign-out,
 * device id) in its own [NgpContentProvider]; a read asks every game's provider and keeps the newest
 * valid blob.
 */
class NgpStoreApi(private val context: Context) {

    /**
     * isResponseValid filters each candidate before the newest is picked; onNgpStoreReadDone then
     * gets the winner, or null when none passes.
     */
    interface ReadCallback<T> {
        fun onNgpStoreReadDone(value: T?)

        fun isResponseValid(blob: T?): Boolean
    }

    /**
     * These fields are shared by every blob; creationTimeInMs decides which game's copy a read
     * returns.
     */
    open class Blob {
        var creationTimeInMs: Long = 0
        var writer: String? = null
    }

    class NgpSsoStoreBlob : Blob() {
        var ssoToken: String? = null

        /**
         * Prints the writer and time only; ssoToken is not part of the string.
         */
        override fun toString() = "NgpSsoStoreBlob(writer=$writer, creationTimeInMs=$creationTimeInMs)"
    }

    class LogoutStoreBlob : Blob() {
        var sharedSignOutTime: Long = 0

        override fun toString() = "LogoutStoreBlob(writer=$writer, sharedSignOutTime=$sharedSignOutTime)"
    }

    class FeatureFlagsBlob : Blob() {
        var flags: Map<String, Boolean>? = null
    }

    class NgpDeviceIdStoreBlob : Blob() {
        var deviceIdToken: String? = null

        override fun toString() = "NgpDeviceIdStoreBlob(writer=$writer, creationTimeInMs=$creationTimeInMs)"
    }

    /**
     * The in-projection lets a callback typed for a supertype, such as Blob, receive the SSO blob.
     */
    fun readSsoStore(callback: ReadCallback<in NgpSsoStoreBlob>) =
        callback.onNgpStoreReadDone(read(SSO, NgpSsoStoreBlob::class.java) { callback.isResponseValid(it) })

    fun writeSsoStore(blob: NgpSsoStoreBlob) = write(SSO, blob)

    fun readLogoutStore(callback: ReadCallback<in LogoutStoreBlob>) =
        callback.onNgpStoreReadDone(read(LOGOUT, LogoutStoreBlob::class.java) { callback.isResponseValid(it) })

    fun writeLogoutStore(blob: LogoutStoreBlob) = write(LOGOUT, blob)

    fun readDeviceIdStore(callback: ReadCallback<in NgpDeviceIdStoreBlob>) =
        callback.onNgpStoreReadDone(read(DEVICE_ID, NgpDeviceIdStoreBlob::class.java) { callback.isResponseValid(it) })

    /**
     * Only this game's provider is updated; other games pick the blob up on their own reads,
     * because those reads query every installed provider.
     */
    private fun write(key: String, blob: Blob) {
        val values = ContentValues().apply { put(NgpContentProvider.VALUE, gson.toJson(blob)) }
        context.contentResolver.update(uri(ownAuthority(), key), values, null, null)
    }

    /**
     * A provider that throws, returns no cursor or has no row for the key gives nothing and is
     * skipped. Example: valid blobs at 100 (this game) and 250 (another game) give the 250 one; on
     * equal times this game's copy wins, because it is listed first and maxByOrNull keeps the
     * first maximum.
     */
    private fun <T : Blob> read(key: String, type: Class<T>, valid: (T) -> Boolean): T? =
        authorities().mapNotNull { authority ->
            runCatching {
                // The first column of the first row holds the JSON, which Gson maps onto the
                // requested blob class.
                context.contentResolver.query(uri(authority, key), null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) gson.fromJson(cursor.getString(0), type) else null
                }
            }.getOrNull()
        }.filter(valid).maxByOrNull { it.creationTimeInMs }

    /** The authorities of every installed game's store provider, this game's first. */
    private fun authorities(): List<String> {
        // If listing the installed packages fails, only this game's own provider is asked.
        val others = runCatching {
            context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
                .flatMap { it.providers?.toList() ?: emptyList() }
                .filter { it.name == NgpContentProvider::class.java.name }
                .map { it.authority }
        }.getOrDefault(emptyList())
        // distinct drops this game's authority when the scan finds it too, so it is queried once.
        return (listOf(ownAuthority()) + others).distinct()
    }

    /**
     * For example, package com.example.game gives the authority com.example.game.ngpstore.
     */
    private fun ownAuthority() = context.packageName + NgpContentProvider.AUTHORITY_SUFFIX

    private fun uri(authority: String, key: String) = Uri.parse("content://$authority/$key")

    companion object {
        private const val SSO = "sso"
        private const val LOGOUT = "logout"
        private const val DEVICE_ID = "deviceId"
        // A single Gson instance serves every read and write of all NgpStoreApi instances.
        private val gson = Gson()
    }
}
