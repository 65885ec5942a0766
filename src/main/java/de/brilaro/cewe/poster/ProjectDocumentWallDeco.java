/*
 * Wall decoration project document, serialized under the XML root "wallDeco", that adds one
 * attribute: the string id of a wall holder category. The copy factory, set, hash and hashCode all
 * include that field. The accessors convert between AddonCategory and the stored id, with null
 * meaning no holder.
 */
package de.brilaro.cewe.poster;

import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "wallDeco")
public class ProjectDocumentWallDeco extends ProjectDocument {
    /**
     * Holds the category's string id rather than the AddonCategory, and is serialized as an XML
     * attribute.
     */
    @Attribute
    String mWallHolder;

    public static ProjectDocumentWallDeco createEmpty() {
        ProjectDocumentWallDeco ppm = new ProjectDocumentWallDeco();

        return ppm;
    }

    public static ProjectDocumentWallDeco createCopy(ProjectDocumentWallDeco other) {
        ProjectDocumentWallDeco ppm = new ProjectDocumentWallDeco();
        ppm = createCopyInternal(other, ppm);
        // The holder is copied separately, after the base copy.
        ppm.mWallHolder = other.mWallHolder;
        return ppm;
    }

    @Override
    public void hash(HashCalculator calc) {
        super.hash(calc);
        // With no holder a fixed number is hashed instead, so a null holder still adds input to
        // the hash.
        if (mWallHolder != null) {
            calc.update(mWallHolder);
        } else {
            calc.update(101);
        }
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with the holder hash shifted left 7 bits by XOR; e.g. a holder hash
        // of 1 flips bit 7 (128) of the base hash. A null holder XORs in a fixed constant instead.
        int hc = 0;
        if (mWallHolder != null) {
            hc = super.hashCode() ^ (mWallHolder.hashCode() << 7);
        } else {
            hc = super.hashCode() ^ 200277741;
        }
        return hc;
    }

    /**
     * Copies the base state and the wall holder.
     */
    public void set(ProjectDocumentWallDeco other) {
        super.set(other);
        mWallHolder = other.mWallHolder;
    }

    /**
     * A null category clears the holder.
     */
    public void setWallHolder(AddonCategory category){
        if(category != null) {
            this.mWallHolder = category.getStringId();
        }else{
            this.mWallHolder = null;
        }
    }

    /**
     * Converts the stored id back with fromStringId, or returns null if no holder is stored.
     */
    public AddonCategory getWallHolder(){
        if(mWallHolder != null){
            return AddonCategory.fromStringId(mWallHolder);
        }else{
            return null;
        }
    }
}
