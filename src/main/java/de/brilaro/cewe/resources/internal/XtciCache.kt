/*
 * Stores typed values in a data source, under paths scoped to one XTCI configuration. The Text,
 * Long and Xml factories each return an accessor. Each accessor builds its path from the
 * configuration segment, the optional cache segment, a type segment and an optional item segment.
 * It then reads or writes through the private read and write helpers. Long values go through a
 * Text accessor as decimal strings, and Xml values are marshalled to and from a document with the
 * given root element.
 */
package de.brilaro.cewe.resources.internal

import de.brilaro.cewe.xtci.XTCIService
import de.brilaro.xml.serializer.reflection.XMLHelper
import de.brilaro.xml.serializer.reflection.XMLMarshaller
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller
import std.Result
import std.datasource.DS
import std.datasource.DataSource
import std.datasource.VFS
import std.datasource.abstractions.dao.Path
import java.io.InputStream
import java.io.OutputStream

class XtciCache @JvmOverloads constructor(xtci: XTCIService, ds: DataSource = VFS.getCache(), cacheSegment: String? = null) {
    val ds: DataSource = ds
    val cacheSegment: String? = cacheSegment

    // Separates cached entries by key account, locale, server and cache format version
    val xtciConfigSegment: String = "${xtci.clientData.keyaccountId}_${xtci.clientData.locale}_${xtci.serverData.url.hashCode()}_$CACHE_VERSION"

    private fun <R> read(path: Path, reader: (InputStream) -> R): R? {
        // A missing path gives null instead of reaching DS.read, so callers can treat absence as a
        // cache miss.
        if (!exists(path)) return null
        return DS.read(ds, path) { Result.ok(reader(it)) }.get()
    }

    private fun write(path: Path, writer: (OutputStream) -> Unit) {
        DS.write(ds, path) {
            writer(it)
            Result.none()
        }.get()
    }

    fun exists(path: Path): Boolean = DS.exists(ds, path).get()

    interface PathLookup {
        fun path(itemSegment: String? = null): Path
        fun exists(path: Path): Boolean
    }

    open inner class XtciPathLookup(private val typeSegment: String?) : PathLookup {
        /**
         * listOfNotNull drops null segments. With cacheSegment null, typeSegment "T" and
         * itemSegment "a", the path is configSegment/T/a.
         */
        override fun path(itemSegment: String?) = Path.create(*listOfNotNull(
            xtciConfigSegment,
            cacheSegment,
            typeSegment,
            itemSegment
        ).toTypedArray())
        override fun exists(path: Path) = this@XtciCache.exists(path)
    }

    interface PathAccessor<T> : PathLookup {
        fun read(path: Path): T?
        fun write(path: Path, value: T)
    }

    interface ItemAccessor<T : Any> : PathAccessor<T> {
        fun exists() = exists(path())
        fun exists(itemSegment: String?) = exists(path(itemSegment))
        fun read() = read(path())
        fun read(itemSegment: String?) = read(path(itemSegment))
        fun write(value: T) = write(path(), value)
        fun write(itemSegment: String?, value: T) = write(path(itemSegment), value)
    }

    interface Text : ItemAccessor<String>

    @JvmOverloads
    fun Text(typeSegment: String? = null): Text = object : XtciPathLookup(typeSegment), Text {
        /**
         * The lambda argument makes this call resolve to the outer two-argument read, not to this
         * override.
         */
        override fun read(path: Path) = read(path) {
            it.bufferedReader(Charsets.UTF_8).use { reader ->
                reader.readText()
            }
        }

        override fun write(path: Path, value: String) = write(path) { out ->
            out.writer(Charsets.UTF_8).buffered().use { it.write(value) }
        }
    }

    interface Long : ItemAccessor<kotlin.Long>

    @JvmOverloads
    fun Long(typeSegment: String? = null): Long = object : XtciPathLookup(typeSegment), Long {
        /**
         * Shares the same typeSegment, so a Long and a Text accessor with equal segments address
         * the same paths.
         */
        val delegate = Text(typeSegment)

        /**
         * Empty or non-numeric text reads as null, just like a missing entry.
         */
        override fun read(path: Path) = delegate.read(path)?.toLongOrNull()
        override fun write(path: Path, value: kotlin.Long) = delegate.write(path, value.toString())
    }

    interface Xml<T : Any> : ItemAccessor<T>

    inline fun <reified T : Any> Xml(
        typeSegment: String? = T::class.java.name,
        xmlRoot: String = XMLMarshaller.getRootName(T::class.java)
    ) = Xml(T::class.java, typeSegment, xmlRoot)

    @JvmOverloads
    fun <T : Any> Xml(
        type: Class<T>,
        typeSegment: String? = type.name,
        xmlRoot: String = XMLMarshaller.getRootName(type)
    ): Xml<T> = object : XtciPathLookup(typeSegment), Xml<T> {
        override fun read(path: Path) = read(path) {
            val xml = XMLHelper.load(it)
            XMLUnmarshaller().unmarshal(xml.documentElement, type)
        }

        override fun write(path: Path, value: T) = write(path) {
            // The document's root element is named xmlRoot, and the value is marshalled under it
            // before the transform streams it out.
            val xml = XMLHelper.createDocument(xmlRoot)
            XMLMarshaller().marshal(xml.documentElement, value)
            XMLHelper.transform(xml, it)
        }
    }

    companion object {
        /**
         * This value is part of xtciConfigSegment, so changing it moves all paths and leaves older
         * entries unread.
         */
        private const val CACHE_VERSION: Int = 1
    }
}
