/*
 * Debug helpers that write a project's document and the image references inside its SVG assets to
 * the debug log. logPPM runs inside the project's transaction. It parses the XML, finds the
 * document id through docId, and collects elements that carry file, uri, mask or clipartOverlay
 * attributes. It passes them to logAllElements, which calls logElement on each element. logElement
 * loads each referenced SVG from the document's data source and logs the id found in each image
 * href. Nothing is returned except Result.none, and failures only produce log lines.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace

import de.brilaro.cewe.resources.internal.XMLDoc
import de.brilaro.core.json.JSONObject
import de.brilaro.core.log.Log
import de.brilaro.core.xml.dom.XMLElement
import de.brilaro.projectmanager.Project
import de.brilaro.projectmanager.ProjectProcessor
import de.brilaro.xml.serializer.reflection.XMLHelper

import org.w3c.dom.Element

import std.None
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DataSourceTransaction
import std.datasource.abstractions.dao.DTId
import std.datasource.abstractions.dao.Id
import std.datasource.abstractions.dao.Path

object UtilProjectDump {
    /**
     * project.ppm is checked before prints.xml, and the id of the first file that exists is
     * returned. An error from exists counts as absent, and null is returned when neither file
     * exists.
     */
    @JvmStatic
    fun docId(src: DataSourceTransaction?): Id? = listOf<Path>(
            Path.create("project.ppm"),
            Path.create("prints.xml")
    )
            .firstOrNull { path -> DS.exists(src, path).run { isOk && get() } }
            ?.let { DS.get(src, it).get()[DTId::class.java].get() as Id }

    @JvmStatic
    fun logPPM(project: Project) {
        project.run(object : ProjectProcessor<None> {
            override fun apply(transaction: DataSourceTransaction): Result<None, DSErr> {
                val doc = XMLDoc.parse(transaction)
                Log.d(ProjectOverlayDialog::class.java, doc.document.toString())
                // Without a known document file, only the full document is logged.
                val docId = docId(transaction) ?: return Result.none()
                val nodes = mutableListOf<XMLElement>()
                // An element that has both a file and a mask attribute matches two queries, so it
                // is added and logged twice.
                nodes.addAll(doc.match("//*[@file]"))
                // logElement never reads uri, so an element matched only by uri produces three "No
                // ... given" lines.
                nodes.addAll(doc.match("//*[@uri]"))
                nodes.addAll(doc.match("//*[@mask]"))
                nodes.addAll(doc.match("//*[@clipartOverlay]"))
                logAllElements(transaction, nodes, docId)
                return Result.none()
            }

            override fun describe() = JSONObject()
        })
    }

    @JvmStatic
    fun logAllElements(dst: DataSourceTransaction?, elements: List<XMLElement>, documentId: Id) {
        elements.forEach {
            log("Iterating for ${it.name}")
            logElement(dst, it, documentId)
        }
    }

    @JvmStatic
    fun logElement(dst: DataSourceTransaction?, element: XMLElement, documentId: Id) {
        // Each attribute is handled on its own; return@attr skips only to the next attribute.
        listOf("file", "mask", "clipartOverlay").forEach attr@{ attr ->
            val idStr = element.getAttribute(attr)
            if (idStr.isNullOrEmpty()) {
                log("No $attr given")
                return@attr
            }

            val optAttrId = Id.parse(idStr)
            if (optAttrId.isEmpty) {
                log("Id empty for $attr")
                return@attr
            }
            
            val id = optAttrId.get()

            // Only ids whose data source id starts with "data" and whose last segment ends in .svg
            // go on to be loaded.
            if (!id.dataSourceId.startsWith("data")) {
                log("Id for $attr does not start with data")
                return@attr
            }

            if (!id.lastSegment.endsWith(".svg")) {
                log("Id for $attr does not end with .svg")
                return@attr
            }

            // The attribute's path is attached to the document's data source id, so the SVG is
            // read from the same source as the project document.
            val svgId = Id.create(documentId.dataSourceId, id.toPath())
            // Both runCatching and the outer catch turn any parse failure into a DSErr result
            // instead of throwing.
            val xml = DS.read(dst, svgId) { stream ->
                try {
                    stream.runCatching {
                        XMLHelper.load(stream, true)
                    }.fold(
                        { document -> Result.ok(document) },
                        { err -> Result.err(DSErr.auto(err)) }
                    )
                } catch (err: Throwable) {
                    Result.err(DSErr.auto(err))
                }
            }

            if (xml.hasErr()) {
                // The error description is optional, and "null" is logged when it is absent.
                val err = if (xml.err.description.isPresent) {
                    xml.err.description.get()
                } else {
                    null
                }
                log("Got an error result for loading file $err")
                return@attr
            }

            // Only <image> elements are examined; for each one, the namespaced xlink:href is tried
            // before a plain href.
            val nodes = xml.get().getElementsByTagName("image")
            if (nodes.length > 0) {
                for (i in 0 until nodes.length) {
                    val node = nodes.item(i) as Element
                    var hrefAttr = node.getAttributeNodeNS("http://www.w3.org/1999/xlink", "href")
                    if (hrefAttr == null) {
                        hrefAttr = node.getAttributeNode("href")
                    }

                    if (hrefAttr != null) {
                        val value = hrefAttr.value
                        if (value != null && value.isNotEmpty()) {
                            // Href values that do not parse as an Id are skipped without logging.
                            val optId = Id.parse(value)
                            if (!optId.isEmpty) {
                                val hrefId = optId.get()
                                log("HrefId for svg: " + hrefId.toJson())
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Every message goes to the debug log under this object's class.
     */
    fun log(msg: String) = Log.d(UtilProjectDump::class.java, msg)
}
