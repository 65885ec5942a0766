package de.brilaro.android.abstractfile.util

import android.content.Context
import de.brilaro.android.abstractfile.contracts.IFile
import java.io.IOException

/**
 * Reads the complete file as text if this [IFile] supports proper [IFile.openInputStream] capabilities.
 */
@Throws(IOException::class)
fun IFile.readText(context: Context): String {
    return openInputStream(context).use {
        // The whole stream is buffered in memory and decoded as UTF-8; malformed bytes become
        // replacement characters instead of failing.
        it.readBytes().decodeToString()
    }
}
