/*
 * Groups the access code, key account, client id and client version into one immutable value.
 */
package de.brilaro.cewe

data class OMSPrintData(
	val accessCode: String,
	val keyAccount: String,
	val clientId: String,
	val clientVersion: String
)
