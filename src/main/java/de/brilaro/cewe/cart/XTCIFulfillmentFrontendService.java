/*
 * Defines the callbacks through which an XTCIFulfillmentProcessor reports progress, produced areas
 * and items, cancellation, completion and order IDs to a frontend. It also defines the queries the
 * processor puts back to that frontend about form-based payment, bypassing the duplicate check,
 * the session end reason and retries. Each method is marked as either a signal or a buffered
 * invocation for the message bus.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.core.mbus.meta.BufferedInvocation;
import de.brilaro.core.mbus.meta.SignalInvocation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link XTCIFulfillmentFrontendService} implementation provides a generic way to write the results back from
 * a {@link XTCIFulfillmentProcessor} to a frontend which might be cross process.
 */
public interface XTCIFulfillmentFrontendService {

    @SignalInvocation
    void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress);

    @BufferedInvocation
    void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress);

    @BufferedInvocation
    void notifyProduced(XTCIFulfillmentProcessor.ProducerProgress progress);

    @SignalInvocation
    void signalCancellationNoLongerPossible();

    @SignalInvocation()
    void onPurchaseCanceled(String orderId, boolean isInternal, Throwable t);

    @BufferedInvocation
    void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult result,
                            Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderSet,
                            String orderId);

    @BufferedInvocation
    void notifyOrders(List<String> orders);

    /**
     * One of four methods that return a value, all of them marked as buffered.
     */
    @BufferedInvocation
    ProviderResponse executeFormbasedPayment(XTCIFulfillmentProcessor.PurchaseFormPaymentContext ctx);

    @BufferedInvocation
    boolean disableDuplicateCheck(Throwable throwable);

    @BufferedInvocation
    SessionEndReason getSessionEndReason();

    @BufferedInvocation
    boolean retryAgain(Throwable t);
}
