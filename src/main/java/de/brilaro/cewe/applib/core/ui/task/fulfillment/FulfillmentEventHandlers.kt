/*
 * Turns calls arriving for XTCIFulfillmentFrontendService methods into typed Kotlin callbacks.
 * Each setter passes a method reference, and only its name becomes the key under which a Procedure
 * is registered with the shared event queue. When that event fires, the Procedure logs the name
 * and then runs an adapter that unpacks the raw argument array for the caller's lambda.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment

import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.log.Log
import kotlin.reflect.KCallable
import std.Procedure

class FulfillmentEventHandlers(
    private val eventQueue: FulfillmentEventQueue,
) {

    // Holds the registered procedures so they stay referenced
    private val handlerReferences: MutableList<Any> = ArrayList()

    /**
     * Each call adds a new wrapper to handlerReferences and registers it; nothing here removes a
     * wrapper once it has been added.
     */
    private fun addMethodCallListener(
        method: KCallable<*>,
        handler: (args: Array<out Any?>) -> Unit,
    ) {
        val handlerContainer = Procedure<Array<out Any?>> {
            Log.d(FulfillmentEventHandlers::class.java, "Received Fulfillment Event: ${method.name}")
            handler.invoke(it)
        }
        handlerReferences.add(handlerContainer)
        eventQueue.registerSilentEventHandler(method.name, handlerContainer)
    }


    fun hasFrontend(): Boolean {
        return eventQueue.hasFrontend()
    }

    fun setOnProgressListener(onProgress: (progress: XTCIFulfillmentProcessor.FulfillmentProgress) -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onProgress) {
            // The adapter expects at least one argument: first() throws on an empty array, and the
            // cast throws if the first element is another type.
            onProgress.invoke(it.first() as XTCIFulfillmentProcessor.FulfillmentProgress)
        }
    }

    fun setOnAwaitPaymentListener(onAwaitPayment: () -> Unit) {
        // The adapter ignores every argument and only signals that the event happened.
        addMethodCallListener(XTCIFulfillmentFrontendService::executeFormbasedPayment) {
            onAwaitPayment.invoke()
        }
    }

    fun setOnPurchaseCompleteListener(onPurchaseComplete: (result: XTCIFulfillmentProcessor.PurchaseResult) -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onPurchaseComplete) {
            onPurchaseComplete.invoke(it.first() as XTCIFulfillmentProcessor.PurchaseResult)
        }
    }

    fun setOnPurchaseCanceledListener(onPurchaseCanceled: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::onPurchaseCanceled) {
            onPurchaseCanceled.invoke()
        }
    }

    fun setOnAwaitDisableDuplicateCheck(onAwaitDisableDuplicateCheck: () -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::disableDuplicateCheck) {
            onAwaitDisableDuplicateCheck.invoke()
        }
    }

    fun setOnAwaitRetryAgain(onAwaitRetryAgain: (error: Throwable) -> Unit) {
        addMethodCallListener(XTCIFulfillmentFrontendService::retryAgain) {
            // The first argument is passed on as the error to retry from.
            onAwaitRetryAgain.invoke(it.first() as Throwable)
        }
    }
}
