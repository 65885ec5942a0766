package de.brilaro.adobe.ds.dto

import std.datasource.DTOBuilder
import std.datasource.abstractions.dao.Field

/**
 * put(field) of the DTO builders in this package: the field is stored under its own class.
 */
internal inline fun <reified T : Field<*>> DTOBuilder.put(field: T): DTOBuilder = put(T::class.java, field)
