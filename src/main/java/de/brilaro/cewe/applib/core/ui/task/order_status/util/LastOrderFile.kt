/*
 * Stores and reads the id of the last successful order in a file in the app's private files
 * directory. Each write replaces the whole file, and a read returns its last line, or null when
 * the file is missing or empty.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Context
import java.io.File
import java.io.IOException

class LastOrderFile {
    companion object {
        private const val LAST_SUCCESSFULL_ORDER = "successfulorders"

        @JvmStatic
        fun getLastOrderFromFile(context: Context): String? {
            val file = File(context.filesDir, LAST_SUCCESSFULL_ORDER)
            return if (file.exists()) {
                val ids = file.readLines()
                if (ids.isNotEmpty()) ids.last() else null
            } else {
                null
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeSuccessfulOrderToFile(context: Context, order_id: String) {
            File(context.filesDir, LAST_SUCCESSFULL_ORDER).writeText(order_id)
        }
    }
}
