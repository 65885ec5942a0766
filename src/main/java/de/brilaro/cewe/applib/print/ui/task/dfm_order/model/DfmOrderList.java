/*
 * Keeps a list of orders in memory and mirrors it to one XML file with a DfmOrderList root and one
 * entry element per order. The constructor loads the file once, if it exists and is not empty.
 * After that, addEntry, removeEntry and removeEntries change only the memory copy until save
 * rewrites the whole file. Every public method synchronizes on the instance, and getEntriesCopy
 * gives callers a list they can iterate without holding that lock.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.model;

import de.brilaro.core.collections.Collections;
import de.brilaro.core.lang.Objects;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

@Root(name = "DfmOrderList")
public class DfmOrderList {
    /**
     * The reflection serializer fills and writes this list; a missing or empty file leaves the
     * empty list created here.
     */
    @ElementList(entry = "entry")
    List<DfmOrder> mEntries = new ArrayList<>();
    private File mFile;

    /**
     * Reads nothing when the file is missing or has zero bytes, so a first run starts empty; a
     * file that fails to parse makes the constructor throw IOException.
     */
    public DfmOrderList(File mapfile) throws IOException {
        mFile = mapfile;
        if (mapfile.exists() && mapfile.length() > 0L) {
            readXml(new FileInputStream(mapfile));
        }
    }

    /**
     * Rewrites the whole file from the current entries; the stream is closed after writing.
     */
    public synchronized void save() throws IOException {
        // Creates the parent directories and the file first, so opening the stream works when the
        // folder does not exist yet.
        if (!mFile.exists()) {
            mFile.getParentFile().mkdirs();
            mFile.createNewFile();
        }
        // FileOutputStream truncates the file, so after writing it holds exactly the current
        // entries and nothing older.
        try (OutputStream os = new FileOutputStream(mFile)) {
            writeXml(os);
        }
    }

    private void writeXml(OutputStream os) throws IOException {
        try {
            // The root element name matches the @Root name, so readXml can load the result back
            // into this class.
            Document doc = XMLHelper.createDocument("DfmOrderList");
            XMLMarshaller m = new XMLMarshaller();
            m.marshal(doc.getDocumentElement(), this);
            XMLHelper.transform(doc, os);
        } catch (Exception e) {
            // Any serializer or transformer failure reaches callers as an IOException with the
            // original as its cause.
            throw new IOException(e);
        }
    }

    private void readXml(InputStream is) throws IOException {
        try {
            Document doc = XMLHelper.load(is);
            XMLUnmarshaller um = new XMLUnmarshaller();
            // Fills the annotated fields of this existing instance rather than building a new
            // object, which is why the constructor can call it.
            um.unmarshallTarget(doc.getDocumentElement(), this);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns a snapshot: later adds or removes do not show in it, but the DfmOrder objects are
     * shared with the live list.
     */
    public synchronized List<DfmOrder> getEntriesCopy() {
        return new ArrayList<>(mEntries);
    }

    public synchronized void addEntry(DfmOrder entry) {
        mEntries.add(entry);
    }

    public synchronized void removeEntry(DfmOrder entry) {
        // DfmOrder does not override equals, so this removes that exact instance, not another
        // order with the same values.
        mEntries.remove(entry);
    }

    public synchronized void removeEntries(Collection<DfmOrder> entries) {
        mEntries.removeAll(entries);
    }

    public synchronized DfmOrder getByAccessCode(final String accessCode) {
        return Collections.first(mEntries, order -> Objects.equals(accessCode, order.getAccessCode()));
    }

    public synchronized DfmOrder getLastUpdated() {
        DfmOrder lastOrderUpdated = null;
        for (DfmOrder order : mEntries) {
            // The current pick is replaced when its date is null, but an entry with a null date
            // never replaces one that has a date. E.g. dates null, D1, null end with the D1 entry;
            // if every date is null the last entry wins; an empty list gives null.
            if (lastOrderUpdated == null || lastOrderUpdated.getLastUpdated() == null || (order.getLastUpdated() != null && order.getLastUpdated().after(lastOrderUpdated.getLastUpdated()))) {
                lastOrderUpdated = order;
            }
        }
        return lastOrderUpdated;
    }

    public synchronized DfmOrder getLastStickyOrder() {
        DfmOrder lastOrderUpdated = null;
        for (DfmOrder order : mEntries) {
            // Applies the same rule as getLastUpdated, but only to sticky entries; the result is
            // null when no entry is sticky.
            if (order.isSticky() && (lastOrderUpdated == null || (lastOrderUpdated.getLastUpdated() == null || (order.getLastUpdated() != null && order.getLastUpdated().after(lastOrderUpdated.getLastUpdated()))))) {
                lastOrderUpdated = order;
            }
        }
        return lastOrderUpdated;
    }

    public synchronized List<DfmOrder> getByProjectId(final String projectId) {
        // Unlike the lookups by access code, local id and id, this returns every match rather than
        // one.
        return Collections.filter(mEntries, order -> Objects.equals(projectId, order.getProjectId()));
    }

    public synchronized DfmOrder getByLocalId(final String localId) {
        return Collections.first(mEntries, order -> Objects.equals(localId, order.getLocalId()));
    }

    public synchronized DfmOrder getById(final String id) {
        return Collections.first(mEntries, order -> Objects.equals(id, order.getId()));
    }
}
