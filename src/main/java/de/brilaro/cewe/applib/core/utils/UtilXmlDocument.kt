/*
 * Kotlin extensions for the W3C DOM: they deep-copy a Document, allow for-in loops over a NodeList
 * and serialise a Document to a stream.
 */
package de.brilaro.cewe.applib.core.utils

import java.io.OutputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Creates a completely new DOM representation of this document (tree).
 */
fun Document.clone(): Document {
    val cloned: Document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .newDocument()
    // Only the root element and its subtree are imported, so top-level nodes beside it, such as a
    // doctype or comments, are not copied.
    val importedRoot = cloned.importNode(documentElement, true)
    cloned.appendChild(importedRoot)
    return cloned
}

operator fun NodeList.iterator(): Iterator<Node> =
    object : Iterator<Node> {
        private var index = 0
        // length is read on every call, so a live list that shrinks ends the loop early.
        override fun hasNext() = index < length
        override fun next() = if (!hasNext()) throw NoSuchElementException() else item(index++)
    }

/**
 * Writes the document to the given stream.
 */
fun Document.writeToOutputStream(outputStream: OutputStream) {
    TransformerFactory.newInstance().newTransformer().transform(DOMSource(this), StreamResult(outputStream))
}
