package de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal

/**
 * Tells how an empty page is to be treated when the project is checked for ordering.
 */
enum class PageProductionType {
    /**
     * The default is that the printer runs into an error, when we order a product.
     */
    PageIsEmptyWarning,

    /**
     * Hardcoded value: produce the product without testing if empty.
     */
    PageIsAProductCritical,

    /**
     * assume that we use a custom design
     */
    PageContainsCustomDesign,

    /**
     * User explicitly signalizes that he wants these pages to be removed from the order. Either makes everything at "empty" and let the printer do the work, or
     * even explicitly set everything to ignored.
     */
    IgnoreEmptyPages
}
