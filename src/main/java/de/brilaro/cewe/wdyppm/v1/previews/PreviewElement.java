package de.brilaro.cewe.wdyppm.v1.previews;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * Combines a {@code de.brilaro.cewe.wdyppm.v1.GroupId} with a {@code de.brilaro.cewe.wdyppm.v1.PlaneType}.
 * A {@code PreviewElement} can be used to specify or reference a image for a
 * {@code de.brilaro.cewe.wdyppm.v1.structure.Cell}. The {@link PreviewElement} is not a part of the
 * structure hierarchy and cannot be switched to another cell. The cell is determined by the implementation within
 * the {@link ProductPreview}.
 */
public class PreviewElement {
    /**
     * Both fields are mutable and may be null; the constructor does no checks.
     */
    private GroupId group;
    private PlaneType plane;

    /**
     * The pair selects which group and plane supply an image; the owning ProductPreview decides
     * the cell.
     */
    public PreviewElement(GroupId group, PlaneType plane) {
        this.group = group;
        this.plane = plane;
    }

    /**
     * Returns a {@code de.brilaro.cewe.wdyppm.v1.GroupId}.
     * @return A {@link GroupId}
     */
    public GroupId getGroup() {
        return group;
    }

    /**
     * Sets a {@code de.brilaro.cewe.wdyppm.v1.GroupId}. This group is referenced
     * by the {@link PlaneType}.
     * @param groupId Desired {@link GroupId}.
     */
    public void setGroup(GroupId groupId) {
        // Only the reference changes; the cell placement stays with the ProductPreview.
        this.group = groupId;
    }

    /**
     * Returns a{@code de.brilaro.cewe.wdyppm.v1.PlaneType}.
     * @return A {@link PlaneType}.
     */
    public PlaneType getPlane() {
        return plane;
    }

    /**
     * Set a {@code de.brilaro.cewe.wdyppm.v1.PlaneType}.
     * @param planeType Desired {@link PlaneType}.
     */
    public void setPlane(PlaneType planeType) {
        // Either field can be replaced after construction, so callers holding this element see the
        // change.
        this.plane = planeType;
    }
}
