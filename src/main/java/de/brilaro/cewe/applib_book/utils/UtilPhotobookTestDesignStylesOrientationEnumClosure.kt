/*
 * Maps an ArticleCategory to its OrientationEnum by delegating to
 * OrientationEnum.fromArticleCategory. It is used as a function value when design styles are
 * examined per orientation.
 */
package de.brilaro.cewe.applib_book.utils

import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.designstyle.V2.model.OrientationEnum

internal object UtilPhotobookTestDesignStylesOrientationEnumClosure : (ArticleCategory) -> OrientationEnum {
    override fun invoke(p1: ArticleCategory): OrientationEnum {
        return OrientationEnum.fromArticleCategory(p1)
    }
}
