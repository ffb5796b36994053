/*
 * Checks the running app's own integrity and records the results in public flags. Construction
 * runs both checks once, so the flags are a snapshot until checkSignature or checkPermissions is
 * called again. One check looks for a marker in the signing certificate's issuer. The other checks
 * three things in the manifest: a permission's protection level, whether the app requests that
 * permission, and how its content provider is configured. The derived properties combine the
 * flags, and every failed lookup is logged and leaves its flag false.
 */
package com.netflix.mediaclient.util

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import com.netflix.mediaclient.Log
import com.netflix.nfgsdk.internal.storage.cp.NgpContentProvider
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class SignatureVerifier(val application: Application) {
    var hasSignaturePermission: Boolean = false
    var hasRequestedPermission: Boolean = false
    var isProviderConfigured: Boolean = false
    var reserved: Boolean = false
    var issuerMatches: Boolean = false

    /** The integrity notice of the sign-in: checked in release builds, shown until acknowledged. */
    val enabled: Boolean
        get() = !IntentUtils.isDebuggable(application)
    /**
     * Delegates to the reserved property, so reading or writing acknowledged reads or writes
     * reserved.
     */
    var acknowledged: Boolean by ::reserved
    val signatureValid: Boolean
        get() = issuerMatches
    /**
     * True only when all three manifest checks passed.
     */
    val packageValid: Boolean
        get() = hasSignaturePermission && hasRequestedPermission && isProviderConfigured
    /**
     * True when the package manager reports any installer package for this app, and false when it
     * reports none.
     */
    val installerValid: Boolean
        get() = application.packageManager.getInstallerPackageName(application.packageName) != null

    init {
        checkSignature()
        checkPermissions()
    }

    /**
     * Parses each signing signature as an X.509 certificate and stops at the first one whose
     * lower-cased issuer DN contains the marker. An exception at any point, including from the
     * factory or the parse, leaves issuerMatches false.
     */
    fun checkSignature() {
        var isValid = false
        var isIssuerValid = false
        try {
            val packageInfo: PackageInfo = application.packageManager.getPackageInfo(
                application.packageName,
                PackageManager.GET_SIGNATURES
            )
            val certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(""))

            val signatures = packageInfo.signatures
            for (signature in signatures) {
                val bytes = signature.toByteArray()
                val certificate = certificateFactory.generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
                val issuerName = certificate.issuerDN.name
                Log.debug(StringDecoder.decode(""), StringDecoder.decode("") + issuerName)
                if (issuerName.lowercase().contains(StringDecoder.decode(""))) {
                    isIssuerValid = true
                    break;
                }
            }
            isValid = isIssuerValid
        } catch (e: Exception){
            Log.errorFormatted(StringDecoder.decode(""), StringDecoder.decode(""), e)
        }
        issuerMatches = isValid
    }

    fun checkPermissions() {
        val permissionError = StringDecoder.decode("")
        val requestedPermissionsError = StringDecoder.decode("")
        val providerError = StringDecoder.decode("")
        val exceptionType = StringDecoder.decode("")

        /* SIGNATURE check */
        hasSignaturePermission = try {
            val protectionLevel = application.packageManager
                .getPermissionInfo(
                    StringDecoder.decode(""),
                    PackageManager.GET_META_DATA
                ).protectionLevel
            protectionLevel == PermissionInfo.PROTECTION_SIGNATURE
        } catch (e : Exception){
            Log.errorFormatted(exceptionType, permissionError, e)
            false
        }

        /* USES-PERMISSION check */
        hasRequestedPermission = try {
            val requestedPermissions = application.packageManager
                .getPackageInfo(
                    application.packageName,
                PackageManager.GET_PERMISSIONS
            ).requestedPermissions
            requestedPermissions.toList().contains(StringDecoder.decode(""))
        } catch (e : Exception) {
            Log.errorFormatted(exceptionType, requestedPermissionsError, e)
            false
        }

        /* PROVIDER check */
        isProviderConfigured = try {
            val providerInfo = application.packageManager.getProviderInfo(ComponentName(
                application.packageName,
                NgpContentProvider::class.java.name
            ), PackageManager.GET_META_DATA)
            providerInfo.enabled
            && providerInfo.exported
            && providerInfo.grantUriPermissions
            && (StringDecoder.decode("") == providerInfo.readPermission)
            && (StringDecoder.decode("") == providerInfo.writePermission)
        } catch (e : Exception) {
            Log.errorFormatted(exceptionType, providerError, e)
            false
        }
    }

    companion object {
        /**
         * A nullable holder that this companion never assigns. Its getter only returns the stored
         * field.
         */
        @JvmStatic
        var instance: SignatureVerifier? = null
            get() = field

        @JvmStatic
        fun getDeviceSignatures(context: Context): SignatureVerifier = SingletonFactory.getInstance(context)
    }
}
