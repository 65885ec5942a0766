/*
 * Bundles an article id with its category, cover and paper into one Serializable value with
 * data-class equality and copy.
 */
package de.brilaro.cewe.applib_book.assistent.config

import de.brilaro.cewe.resources.ArticleCategory
import de.brilaro.cewe.resources.ArticleCover
import de.brilaro.cewe.resources.ArticlePaper

import java.io.Serializable

data class NewArticle(
    val articleId: Int,
    val articleCategory: ArticleCategory,
    val articleCover: ArticleCover,
    val articlePaper: ArticlePaper
) : Serializable
