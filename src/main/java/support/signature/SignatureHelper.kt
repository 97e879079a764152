/*
 * The base reader uses the older GET_SIGNATURES flag with its warning suppressed. A null
 * signatures array becomes empty, and SignatureV28Helper overrides this method.
 */
package support.signature

import android.content.pm.PackageManager
import android.content.pm.Signature

/**
 * 读取应用包的签名。
 */
open class SignatureHelper {
    @Suppress("DEPRECATION")
    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(packageManager: PackageManager, packageName: String): Array<Signature> =
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: emptyArray()
}
