/*
 * Holds the book's project model, serialized under an XML root named book, and adds design style,
 * product variant and a last-generated hash to the base project document. Refinement queries read
 * the first refinement properties entry and scan the cover group's areas. Most accessors
 * synchronize on the document, and equals locks both documents in identity-hash order. The stored
 * hash of the group list lets callers tell whether pages changed since it was recorded. Preview
 * methods define which page cuts appear in the product, project and order previews.
 */
package de.brilaro.cewe.book;

import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.previews.OrderPreview;
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement;
import de.brilaro.cewe.wdyppm.v1.previews.ProductPreview;
import de.brilaro.cewe.wdyppm.v1.previews.ProjectPreview;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

@Root(name = "book")
public class ProjectDocumentBook
        extends ProjectDocument
        implements ProductPreview, ProjectPreview, OrderPreview
{
    @Attribute
    private String idDesignStyle;

    @Attribute
    private String productVariant;

    /**
     * String form of groups.hashCode() stored by updateLastGeneratedHash; null or blank means no
     * hash has been recorded.
     */
    @Attribute
    private String lastGeneratedHash;

    public static ProjectDocumentBook createEmpty()
    {
        return new ProjectDocumentBook();
    }

    /**
     * Holds the source's lock for the whole copy, so its base state and the three attributes come
     * from one consistent snapshot.
     */
    public static ProjectDocumentBook createCopy(ProjectDocumentBook in)
    {
        synchronized (in)
        {
            ProjectDocumentBook out = createCopyInternal(in, new ProjectDocumentBook());
            out.idDesignStyle = in.idDesignStyle;
            out.productVariant = in.productVariant;
            out.lastGeneratedHash = in.lastGeneratedHash;
            return out;
        }
    }

    public synchronized void setDesignStyle(String idDesignStyle)
    {
        this.idDesignStyle = idDesignStyle;
    }

    public synchronized String getDesignStyle()
    {
        return idDesignStyle;
    }

    public synchronized void setProductVariant(String idProductVariant)
    {
        this.productVariant = idProductVariant;
    }

    public synchronized String getProductVariant()
    {
        return productVariant;
    }

    /**
     * Returns NONE when the model has no refinement properties.
     */
    public synchronized RefinementType getRefinementType()
    {
        PropertiesRefinement t = getPropertiesRefinementOrNull();
        if (t == null)
        {
            return RefinementType.NONE;
        }
        return t.getRefinementType();
    }

    public synchronized int getRefinementAddon()
    {
        PropertiesRefinement t = getPropertiesRefinementOrNull();
        if (t == null)
        {
            return 0;
        }
        return t.getRefinementAddon();
    }

    /**
     * Only the first refinement properties entry counts if several exist.
     */
    public synchronized PropertiesRefinement getPropertiesRefinementOrNull()
    {
        List<PropertiesRefinement> properties = getProperties(PropertiesRefinement.class);
        if (properties.isEmpty())
        {
            return null;
        }
        return properties.get(0);
    }

    /**
     * Returns the live list, not a copy; the lock covers only the read of the field.
     */
    synchronized List<Group> getGroupsInternal()
    {
        return groups;
    }

    /**
     * Design style and product variant join the base hash, but lastGeneratedHash does not, so
     * recording it leaves this hash unchanged.
     */
    @Override
    public void hash(HashCalculator calculator)
    {
        super.hash(calculator);
        calculator.update(idDesignStyle);
        calculator.update(productVariant);
    }

    /**
     * Copies the base state, design style and product variant from in, without taking either
     * document's lock.
     */
    public void set(ProjectDocumentBook in)
    {
        super.set(in);
        idDesignStyle = in.idDesignStyle;
        productVariant = in.productVariant;
    }

    /**
     * Locks both books in one order (by identity hash), so two threads comparing a pair in
     * opposite order do not deadlock.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Object first = System.identityHashCode(o) < System.identityHashCode(this) ? o : this;
        synchronized (first)
        {
            synchronized (first == this ? o : this)
            {
                if (!super.equals(o)) return false;

                ProjectDocumentBook that = (ProjectDocumentBook) o;

                if (idDesignStyle != null ? !idDesignStyle.equals(that.idDesignStyle) : that.idDesignStyle != null)
                    return false;
                return productVariant != null ? productVariant.equals(that.productVariant) : that.productVariant == null;
            }
        }
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (idDesignStyle != null ? idDesignStyle.hashCode() : 0);
        result = 31 * result + (productVariant != null ? productVariant.hashCode() : 0);
        return result;
    }

    /**
     * Without a design style, the dependency set gets the no-argument form of setDesignStyles and
     * a log entry is written.
     */
    @Override
    public synchronized void gatherDependencies(DTDependencies.CCWDependencies dt)
    {
        super.gatherDependencies(dt);
        if (getDesignStyle() == null)
        {
            LoggerFactory.getLogger(getClass()).info("Designstyle is null");
            dt.setDesignStyles();
        } else
        {
            dt.setDesignStyles(getDesignStyle());
        }

    }

    /**
     * Stops at the first cover area whose refinement abstraction reports a visible refinement for
     * the current type; areas without that abstraction are skipped.
     */
    public synchronized boolean hasAnyVisibleRefinement()
    {
        final List<Area> areas = getGroup(GroupId.Cover).getSortedAreas();
        final RefinementType refinementType = getRefinementType();
        for (Area area : areas)
        {
            final AreaRefinement abstractionOrNull = area.getAbstractionOrNull(AreaRefinement.class);
            if (abstractionOrNull != null)
            {
                if (abstractionOrNull.hasVisibleRefinement(refinementType))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the refinement when no enabled cover area would show it. Only enabled refinement areas
     * are collected. If there are none, or none shows a visible refinement for the type, the type
     * is set to NONE and each collected area is disabled. Example: with two enabled areas and one
     * visible, nothing changes; with two enabled and none visible, the type is reset and both are
     * disabled.
     */
    public void cleanupInvalidRefinement()
    {
        final PropertiesRefinement propertiesRefinementOrNull = getPropertiesRefinementOrNull();
        if (propertiesRefinementOrNull == null)
        {
            return;
        }
        final RefinementType refinementType = propertiesRefinementOrNull.getRefinementType();

        if (refinementType == RefinementType.NONE)
        {
            return;
        }

        ArrayList<AreaRefinement> refs = new ArrayList<AreaRefinement>();
        // Stays true until an enabled area shows a visible refinement.
        boolean nowVisible = true;

        final List<Area> areas = getGroup(GroupId.Cover).getSortedAreas();
        for (Area area : areas)
        {
            final AreaRefinement abstractionOrNull = area.getAbstractionOrNull(AreaRefinement.class);
            if (abstractionOrNull != null)
            {
                if (!abstractionOrNull.isRefinementEnabled())
                {
                    continue;
                }
                refs.add(abstractionOrNull);
                if (abstractionOrNull != null)
                {
                    if (abstractionOrNull.hasVisibleRefinement(refinementType))
                    {
                        nowVisible = false;
                    }
                }
            }
        }

        if (refs.isEmpty() || nowVisible)
        {
            propertiesRefinementOrNull.setRefinementType(RefinementType.NONE);
            for (AreaRefinement ref : refs)
            {
                ref.setRefinementEnabled(false);
            }
        }

    }

    /**
     * Puts the cover's right cut first, then each other group's left and right cuts by logical
     * page number, and the cover's left cut last. Groups with page numbers 2 and 1 yield
     * Cover-Right, 1-Left, 1-Right, 2-Left, 2-Right, Cover-Left.
     */
    @Override
    public List<PreviewElement> getProductPreviewElements()
    {
        List<PreviewElement> list = new ArrayList<>();
        List<GroupId> others = getGroups()
                .stream()
                .map(Group::getId)
                .filter(groupId -> groupId != GroupId.Cover)
                .sorted(Comparator.comparingInt(GroupId::getLogicalPageNumber))
                .collect(Collectors.toList());

        list.add(new PreviewElement(GroupId.Cover, PlaneType.RightPageCut));
        for (GroupId id : others)
        {
            list.add(new PreviewElement(id, PlaneType.LeftPageCut));
            list.add(new PreviewElement(id, PlaneType.RightPageCut));
        }
        list.add(new PreviewElement(GroupId.Cover, PlaneType.LeftPageCut));

        return list;
    }

    @Override
    public PreviewElement getProjectPreviewElement()
    {
        return new PreviewElement(GroupId.Cover, PlaneType.SinglePageCut);
    }

    @Override
    public PreviewElement getOrderPreviewElement()
    {
        return new PreviewElement(GroupId.Cover, PlaneType.SinglePageCut);
    }

    /**
     * Two pages per group minus four; for example, 13 groups give 26 - 4 = 22.
     */
    public int getNumberOfUserEditablePages()
    {
        return getGroups().size() * 2 - 4;
    }


    public synchronized void updateLastGeneratedHash()
    {
        this.lastGeneratedHash = String.valueOf(groups.hashCode());
    }

    /**
     * True when no hash was recorded, or when the current group list's hashCode differs from it,
     * for example a stored "12345" against a current hashCode of 12346.
     */
    public synchronized boolean hasUserModifications()
    {
        if (lastGeneratedHash == null || lastGeneratedHash.trim().isEmpty()) return true;
        return !lastGeneratedHash.equals(String.valueOf(groups.hashCode()));
    }
}
