/*
 * Stateless singleton CaseState that carries no data, so every reference is the same instance.
 */
package de.brilaro.applib_mobilecase.model.state

object CaseStateEmpty : CaseState
