package de.brilaro.cewe.wdyppm.v1.previews;

import java.util.List;

/**
 * Order of the returned list is left to the implementation.
 */
public interface ProductPreview {

    /**
     * Returns a List of ({@link PreviewElement}) which are directly placed
     * to the areas of the different cells.
     * @return A list of {@link PreviewElement}
     */
    public List<PreviewElement> getProductPreviewElements();
}
