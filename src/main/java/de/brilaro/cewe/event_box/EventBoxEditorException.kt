/*
 * Unchecked exception thrown when event box setup or image area lookup fails.
 */
package de.brilaro.cewe.event_box

open class EventBoxEditorException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause)
