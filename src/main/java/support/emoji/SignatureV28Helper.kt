/*
 * Overrides the base reader for API 28 and asks for signing certificates; a null signingInfo
 * yields an empty array and an unknown package throws NameNotFoundException.
 */
package support.emoji

import android.content.pm.PackageManager
import android.content.pm.Signature
import support.signature.SignatureHelper

/**
 * API 28 起从签名信息读取应用包的签名。
 */
class SignatureV28Helper : SignatureHelper() {
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature> =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            .signingInfo?.apkContentsSigners ?: emptyArray()
}
