/*
 * Counts a classification as convenience only when its confidence exceeds 0.6.
 */
@file:JvmName("ConvenienceClassificationKt")

package de.obberix.calvin.data

fun ConvenienceClassification.isConvenience(): Boolean = confidence > 0.6f
