package de.brilaro.applib_mobilecase.model.state

/**
 * Represents the four possible states when creating a new case
 */
sealed interface CaseState
