/*
 * Installs a font provider helper for the emoji compat library that asks the stock helper for
 * fonts first. When that helper throws NameNotFoundException, it downloads the emoji-bundled
 * archive for the emoji version found on the classpath and extracts its font into app storage.
 * Each typeface is built from a local copy in filesDir, which is first registered with
 * FontDatabase under its file uri. Shared preferences remember which archive URL the local file
 * came from, so a later fallback skips the download while the file exists and the URL is
 * unchanged.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.graphics.Typeface
import android.net.Uri
import androidx.core.content.edit
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig
import de.brilaro.android.emojicompat.EmojiCompatProvider
import de.brilaro.bellerophonjni.api.FontDatabase
import de.brilaro.bellerophonjni.api.RawFont
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.slf4j.LoggerFactory

object EmojiCompatHook {
    private const val PREFS_NAME = "EmojiCompatFontPreferences"
    private const val LOCAL_EMOJI_FILENAME = "EmojiCompatFont.ttf"
    private const val EMOJI_COMPAT_BUNDLE_FONT_FILENAME = "assets/NotoColorEmojiCompat.ttf"
    /**
     * Holds the archive URL whose font was last written to the local file; a different current URL
     * forces a new download.
     */
    private const val PREFS_KEY_BUNDLE_URL = "bundleVersionDownloadUrl"

    /**
     * Computed once on first use, so the classpath resource is read at most once per process; with
     * version 1.1.0 the path ends in emoji-bundled/1.1.0/emoji-bundled-1.1.0.aar.
     */
    private val EMOJI_COMPAT_BUNDLE_URL by lazy {

        val defaultVersion =
            "1.1.0" // used if we cannot extract the currently used version

        val version = extractCurrentlyUsedEmojiCompatVersion() ?: defaultVersion
        "https://dl.google.com/android/maven2/androidx/emoji/emoji-bundled/${version}/emoji-bundled-${version}.aar"
    }

    @JvmStatic
    fun init() {
        EmojiCompatProvider.setFontProviderHelper(object :
            FontRequestEmojiCompatConfig.FontProviderHelper() {
            // Stock helper that does the real provider lookups and typeface building; this object
            // only adds the fallback and the local copy around it.
            var delegate: FontRequestEmojiCompatConfig.FontProviderHelper =
                FontRequestEmojiCompatConfig.FontProviderHelper()

            // Returns STATUS_OK with one FontInfo even when extraction fails; the failure is
            // carried as RESULT_CODE_FONT_UNAVAILABLE in that FontInfo, and the uri points at the
            // local file either way.
            private fun fetchEmojiFontFromBundleFallback(context: Context): FontsContractCompat.FontFamilyResult {
                val file = File(context.filesDir, LOCAL_EMOJI_FILENAME)

                val resultCode = try {
                    provideEmojiFileFromBundleUrl(context, file)
                    FontsContractCompat.Columns.RESULT_CODE_OK
                } catch (e: IOException) {
                    LoggerFactory.getLogger(this::class.java)
                        .error("Failed Loading EmojiCompatFont Fallback", e)
                    FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE
                }

                val uri = Uri.fromFile(file)
                val fontInfo = FontsContractCompat.FontInfo(
                    uri,
                    0, // assuming file is only one font, not a collection
                    400, // standard weight
                    false, // standard italic value from FontInfo
                    resultCode
                )

                return FontsContractCompat.FontFamilyResult(
                    FontsContractCompat.FontFamilyResult.STATUS_OK,
                    arrayOf(fontInfo)
                )
            }

            /**
             * Provide given URI contents as readable file
             */
            private fun provideFileFromContentUri(
                context: Context,
                inputContentUri: Uri,
                outFile: File,
            ) {
                // Fonts returned by the fallback already point at the local file, so reading and
                // rewriting that same file is skipped.
                if (inputContentUri == Uri.fromFile(outFile)) {
                    // inputContentUri is already readable as file, we can return here
                    return
                }

                context.contentResolver.openInputStream(inputContentUri)!!.use { input ->

                    if (input.available() == outFile.length().toInt()) {
                        return@use // local file already has the same size, skip copying
                    }

                    FileOutputStream(outFile).use { output ->
                        input.copyTo(output)
                    }
                }
            }

            private fun provideEmojiFileFromBundleUrl(context: Context, outFile: File) {
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                // skip early if exports already exist and exported font uses our wanted version
                if (outFile.exists()) {
                    val exportedVersionUrl = prefs.getString(PREFS_KEY_BUNDLE_URL, null)
                    if (exportedVersionUrl == EMOJI_COMPAT_BUNDLE_URL) {
                        LoggerFactory.getLogger(this::class.java)
                            .info("Skipped loading EmojiCompatFont Fallback from $EMOJI_COMPAT_BUNDLE_URL ...")
                        return
                    }
                }

                LoggerFactory.getLogger(this::class.java)
                    .info("Loading EmojiCompatFont Fallback from $EMOJI_COMPAT_BUNDLE_URL ...")

                val url = URL(EMOJI_COMPAT_BUNDLE_URL)
                val connection = url.openStream()

                // Entries are scanned in archive order, and only the one whose name matches the
                // font path exactly is written; running out of entries throws
                // FileNotFoundException, an IOException that the fallback turns into
                // FONT_UNAVAILABLE.
                ZipInputStream(connection).use { zipStream ->
                    while (true) {
                        val entry: ZipEntry =
                            zipStream.nextEntry
                                ?: throw FileNotFoundException("$EMOJI_COMPAT_BUNDLE_URL/$EMOJI_COMPAT_BUNDLE_FONT_FILENAME")

                        if (entry.name != EMOJI_COMPAT_BUNDLE_FONT_FILENAME) {
                            continue
                        }

                        // matched desired entry
                        FileOutputStream(outFile).use { output ->
                            zipStream.copyTo(output)
                        }
                        // Stops after the first match; later entries are never read.
                        break
                    }
                }

                // Reached only after a successful extraction, because any exception above skips
                // it; commit=true writes the preference synchronously before returning.
                prefs.edit(commit = true) {
                    putString(PREFS_KEY_BUNDLE_URL, EMOJI_COMPAT_BUNDLE_URL)
                }
            }

            // Only NameNotFoundException switches to the bundled fallback; any other exception
            // from the delegate propagates to the caller.
            override fun fetchFonts(
                context: Context,
                request: FontRequest
            ): FontsContractCompat.FontFamilyResult {
                return try {
                    delegate.fetchFonts(context, request)
                } catch (e: PackageManager.NameNotFoundException) {
                    fetchEmojiFontFromBundleFallback(context)
                }
            }

            // Whatever uri the font came from, its bytes are copied to one fixed local file, and
            // the delegate builds from a FontInfo keeping the original ttc index, weight, italic
            // flag and result code.
            override fun buildTypeface(context: Context, font: FontsContractCompat.FontInfo): Typeface {

                // Bundles the local file, its uri-based FontInfo and registration id so that all
                // three are derived from the same path.
                class LocalFont(val context: Context, val font: FontsContractCompat.FontInfo) {

                    val file = File(context.filesDir, LOCAL_EMOJI_FILENAME)

                    // font info pointing to the local copy of the font instead of the provided uri
                    val uri = Uri.fromFile(file)
                    val fontInfo = FontsContractCompat.FontInfo(
                        uri,
                        font.ttcIndex,
                        font.weight,
                        font.isItalic,
                        font.resultCode
                    )

                    /**
                     * Identifier the font is registered with, derived from the local file uri
                     */
                    val id = uri.toString()
                }
                val o = LocalFont(context, font)
                val uri = font.uri
                provideFileFromContentUri(context, uri, o.file)

                // The lambda opens a fresh FileInputStream on the local file each time it runs, so
                // the file must still exist whenever FontDatabase invokes it.
                FontDatabase.getInstance().registerNonBasicFont(o.id, true) {
                    RawFont(FileInputStream(o.file), o.id)
                }

                return delegate.buildTypeface(context, o.fontInfo)
            }

            override fun registerObserver(
                context: Context,
                uri: Uri,
                observer: ContentObserver
            ) {
                // Observers are forwarded unchanged; this helper adds no behaviour of its own
                // here.
                delegate.registerObserver(context, uri, observer)
            }

            override fun unregisterObserver(context: Context, observer: ContentObserver) {
                delegate.unregisterObserver(context, observer)
            }

        })
    }

    /**
     * Returns the first line of the version resource; a missing class loader, missing resource or
     * empty file all end in the logged error and null, which makes the URL fall back to the
     * default version.
     */
    internal fun extractCurrentlyUsedEmojiCompatVersion(): String? = this::class.java.classLoader
        ?.getResourceAsStream("META-INF/androidx.emoji_emoji-appcompat.version")
        ?.bufferedReader()
        ?.use { it.readLine() }
        ?: run {
        LoggerFactory.getLogger(this::class.java)
            .error("Failed to extract currently used EmojiCompat version")
        null
    }

}
