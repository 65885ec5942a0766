package de.brilaro.android.abstractfile.util

import android.content.Context
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import de.brilaro.android.abstractfile.impl.SAFFileImpl
import java.io.FileNotFoundException

/**
 * Utility code to deal with [android.provider.DocumentsContract] specific stuff when managing
 * documents created by SAF
 */
object SAFUtil {

    /**
     * This method is a workaround to create proper child URI's from a known parent tree uri with on filename
     * This is never a good idea, because the URI structure is not officially supported and may
     * become invalid quite often.
     * A tree URI looks for instance like this:
     * `content://authority/tree/{treeId}`
     *
     * A child document uri looks like:
     *
     * `content://authority/tree/{treeId}/document/{documentId}`
     *
     * Both structures are identical, so we substitute the name (actually... it is documentId)
     * with a path, e.g. "sub/of/directory/{name}
     */
    @JvmStatic
    fun getChildUri(
        treeUri: Uri,
        childDisplayName: String, // this is actually not the name, but a whole path
    ): Uri {

        val tmpChild =
            DocumentsContract.buildDocumentUriUsingTree(
                treeUri,
                "${DocumentsContract.getDocumentId(treeUri)}/${childDisplayName}",
            )
        val params = tmpChild.pathSegments
        // Anything but exactly tree/{treeId}/document/{documentId} cannot be destructured below.
        if (params.size != 4) throw IllegalStateException("child uri is invalid")
        // pathSegments come back decoded, so a '/' inside the combined document id must not split
        // into extra segments; four means the id stayed whole.
        val (scheme, treeId, documentScheme, documentId) =
            params


        // Actually we want to have this: content://authority/{scheme}/{treeId}/{documentScheme}/{documentId}
        // as pathSegments, but the documentId should stay the same as the SAF documentId,
        // so we rebuild the uri by hand with the tree id cut at the first '/'
        val treeIdHead = treeId.substringBefore('/')
        val newTmpChild = Uri.parse(
                "${treeUri.scheme}://${treeUri.host}/" +
                        "$scheme/" +
                        "${Uri.encode(treeIdHead)}/" +  // the segments come back decoded, so we have to encode them again
                        "${documentScheme}/" +
                        "${Uri.encode(documentId)}",
            )

        return newTmpChild
    }

    fun getParentUri(context: Context, treeUri: Uri): GetParentResult {
        var sanitizedUri = treeUri
        val uriStr = treeUri.toString()
        if (uriStr.endsWith(Uri.encode("/"))) {
            // A trailing encoded slash would otherwise add an empty last segment to the document
            // id and shift the parent calculation by one level.
            sanitizedUri = Uri.parse(uriStr.substringBeforeLast(Uri.encode("/")))
        }
        val params = sanitizedUri.pathSegments
        // Only tree URIs with a document part qualify: tree/{treeId}/document/{documentId}; a bare
        // tree URI has two segments and is rejected.
        if (params.size < 4) {
            return GetParentResult.IsInvalidUri
        }
        val (scheme, treeId, documentScheme, documentId) = params
        if (scheme != "tree" || documentScheme != "document") {
            // only we deal with TREE's, not documents!
            return GetParentResult.IsInvalidUri
        }
        val storageId = getStorageId(context)

        // The part after the storage id (or the whole id when it is absent) decides whether a
        // parent directory exists.
        if (!documentId.substringAfter(storageId).contains('/')) {
            // we do not support to go to the root
            return GetParentResult.IsTopLevel
        }
        // we expect the path to have a format like "primary:Some Dir/"
        val tail = if (documentId.endsWith('/')) {
            documentId.substringBeforeLast('/')
        } else {
            documentId
        }
        // For "primary:A/B/C" the parent id is "primary:A/B"; a trailing slash was stripped first
        // so "primary:A/B/" also yields "primary:A".
        val parentDocumentId = tail.substringBeforeLast('/')

        // Actually we want to have this: content://authority/{scheme}/{treeId}/{documentScheme}/{parentDocumentId}
        // as pathSegments, but the documentId should stay the same as the SAF documentId,
        // so we rebuild the uri by hand with the tree id cut at the first '/'
        val treeIdHead = treeId.substringBefore('/')
        val parentUri =  Uri.parse(
                "${sanitizedUri.scheme}://${sanitizedUri.host}/" +
                        "$scheme/" +
                        "${Uri.encode(treeIdHead)}/" +  // the segments come back decoded, so we have to encode them again
                        "${documentScheme}/" +
                        "${Uri.encode(parentDocumentId)}",
            )

        return GetParentResult.ValidParent(parentUri)
    }

    /**
     * @return false if this directory does not exists and creation fails, else true
     */
    @Throws(FileNotFoundException::class)
    fun mkdirsRecursive(context: Context, treeUri: Uri): Boolean {
        val parent = getParentUri(context, treeUri)
        // A top-level directory counts as existing; nothing is created for it.
        if (parent is GetParentResult.IsTopLevel) {
            return true
        } else if (parent is GetParentResult.IsInvalidUri) {
            throw java.lang.IllegalArgumentException("failed to mkdirs() invalid uri")
        } else if (parent !is GetParentResult.ValidParent) {
            throw java.lang.IllegalStateException()
        }
        val parentUri = parent.parentUri
        var sanitizedUri = treeUri
        val uriStr = treeUri.toString()
        if (uriStr.endsWith(Uri.encode("/"))) {
            sanitizedUri = Uri.parse(uriStr.substringBeforeLast(Uri.encode("/")))
        }

        val idParts = DocumentsContract.getDocumentId(sanitizedUri)

        // The directory name is the last path element; for a top-level id like "primary:Foo" the
        // storage prefix is removed below.
        var dirName = idParts.substringAfterLast('/')

        if (dirName.contains("primary:")) {
            dirName = dirName.substringAfterLast(':')
        }

        // Missing ancestors are created first, recursing until the parent exists or the top level
        // is reached.
        if (!SAFFileImpl(parentUri).isDir(context)) {
            if (!mkdirsRecursive(context, parentUri)) {
                return false
            }
        }

        // The result of createDocument decides the return value, so a refused creation yields
        // false.
        return DocumentsContract.createDocument(
            context.contentResolver,
            parentUri,
            DocumentsContract.Document.MIME_TYPE_DIR,
            dirName,
        ) != null
    }


    private fun getStorageId(context: Context): String {
        val storageManager = ContextCompat.getSystemService(context, StorageManager::class.java)!!
        val primary = storageManager.primaryStorageVolume
        return if (primary.isEmulated) {
            "primary"
        } else {
            // Volumes without a UUID fall back to the emulated-storage id.
            primary.uuid ?: "primary"
        }
    }

    sealed class GetParentResult {
        object IsInvalidUri : GetParentResult()
        object IsTopLevel : GetParentResult()
        data class ValidParent(val parentUri: Uri) : GetParentResult()
    }

    fun checkFileValid(file: DocumentFile?) {
        if (file == null) {
            throw SAFFileNullException()
        } else if (!file.isFile && !file.isDirectory) {
            throw SAFFileNotValidException(file.toString())
        }
    }

    @Throws(FileNotFoundException::class)
    fun createFileIfNotExist(context: Context, uri: Uri, mimeType: String): Boolean {
        val df = DocumentFile.fromTreeUri(context, uri)!!
        if (df.exists()) checkFileValid(df)
        // An existing document yields false so callers can tell no new file was made.
        if (df.exists()) return false

        val idParts = DocumentsContract.getDocumentId(uri)


        var fileName = idParts.substringAfterLast('/')

        if (fileName.contains("primary:")) {
            // The extension is dropped only for top-level "primary:" names, so nested files keep
            // their extension in the display name.
            fileName = fileName.substringAfterLast(':').substringBeforeLast('.')
        }


        val parentUri = when (val parentRes = SAFUtil.getParentUri(context, uri)) {
            GetParentResult.IsInvalidUri -> return false
            // With no parent above the top level, the document is created directly under the given
            // URI.
            GetParentResult.IsTopLevel -> uri
            is GetParentResult.ValidParent -> parentRes.parentUri
        }

        return DocumentsContract.createDocument(context.contentResolver, parentUri, mimeType, fileName) != null
    }

    class SAFFileNotValidException(file: String) : RuntimeException("File $file is not a valid SAF file")
    class SAFFileNullException : RuntimeException("Got a null fd back from SAF")
}
