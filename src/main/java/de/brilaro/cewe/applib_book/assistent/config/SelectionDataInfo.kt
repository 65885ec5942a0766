/*
 * Describes one selectable option row: the article it stands for, its icon, title and texts, its
 * price calculation and an optional warning.
 */
package de.brilaro.cewe.applib_book.assistent.config

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.brilaro.cewe.applib_book.utils.UtilPhotobook
import java.io.Serializable

/**
 * The header field picks the group in the sub category adapter; null means the row gets no header.
 */
data class SelectionDataInfo(val data: NewArticle?,
                             @DrawableRes val drawableResId: Int,
                             @StringRes val titleResId: Int,
                             val description: String?,
                             val priceCalculator: UtilPhotobook.PriceCalculator?,
                             val warning: String?,
                             val sortingObject: Any? = null,
                             val header: String? = null) : Serializable
