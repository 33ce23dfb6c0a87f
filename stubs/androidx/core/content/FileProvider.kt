// Stand-in for androidx.core's FileProvider (an AAR our registries don't serve): only getUriForFile, which maps a
// file to a content URI through the <external-files-path> and <cache-path> entries of the provider's paths xml.
package androidx.core.content

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import org.xmlpull.v1.XmlPullParser
import java.io.File

object FileProvider {
    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri {
        val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
            ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
        val paths = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
            ?: throw IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data")
        val path = file.canonicalPath
        while (paths.next() != XmlPullParser.END_DOCUMENT) {
            if (paths.eventType != XmlPullParser.START_TAG) continue
            // Only <external-files-path> and <cache-path> roots are matched here; androidx's
            // FileProvider also accepts <files-path>, <external-path> and other root tags, which
            // this stub skips.
            val base = when (paths.name) {
                "external-files-path" -> context.getExternalFilesDir(null)
                "cache-path" -> context.cacheDir
                else -> null
            } ?: continue
            val root = File(base, paths.getAttributeValue(null, "path") ?: "").canonicalPath
            if (path.startsWith("$root/")) {
                val name = paths.getAttributeValue(null, "name")
                return Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(Uri.encode(name) + "/" + Uri.encode(path.substring(root.length + 1), "/")).build()
            }
        }
        throw IllegalArgumentException("Failed to find configured root that contains $path")
    }
}
