/*
 * Starts a stub design server over the data folder and points a DLP client at its API URL. It
 * checks the category list, the designs of one category, a design download, and the designs
 * offered to a calendar product. The use blocks close both the server and the client.
 */
package de.obberix.dlp

import de.obberix.dlp.model.flatten
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipInputStream

class DLPTest {
    private val data = File("stubs/servers/de/obberix/dlp/data")

    @Test
    fun designListAndFilesAreFetched() {
        DLPServer(data).use { server ->
            DLP(DLPConfig(server.getApiUrl(), "1", "1.0", "de", 0)).use { dlp ->
                val categories = dlp.designCategories(DLP.DesignCategoriesRequest("ALB12")).flatten()
                assertEquals(listOf("occasions", "travel", "wedding"), categories.map { it.id })
                assertEquals(1, categories.first { it.id == "travel" }.numberOfElements)

                val designs = dlp.designs(DLP.DesignsRequest("ALB12", "travel"))
                assertEquals(listOf(3001), designs.map { it.designElementId })
                assertEquals("style_v2", designs[0].elementType)

                // The download is written into the in-memory stream, which is then read back as a
                // zip.
                val zip = ByteArrayOutputStream().also { dlp.design(DLP.DesignDownloadRequest(3001), it) }
                // Reads entry names until nextEntry returns null, keeping the archive's order.
                val entries = ZipInputStream(zip.toByteArray().inputStream()).let { z -> generateSequence { z.nextEntry?.name }.toList() }
                assertEquals(listOf("preview.png", "style.xml"), entries)

                // a calendar is offered the calendar templates only
                assertEquals(listOf(3101, 3102), dlp.designs(DLP.DesignsRequest("KAL4", "seasons")).map { it.designElementId })
            }
        }
    }
}
