package de.brilaro.cewe.resources.internal

import de.brilaro.xml.serializer.reflection.XMLHelper
import de.brilaro.xml.serializer.reflection.XMLMarshaller
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Stateless helpers; a new marshaller or unmarshaller is created on every call rather than shared
 * between calls.
 */
object ImplUtil {

    /**
     * Marshalls the given value to the input stream by using the [XMLMarshaller].
     * @see XMLHelper
     */
    @JvmStatic
    @JvmOverloads
    fun marshall(value: Any, xmlRoot: String = XMLMarshaller.getRootName(value)): InputStream {
        try {
            val doc = XMLHelper.createDocument(xmlRoot)
            XMLMarshaller().marshal(doc.documentElement, value)
            val bos: ByteArrayOutputStream = de.brilaro.core.io.ByteArrayOutputStream()
            XMLHelper.transform(doc, bos)
            // The whole document is held in memory and returned as a fresh stream, so the caller
            // reads it from the start.
            return ByteArrayInputStream(bos.toByteArray())
        } catch (e: Exception) {
            // Any failure, checked or not, is rethrown unchecked with the value and the cause
            // attached.
            throw RuntimeException("not able to marshall $value", e)
        }
    }

    /**
     * Unmarshalls an object from an InputStream.
     * @param inputStream The inputstream to parse
     * @param type The class to instantiate.
     * @return The object retrieved from the stream.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> unmarshall(inputStream: InputStream, type: Class<T>): T {
        try {
            val doc = XMLHelper.load(inputStream)
            // The cast to T is unchecked.
            return XMLUnmarshaller().unmarshal(doc.documentElement, type) as T
        } catch (e: Exception) {
            throw RuntimeException("not able to unmarshall $type", e)
        }
    }

}
