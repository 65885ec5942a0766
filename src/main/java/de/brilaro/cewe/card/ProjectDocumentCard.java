/*
 * Card project document that adds an ordered list of design entries and an orientation flag to the
 * base project document, serialized as a "cwcard" element. Readers and mutators lock the instance,
 * and set and createCopy also lock the source while deep-copying its entries. hash, hashCode and
 * equals all cover the design ids in order plus whether the orientation flag is present.
 * gatherDependencies merges the design ids into the shared dependency record.
 */
package de.brilaro.cewe.card;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@Root(name = "cwcard")
public class ProjectDocumentCard extends ProjectDocument {

    /**
     * The setters store only true or null, never false, so the rest of the class tests this field
     * for null rather than for its value.
     */
    @Attribute(name = "nonDefaultOrientation")
    Boolean nonDefaultOrientation;

    /**
     * Entries can be null after createCopy, which copies null entries as null; set replaces them
     * with empty entries instead.
     */
    @ElementList(entry = "design")
    List<DesignEntry> designs = new ArrayList<>();

    public ProjectDocumentCard() {
    }

    /**
     * Locks this document and then the source, copies the base content, and replaces the design
     * list with fresh DesignEntry copies. A non-default orientation is normalized to true or null.
     */
    public synchronized void set(ProjectDocumentCard v) {
        synchronized (v) {
            super.set(v);

            designs = new ArrayList<DesignEntry>(v.designs.size());
            for (int i = 0; i < v.designs.size(); i++) {
                designs.add(v.designs.get(i) == null ? new DesignEntry() : new DesignEntry(v.designs.get(i)));
            }

            nonDefaultOrientation = v.isNonDefaultOrientation() ? new Boolean(true) : null;
        }
    }

    /**
     * Returns the design id at the index, which may itself be null; an index outside 0..size-1
     * throws.
     */
    public synchronized String getDesign(int index) {
        if (index < 0 || designs.size() <= index) {
            throw new IndexOutOfBoundsException("design-index out of range");
        }
        return designs.get(index).designElementId;
    }

    /**
     * Grows the list with empty entries or trims it from the end. For example, going from size 3
     * to 1 removes index 2 and then index 1, keeping entry 0.
     */
    public synchronized void setNumDesigns(int newNumDesigns) {
        if (designs.size() < newNumDesigns) {
            for (int i = designs.size(); i < newNumDesigns; i++) {
                designs.add(new DesignEntry());
            }
        } else if (designs.size() > newNumDesigns) {
            for (int i = designs.size() - 1; i >= newNumDesigns; i--) {
                designs.remove(i);
            }
        }
    }

    public int getNumDesigns() {
        return designs.size();
    }

    /**
     * On an empty list the index is ignored and one entry is appended, so setDesign(5, "x") gives
     * a list of size 1 holding "x" at index 0. Otherwise the index must already exist.
     */
    public synchronized void setDesign(int designId, String designElementId) {
        if (designs.isEmpty()) {
            DesignEntry de = new DesignEntry();
            de.designElementId = designElementId;
            designs.add(de);
            return;
        }
        if (designId < 0 || designId >= designs.size()) {
            throw new IndexOutOfBoundsException();
        }

        designs.get(designId).designElementId = designElementId == null
                ? null : new String(designElementId);
    }

    /**
     * Locks the source while the base copy is built by createCopyInternal and the design entries
     * are duplicated, keeping null entries as null.
     */
    public static ProjectDocumentCard createCopy(ProjectDocumentCard other) {
        synchronized (other) {
            ProjectDocumentCard v = ProjectDocument.createCopyInternal(other, new ProjectDocumentCard());

            for (DesignEntry de : other.designs) {
                if (de == null) {
                    v.designs.add(null);
                } else {
                    v.designs.add(new DesignEntry(de));
                }
            }

            v.nonDefaultOrientation = other.isNonDefaultOrientation() ? new Boolean(true) : null;

            return v;
        }
    }

    @Override
    public synchronized void hash(HashCalculator hash) {
        super.hash(hash);
        // The list size is fed in before the ids, and a fixed marker stands in for each null id.
        // The final value 17 or 13 records whether the orientation flag is set.
        hash.update(designs.size());
        for (DesignEntry de : designs) {
            if (de.designElementId != null) {
                hash.update(de.designElementId);
            } else {
                hash.update("<null string>");
            }
        }
        hash.update(nonDefaultOrientation != null ? 17 : 13);
    }

    @Override
    public synchronized int hashCode() {
        int v = super.hashCode();
        for (DesignEntry de : designs) {
            // Each entry folds in v shifted left by 7, XORed with the id's hash or with a fixed
            // constant for a null id. The result is multiplied by 17 when the orientation is set
            // and by 13 otherwise, matching hash().
            v ^= (de.designElementId != null) ? (v << 7 ^ de.designElementId.hashCode()) : (v << 7 ^ 0x696712f0);
        }
        return v * (nonDefaultOrientation != null ? 17 : 13);
    }

    /**
     * Not synchronized: the base locks both documents in one order, so two threads comparing a
     * pair in opposite order do not deadlock.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Equal when the base content, the design ids in their order and the orientation flag match.
        if (!super.equals(obj)) {
            return false;
        }
        ProjectDocumentCard other = (ProjectDocumentCard) obj;
        if (designs.size() != other.designs.size() || (nonDefaultOrientation != null) != (other.nonDefaultOrientation != null)) {
            return false;
        }
        for (int i = 0; i < designs.size(); i++) {
            if (!Objects.equals(designs.get(i).designElementId, other.designs.get(i).designElementId)) {
                return false;
            }
        }
        return true;
    }

    public synchronized void setNonDefaultOrientation(boolean yes) {
        nonDefaultOrientation = yes ? new Boolean(true) : null;
    }

    public synchronized boolean isNonDefaultOrientation() {
        // An absent flag reads as false, the default orientation.
        if (nonDefaultOrientation == null) {
            return false;
        } else {
            return nonDefaultOrientation.booleanValue();
        }
    }


    @Override
    public synchronized void gatherDependencies(DTDependencies.CCWDependencies dep) {
        super.gatherDependencies(dep);

        // Keeps the designs already recorded in dep in their order and appends each non-null id of
        // this card not yet present, so repeated ids are added once.
        ArrayList<String> deps = new ArrayList<String>(Arrays.asList(dep.getDesigns()));
        for (DesignEntry entry : this.designs) {
            if (entry.designElementId != null) {
                if (!deps.contains(entry.designElementId)) {
                    deps.add(entry.designElementId);
                }
            }
        }
        dep.setDesigns(deps.toArray(new String[deps.size()]));

    }

    /**
     * One design slot, serialized as a "design" element whose designId attribute holds the id; a
     * new entry has a null id.
     */
    @Root(name = "design")
    public static class DesignEntry {
        @Attribute(name = "designId")
        String designElementId;

        public DesignEntry() {
            designElementId = null;
        }

        public String getDesignElementId() {
            return designElementId;
        }

        /**
         * Locks the source entry while copying its id; a null id stays null.
         */
        public DesignEntry(DesignEntry other) {
            synchronized (other) {
                if (other.designElementId != null) {
                    designElementId = new String(other.designElementId);
                }
            }
        }
    }

}
