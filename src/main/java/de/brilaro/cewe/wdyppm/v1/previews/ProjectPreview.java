package de.brilaro.cewe.wdyppm.v1.previews;

/**
 * Same contract as OrderPreview, but for the project level.
 */
public interface ProjectPreview {

    /**
     * Pick the {@code PreviewElement}(see {@link ProductPreview}) that should be presented for the project within the
     * different groups.
     * @return A {@code PreviewElement}.
     */
    public PreviewElement getProjectPreviewElement();

}
