/*
 * Carries an article id, its summed quantity and its per-tier prices for the cart summary.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart

import de.brilaro.cewe.resources.internal.ImplArticleProvider

class ModelArticleSummary(val articleId: Int, val quantity: Int, val priceWithQuantities: List<ImplArticleProvider.PriceWithQuantity>)
