package de.brilaro.cewe.wdyppm.v1.previews;

/**
 * Implemented by things that show one preview for a whole order.
 */
public interface OrderPreview {

    /**
     * Pick the {@code PreviewElement}(see {@link ProductPreview}) that should be presented for the order within the
     * different groups.
     * @return A {@code PreviewElement}.
     */
    public PreviewElement getOrderPreviewElement();

}
