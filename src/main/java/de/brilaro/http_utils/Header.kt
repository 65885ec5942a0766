package de.brilaro.http_utils

/**
 * One request header; equal headers have equal key and value.
 */
data class Header(@JvmField val key: String, @JvmField val value: String)
