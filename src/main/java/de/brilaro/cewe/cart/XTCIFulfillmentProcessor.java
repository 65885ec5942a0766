/*
 * Turns a calculated cart into placed orders and keeps each purchase resumable. purchase creates a
 * folder with a saved PurchaseState and starts a RunningPurchase on its own thread, which goes
 * through run: produce and declare, pay first where needed, upload, wait until finishing is
 * allowed, finish every order, pay late where needed, then report. Each step sets a flag in a
 * DeclaredOrder and saves the whole state, so resumeInterruptedPurchase skips steps saved as done.
 * cancel, destroy and setDelayOrderFinishOf reach the purchase thread through the RunningPurchase
 * flags, which retrying, the progress callbacks and awaitFinishAllowed check.
 */
package de.brilaro.cewe.cart;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.xtci.XTCI;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.enums.ShipmentMethod;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.OrderDeclarationRequest;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponseContent;
import de.brilaro.cewe.xtci.model.OrderFinishResponseContent;
import de.brilaro.cewe.xtci.model.OrderFinishResponsePaymentReturnUrl;
import de.brilaro.cewe.xtci.model.OrderPosition;
import de.brilaro.cewe.xtci.model.Upload;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.i18n.CurrencyCode;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.lang.ProgressByteStream;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.mbus.MessageBusFactory;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.CostAggregated;
import de.brilaro.shoppingcart.CostType;
import de.brilaro.shoppingcart.Order;
import de.brilaro.shoppingcart.OrderPartCalculation;
import de.brilaro.shoppingcart.OrderWithPartsCalculation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Id;

/**
 * Runs the purchases of calculated carts. A purchase produces the order files of every project in
 * the cart ({@link XTCIBuilderProducer}), declares one order per shipping group at the order
 * service, lets the frontend run a form based payment, uploads the files, finishes the orders and
 * reports the result. Each purchase keeps its state in its own folder below the fulfillment folder,
 * so a purchase that was interrupted can be resumed or removed later.
 * <p>
 * The frontend (the order screens) is reached through the standard message bus under
 * {@link #MBUS_FULFILLMENT_FRONTEND_SERVICE}; it reports progress, decides about retries and
 * duplicate orders and performs the payment.
 */
public class XTCIFulfillmentProcessor {

    /**
     * Service name under which frontend() looks up the XTCIFulfillmentFrontendService on the
     * standard message bus; the frontend is found only under this name.
     */
    public static final String MBUS_FULFILLMENT_FRONTEND_SERVICE = "fulfillment_frontend_service";

    /**
     * Name of the serialized PurchaseState inside each purchase folder; a folder holding this file
     * is what getInterruptedPurchases lists.
     */
    private static final String STATE_FILE = "purchase.state";
    /**
     * Subfolder of the purchase folder for the produced files, with one folder per project content
     * id, which collectFiles reads when orders are built.
     */
    private static final String PRODUCTION_FOLDER = "production";

    private final File mFolder;
    private final CWWorkspace mWorkspace;
    private final CWResources mResources;
    /**
     * When set, finished leaves the purchase folder with its state and produced files on disk
     * instead of deleting it.
     */
    private final boolean mKeepPurchases;
    /**
     * Purchases whose thread is running, keyed by purchase id; start adds them, and finished or
     * the catch of a destroyed purchase removes them. Concurrent because cancel and the listing
     * methods read it from other threads.
     */
    private final Map<String, RunningPurchase> mActive = new ConcurrentHashMap<>();
    /** The order service of the last purchase; resuming goes on with it. */
    private volatile XTCIService mLastXtci;

    public XTCIFulfillmentProcessor(File folder, CWWorkspace workspace, CWResources resources, boolean keepPurchases) throws FulfillmentException {
        // Rejects a null, missing, non-directory or read-only folder before any purchase tries to
        // create its subfolder in it.
        if (folder == null || !folder.isDirectory() || !folder.canWrite()) {
            throw new FulfillmentException("the fulfillment folder is not a writable folder: " + folder);
        }
        mFolder = folder;
        mWorkspace = workspace;
        mResources = resources;
        mKeepPurchases = keepPurchases;
    }

    /**
     * Starts the purchase of the calculated cart and returns its id at once; the purchase runs in
     * its own thread and reports to the frontend.
     */
    public String purchase(CartOrderpartsCalculations calculations, XTCIService xtci, boolean checkForDuplicates, PaymentUrlParameter paymentUrls)
            throws FulfillmentException {
        // Stored before anything can fail, so a later resumeInterruptedPurchase uses this service
        // even if this call throws below.
        mLastXtci = xtci;
        // The id is the local start time as yyyyMMdd-HHmmss, a dash and the first 8 characters of
        // a random UUID; it also names the purchase folder, so ids made here sort by start time.
        String purchaseId = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + "-" + UUID.randomUUID().toString().substring(0, 8);
        PurchaseState state = new PurchaseState(calculations, checkForDuplicates, paymentUrls);
        File purchaseFolder = new File(mFolder, purchaseId);
        // mkdirs returns false when the folder already exists or cannot be created; either way
        // nothing is saved or started.
        if (!purchaseFolder.mkdirs()) {
            throw new FulfillmentException("cannot create the purchase folder " + purchaseFolder);
        }
        // The state is saved with declarations still null before the thread starts, so an
        // interruption from here on leaves a folder that resumes at production.
        save(purchaseFolder, state);
        // The id is returned while the thread is still working; results arrive at the frontend
        // through onPurchaseComplete or onPurchaseCanceled.
        start(new RunningPurchase(purchaseId, purchaseFolder, state, xtci));
        return purchaseId;
    }

    /**
     * Goes on with an interrupted purchase from its last finished step.
     */
    public void resumeInterruptedPurchase(String purchaseId) throws FulfillmentException {
        // A purchase that is already running is left alone instead of getting a second thread on
        // the same state.
        if (mActive.containsKey(purchaseId)) {
            return;
        }
        // Resuming uses the service of the most recent purchase call; the saved state holds the
        // cart data and progress but no service.
        XTCIService xtci = mLastXtci;
        if (xtci == null) {
            throw new FulfillmentException("no order service to resume the purchase " + purchaseId + " with");
        }
        File purchaseFolder = new File(mFolder, purchaseId);
        // load throws a FulfillmentException when the folder has no readable state, and then
        // nothing is started.
        start(new RunningPurchase(purchaseId, purchaseFolder, load(purchaseFolder), xtci));
    }

    /**
     * The purchases that were started but neither completed nor canceled and that are not running.
     */
    public List<String> getInterruptedPurchases() {
        List<String> res = new ArrayList<>();
        File[] folders = mFolder.listFiles();
        if (folders != null) {
            for (File f : folders) {
                // A folder counts when it holds a state file and its name is not a running
                // purchase id.
                if (new File(f, STATE_FILE).isFile() && !mActive.containsKey(f.getName())) {
                    res.add(f.getName());
                }
            }
        }
        // Ids made by purchase start with the start time, so sorting by name lists them oldest
        // first.
        Collections.sort(res);
        return res;
    }

    public ListenableFuture<Void> removeAllInterruptedPurchases() {
        // Runs as a GCD background task; the list is taken when the task runs, so a purchase
        // resumed before that is active and not deleted.
        return GCD.submit("remove interrupted purchases", () -> {
            for (String purchaseId : getInterruptedPurchases()) {
                delete(new File(mFolder, purchaseId));
            }
            return null;
        });
    }

    public Set<String> getActivePurchases() {
        // A copy, so callers can iterate while purchases start and end.
        return new LinkedHashSet<>(mActive.keySet());
    }

    /**
     * Cancels the running purchase; the cart is emptied unless keepCart is set. Orders already
     * finished at the order service stay.
     */
    public void cancel(String purchaseId, boolean keepCart) {
        RunningPurchase p = mActive.get(purchaseId);
        if (p != null) {
            // keepCart is set before the interrupt flag, so the purchase thread, which reads it in
            // its catch block after the cancel takes effect, sees the caller's choice.
            p.keepCart = keepCart;
            // Only sets a flag; retrying, awaitFinishAllowed and the progress callbacks check it,
            // and the thread itself is not interrupted.
            p.interrupt();
        }
    }

    /**
     * While set, the purchase waits before it finishes its orders (e.g. while the user is asked
     * whether to cancel).
     */
    public void setDelayOrderFinishOf(String purchaseId, boolean delay) {
        RunningPurchase p = mActive.get(purchaseId);
        if (p != null) {
            // Changed under the purchase's monitor and followed by notifyAll, so a thread waiting
            // in awaitFinishAllowed rechecks the flag; clearing it lets the finish step go on.
            synchronized (p) {
                p.delayFinish = delay;
                p.notifyAll();
            }
        }
    }

    /**
     * Stops the running purchases; they stay as interrupted purchases.
     */
    public void destroy() {
        for (RunningPurchase p : mActive.values()) {
            // destroyed makes the catch in run return without emptying the cart, deleting the
            // folder or telling the frontend, so the state file stays for a later resume.
            p.destroyed = true;
            p.interrupt();
        }
    }

    private void start(RunningPurchase p) {
        // Registered before the thread starts, so cancel and resumeInterruptedPurchase see the
        // purchase as active at once.
        mActive.put(p.id, p);
        p.thread = new Thread(() -> run(p), "purchase " + p.id);
        p.thread.start();
    }

    /**
     * Looked up on every call; run keeps the result for the whole purchase.
     */
    private static XTCIFulfillmentFrontendService frontend() {
        return MessageBusFactory.getStandardBus().getService(MBUS_FULFILLMENT_FRONTEND_SERVICE, XTCIFulfillmentFrontendService.class);
    }

    private void run(RunningPurchase p) {
        XTCIFulfillmentFrontendService frontend = frontend();
        try {
            PurchaseState s = p.state;
            // declarations stay null until produceAndDeclare has declared every order and saved
            // them; a resumed purchase with saved declarations goes straight to payment and
            // upload.
            if (s.declarations == null) {
                produceAndDeclare(p, frontend);
            }
            // Declarations follow the order of the producer's requests; i and count go to pay so
            // the frontend can show which payment it is, e.g. index 0 of 2 for the first of two
            // orders.
            int count = s.declarations.size();
            for (int i = 0; i < count; i++) {
                DeclaredOrder order = s.declarations.get(i);
                // An order with a form payment and no late payment is paid before its files go up;
                // a late payment order waits for the payment URL that finishOrder returns.
                if (!order.paid && !order.latePayment && order.formData != null) {
                    pay(p, frontend, order, i, count, false);
                }
                // A failed upload is retried as a whole, from startUpload on; uploaded is set and
                // saved only after upload returns, so an upload cut short is done again on resume.
                if (!order.uploaded) {
                    retrying(p, frontend, () -> upload(p, frontend, order));
                    order.uploaded = true;
                    save(p.folder, s);
                }
            }
            // Blocks here while setDelayOrderFinishOf holds the purchase back, before any order is
            // finished.
            awaitFinishAllowed(p);
            // From here orders get finished at the service; a failure below still ends in
            // onPurchaseCanceled.
            frontend.signalCancellationNoLongerPossible();
            for (int i = 0; i < count; i++) {
                DeclaredOrder order = s.declarations.get(i);
                if (!order.finished) {
                    // finishOrder is retried like the other steps; accessCode and finished are set
                    // and saved after it returns, and a resumed purchase skips orders whose finish
                    // was saved.
                    OrderFinishResponseContent finish = retrying(p, frontend, () -> p.xtci.getBackingXTCI()
                            .finishOrder(p.xtci.getServerData(), p.xtci.getSession(), order.orderId).getContent());
                    order.accessCode = finish.getAccessCode();
                    order.finished = true;
                    // For a late payment order the payment URL comes from the finish response,
                    // with success and failure return URLs picked by type from that response and
                    // the URLs given to purchase as fallback.
                    if (order.latePayment && finish.getPayment() != null && finish.getPayment().getPaymentUrl() != null) {
                        order.formData = new FormBasedPaymentData(finish.getPayment().getPaymentUrl().getValue(),
                                returnUrl(finish, "success", s.paymentUrls == null ? null : s.paymentUrls.getSuccessURL()),
                                returnUrl(finish, "failure", s.paymentUrls == null ? null : s.paymentUrls.getFailureURL()));
                    }
                    save(p.folder, s);
                }
                // The late payment runs after the order is finished; a LatePaymentFailedException
                // here leaves the order finished at the service.
                if (order.latePayment && !order.paid && order.formData != null) {
                    pay(p, frontend, order, i, count, true);
                }
            }
            // Reports the upload stage as complete once every order is finished and every due
            // payment went through.
            frontend.onProgress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.UPLOAD).setProgress(1f));
            Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformation = new HashMap<>();
            for (DeclaredOrder order : s.declarations) {
                // An order counts as paid when its payment went through or it has no formData,
                // i.e. no form payment was asked for.
                orderInformation.put(new DTOrderInformation.CWOrderInfomation(order.orderId, order.timestamp, order.accessCode, order.paid || order.formData == null),
                        new LinkedHashSet<>(order.projectIds));
            }
            PurchaseResult result = new PurchaseResult(s, p.xtci.getLoginName());
            // finished runs before onPurchaseComplete, so the purchase is no longer active and,
            // unless purchases are kept, its folder is gone when the frontend hears of it.
            finished(p);
            // The first declared order id is passed, or null when the producer returned no
            // requests.
            frontend.onPurchaseComplete(result, orderInformation, s.declarations.isEmpty() ? null : s.declarations.get(0).orderId);
        } catch (Throwable t) {
            // A destroyed purchase only leaves the active map; its folder and state stay, so it
            // shows up as interrupted.
            if (p.destroyed) {
                mActive.remove(p.id);
                return;
            }
            LoggerFactory.getLogger(getClass()).warn("purchase {} ends without completion", p.id, t);
            // True when the flag was set by cancel or by interrupt() from a progress callback;
            // otherwise the failure came from a step the frontend chose not to retry.
            boolean byUser = p.isInterrupted();
            // keepCart is true unless cancel passed false, so a plain failure keeps the cart;
            // emptying clears its orders and commits, and a failed commit is only logged.
            if (!p.keepCart) {
                Cart cart = p.state.calculations.getOriginalCart();
                cart.setOrders(new ArrayList<>());
                try {
                    cart.commit();
                } catch (IOException e) {
                    LoggerFactory.getLogger(getClass()).warn("cannot empty the cart", e);
                }
            }
            finished(p);
            frontend.onPurchaseCanceled(p.id, byUser, t);
        }
    }

    private void finished(RunningPurchase p) {
        mActive.remove(p.id);
        // Without mKeepPurchases the folder with its state and produced files is deleted, so the
        // purchase can no longer be resumed.
        if (!mKeepPurchases) {
            delete(p.folder);
        }
    }

    /**
     * Returns the URL of the first return URL whose type equals the given type, e.g. "success";
     * with no list or no match the fallback is returned, which may be null. finish.getPayment()
     * must not be null, which run checks before calling.
     */
    private static String returnUrl(OrderFinishResponseContent finish, String type, String fallback) {
        if (finish.getPayment().getReturnUrls() != null) {
            for (OrderFinishResponsePaymentReturnUrl url : finish.getPayment().getReturnUrls()) {
                if (type.equals(url.getType())) {
                    return url.getUrl();
                }
            }
        }
        return fallback;
    }

    /**
     * Produces the order files of all projects and declares one order per shipping group; a
     * duplicate order is declared again only if the frontend turns the duplicate check off.
     */
    private void produceAndDeclare(RunningPurchase p, XTCIFulfillmentFrontendService frontend) throws Throwable {
        PurchaseState s = p.state;
        // Produced files go below this purchase's own folder, one subfolder per project.
        File production = new File(p.folder, PRODUCTION_FOLDER);
        XTCIBuilderProducer producer = new XTCIBuilderProducer(mWorkspace, mResources,
                new XTCIBuilderProducer.ProductionSettings(production, 1f, ProducerContext.FileType.JPG, 90));
        Cart cart = s.calculations.getOriginalCart();
        ProgressCallback<FulfillmentProgress> progress = new ProgressCallback<FulfillmentProgress>() {
            @Override
            public void notifyProgress(FulfillmentProgress fp) {
                // Area progress goes only to notifyProducedArea and is not reported as purchase
                // progress.
                if (fp instanceof AreaProducerProgress) {
                    frontend.notifyProducedArea((AreaProducerProgress) fp);
                    return;
                }
                // Video progress keeps its 0 to 100 scale and is passed on unscaled; any other
                // progress is halved, e.g. a production at 0.6 is reported as 0.3.
                if (!(fp instanceof VideoProducerProgress)) {
                    if (fp instanceof ProducerProgress) {
                        frontend.notifyProduced((ProducerProgress) fp);
                    }
                    // production fills the first half of the purchase's progress, the upload the second
                    fp.setProgress(fp.getProgress() / 2f);
                }
                // Every forwarded value is tagged PREPARE, replacing the stage the producer set.
                fp.setCurrentStage(PurchaseProgressStage.PREPARE);
                frontend.onProgress(fp);
            }

            // Through these two methods the producer can check the purchase's cancel flag and set
            // it itself.
            @Override
            public boolean isInterrupted() {
                return p.isInterrupted();
            }

            @Override
            public void interrupt() {
                p.interrupt();
            }
        };
        // Production and building all declaration requests form one retried step, so a failure
        // anywhere in it produces everything again.
        List<OrderDeclarationRequest> requests = retrying(p, frontend, () -> {
            // Clearing the folder first makes each try start from no files, so files of a failed
            // try do not end up in an order's file list.
            delete(production);
            production.mkdirs();
            List<OrderDeclarationRequest> res = producer.createOrderdeclarations(cart, progress, s.checkForDuplicates, s.calculations,
                    s.calculations.getTotalAmount(), s.paymentUrls);
            // Each request is passed to modifyPostDeclaration with the cart and the order service
            // before any of them is sent.
            for (OrderDeclarationRequest declaration : res) {
                producer.modifyPostDeclaration(cart, p.xtci, declaration);
            }
            return res;
        });
        List<DeclaredOrder> declared = new ArrayList<>();
        List<String> orderIds = new ArrayList<>();
        for (OrderDeclarationRequest request : requests) {
            DeclaredOrder order = new DeclaredOrder();
            // The positions tell which projects this order holds and so which produced files it
            // must upload.
            for (OrderPosition position : request.getOrderPositions()) {
                Object payload = position.getWdyOrderPayload();
                // The content id comes from the position's Order payload when it is one, otherwise
                // from the position itself.
                String contentId = payload instanceof Order ? ((Order) payload).getContentId() : position.getContentId();
                // add returns false for an id already seen in this order, so a project in several
                // positions adds its files once; null ids are skipped.
                if (contentId != null && order.projectIds.add(contentId)) {
                    collectFiles(new File(production, contentId), order.files);
                }
            }
            // Each request is declared in its own retried step after production succeeded, so a
            // failed declaration does not produce again.
            OrderDeclarationResponseContent response = retrying(p, frontend, () -> declare(p, frontend, request));
            order.orderId = response.getOrderId().getValue();
            // now() gives the declaration time in CET without a zone suffix.
            order.timestamp = now();
            // A missing bill sum is stored as 0; a missing late payment value below becomes false.
            order.billSum = response.getBillSum() == null ? 0 : response.getBillSum().getValue();
            order.latePayment = response.getLatePayment() != null && response.getLatePayment().isValue();
            order.couponCampaigns = request.getCouponCampaign();
            // formData is set only when the request asked for a form based payment and the
            // response gives its URL; the success and failure URLs may be null.
            if (Boolean.TRUE.equals(request.isFormBasedPayment()) && response.getFormBasedPaymentURL() != null) {
                order.formData = new FormBasedPaymentData(response.getFormBasedPaymentURL().getValue(),
                        response.getUrlSuccess() == null ? null : response.getUrlSuccess().getValue(),
                        response.getUrlFailure() == null ? null : response.getUrlFailure().getValue());
            }
            declared.add(order);
            orderIds.add(order.orderId);
        }
        // declarations are set and saved only after every request has been declared; an
        // interruption before this point makes a resume start again at production.
        s.declarations = declared;
        save(p.folder, s);
        // The frontend learns the order ids once all of them are declared.
        frontend.notifyOrders(orderIds);
    }

    /**
     * Sends one declaration; when the XTCIException matches isException with 10, the frontend's
     * disableDuplicateCheck decides whether the request is sent again without the duplicate check.
     */
    private OrderDeclarationResponseContent declare(RunningPurchase p, XTCIFulfillmentFrontendService frontend, OrderDeclarationRequest request) throws Exception {
        XTCI xtci = p.xtci.getBackingXTCI();
        try {
            return xtci.declareOrder(p.xtci.getServerData(), p.xtci.getSession(), request).getContent();
        } catch (XTCIException e) {
            // Any other XTCIException goes back to retrying, which asks the frontend about another
            // try.
            if (!XTCIException.isException(e, 10)) {
                throw e;
            }
            // A refusal becomes a FulfillmentCancellationException, which retrying does not retry,
            // so the purchase ends.
            if (!frontend.disableDuplicateCheck(e)) {
                throw new FulfillmentCancellationException("the duplicate order is not placed", e);
            }
            // The change stays on the request, so a later retry of this declaration is sent
            // without the duplicate check as well.
            request.setCheckForDuplicates(false);
            return xtci.declareOrder(p.xtci.getServerData(), p.xtci.getSession(), request).getContent();
        }
    }

    /**
     * Lets the frontend run the form based payment of the order until it succeeds; a failed
     * payment is tried again as long as the frontend wants to.
     */
    private void pay(RunningPurchase p, XTCIFulfillmentFrontendService frontend, DeclaredOrder order, int no, int count, boolean late) throws Throwable {
        // The amount is the declared bill sum in the cart's currency; no is the 0-based index of
        // the order and count the number of declarations.
        PurchaseFormPaymentContext ctx = new PurchaseFormPaymentContext(order.orderId, order.projectIds,
                Money.moneyOf(p.state.currency(), order.billSum), no, count, order.formData);
        retrying(p, frontend, () -> {
            ProviderResponse response = frontend.executeFormbasedPayment(ctx);
            // A null response after a cancel ends the purchase; without a cancel a null response
            // counts as a failed payment.
            if (response == null && p.isInterrupted()) {
                throw new FulfillmentCancellationException("the payment was canceled", null);
            }
            if (response == null || !response.isSuccessful()) {
                String message = "the payment of order " + order.orderId + " failed" + (response == null ? "" : ": " + response.getMessage());
                // The exception type tells the frontend's retryAgain whether the payment came
                // before or after finishing; both go through the retry question.
                throw late ? new LatePaymentFailedException(message) : new PaymentFailedException(message);
            }
            return response;
        });
        // paid is saved only after a successful response, so a purchase interrupted during the
        // payment asks for it again on resume.
        order.paid = true;
        save(p.folder, p.state);
    }

    /**
     * Uploads all produced files of the order in one upload session: startUpload opens it,
     * uploadEntity sends the files in collected order and finishUpload closes it by its upload id.
     */
    private Void upload(RunningPurchase p, XTCIFulfillmentFrontendService frontend, DeclaredOrder order) throws Exception {
        XTCI xtci = p.xtci.getBackingXTCI();
        String session = p.xtci.getSession();
        Upload upload = xtci.startUpload(p.xtci.getServerData(), session).getContent().getUpload();
        long total = 0;
        for (File f : order.files) {
            total += f.length();
        }
        // At least 1, so an order with no files or only empty files does not divide by zero.
        final long all = Math.max(total, 1);
        long done = 0;
        for (File f : order.files) {
            // Bytes of the files already sent, captured per file for the callback.
            final long before = done;
            xtci.uploadEntity(p.xtci.getServerData(), upload, session, f, new ProgressCallback<ProgressByteStream.ProgressBytes>() {
                @Override
                public void notifyProgress(ProgressByteStream.ProgressBytes bytes) {
                    // The upload fills the second half of the progress: files of 300 and 100 bytes
                    // give all = 400, and 50 bytes into the second file show 0.5 + 0.5 * 350 / 400
                    // = 0.9375.
                    frontend.onProgress(new FulfillmentProgress().setCurrentStage(PurchaseProgressStage.UPLOAD)
                            .setProgress(0.5f + 0.5f * (before + bytes.getTransferred()) / all));
                }

                @Override
                public boolean isInterrupted() {
                    return p.isInterrupted();
                }

                @Override
                public void interrupt() {
                    p.interrupt();
                }
            });
            // Counted by file length, once uploadEntity has returned.
            done += f.length();
        }
        xtci.finishUpload(p.xtci.getServerData(), upload.getUplid().getValue());
        return null;
    }

    /**
     * Waits on the purchase's monitor while delayFinish is set; setDelayOrderFinishOf and
     * RunningPurchase.interrupt both notify, and the loop rechecks the flags after every wake-up.
     */
    private void awaitFinishAllowed(RunningPurchase p) throws FulfillmentCancellationException, InterruptedException {
        synchronized (p) {
            while (p.delayFinish && !p.isInterrupted()) {
                p.wait();
            }
        }
        // A cancel before or during the wait ends the purchase here, before any order is finished.
        if (p.isInterrupted()) {
            throw new FulfillmentCancellationException("the purchase was canceled", null);
        }
    }

    /**
     * One step of a purchase, which retrying runs again as a whole after a failure.
     */
    private interface Step<T> {
        T run() throws Throwable;
    }

    /**
     * Runs the step, asking the frontend after each failure whether to try again.
     */
    private static <T> T retrying(RunningPurchase p, XTCIFulfillmentFrontendService frontend, Step<T> step) throws Throwable {
        // Loops until the step returns or a failure is not to be retried; as long as retryAgain
        // answers true, the step is run again.
        while (true) {
            // Checked before each try, so a cancel during a failed try stops the loop before the
            // next one.
            if (p.isInterrupted()) {
                throw new FulfillmentCancellationException("the purchase was canceled", null);
            }
            try {
                return step.run();
            } catch (FulfillmentCancellationException e) {
                throw e;
            } catch (Throwable t) {
                // After a cancel the failure is thrown without asking; otherwise retryAgain
                // decides.
                if (p.isInterrupted() || !frontend.retryAgain(t)) {
                    throw t;
                }
            }
        }
    }

    /**
     * Adds the regular files below f, depth first and in name order; a file is added itself, and a
     * path that does not exist adds nothing.
     */
    private static void collectFiles(File f, List<File> files) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain file or a path that does not exist.
        if (children == null) {
            if (f.isFile()) {
                files.add(f);
            }
            return;
        }
        // Sorting keeps the upload order of the files the same between tries and resumes.
        Arrays.sort(children);
        for (File child : children) {
            collectFiles(child, files);
        }
    }

    /**
     * Deletes children first, since File.delete removes only empty folders; failed deletes are not
     * reported.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /**
     * Formatted as yyyy-MM-dd'T'HH:mm:ss in the CET zone, without a zone suffix.
     */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        return format.format(new Date());
    }

    /**
     * Rewrites the whole state file on each call, so it holds the last saved step; an IOException
     * becomes a FulfillmentException that ends the purchase.
     */
    private static void save(File purchaseFolder, PurchaseState state) throws FulfillmentException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(purchaseFolder, STATE_FILE)))) {
            out.writeObject(state);
        } catch (IOException e) {
            throw new FulfillmentException("cannot save the purchase state in " + purchaseFolder, e);
        }
    }

    /**
     * Reads back what save wrote; a missing or unreadable file or an unknown class gives a
     * FulfillmentException.
     */
    private static PurchaseState load(File purchaseFolder) throws FulfillmentException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(purchaseFolder, STATE_FILE)))) {
            return (PurchaseState) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new FulfillmentException("cannot read the purchase state in " + purchaseFolder, e);
        }
    }

    /** A running purchase. */
    private static final class RunningPurchase {
        final String id;
        final File folder;
        final PurchaseState state;
        final XTCIService xtci;
        /**
         * Set by other threads through cancel, destroy and setDelayOrderFinishOf and read by the
         * purchase thread, hence volatile.
         */
        volatile boolean interrupted, destroyed, delayFinish;
        /**
         * Defaults to true, so a purchase that fails without a cancel keeps its cart.
         */
        volatile boolean keepCart = true;
        /**
         * Set once by start before the thread runs.
         */
        Thread thread;

        RunningPurchase(String id, File folder, PurchaseState state, XTCIService xtci) {
            this.id = id;
            this.folder = folder;
            this.state = state;
            this.xtci = xtci;
        }

        /**
         * Sets the flag first and then wakes a thread waiting in awaitFinishAllowed;
         * Thread.interrupt is not called.
         */
        void interrupt() {
            interrupted = true;
            synchronized (this) {
                notifyAll();
            }
        }

        boolean isInterrupted() {
            return interrupted;
        }
    }

    /** What a purchase has done so far; saved in its folder after each step. */
    private static final class PurchaseState implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The calculated cart, the duplicate check choice and the return URLs are fixed when
         * purchase is called and come back with the state on resume.
         */
        final CartOrderpartsCalculations calculations;
        final boolean checkForDuplicates;
        final PaymentUrlParameter paymentUrls;
        /**
         * Null until produceAndDeclare has declared every order.
         */
        List<DeclaredOrder> declarations;

        PurchaseState(CartOrderpartsCalculations calculations, boolean checkForDuplicates, PaymentUrlParameter paymentUrls) {
            this.calculations = calculations;
            this.checkForDuplicates = checkForDuplicates;
            this.paymentUrls = paymentUrls;
        }

        /**
         * Read from the cart's properties on each call.
         */
        CurrencyCode currency() {
            return new CEWECartProperties(calculations.getProperties()).getCurrency();
        }
    }

    /** One declared order of a purchase. */
    private static final class DeclaredOrder implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * orderId is set at declaration, timestamp by now() and accessCode by finishOrder.
         */
        String orderId, timestamp, accessCode;
        int billSum;
        /**
         * The flags mark steps done; run checks them, so a resumed purchase does not repeat a step
         * saved as done.
         */
        boolean latePayment, paid, uploaded, finished;
        FormBasedPaymentData formData;
        List<CouponCampaign> couponCampaigns;
        /**
         * Content ids of the projects in this order, in position order and without duplicates.
         */
        final Set<String> projectIds = new LinkedHashSet<>();
        /**
         * Produced files to upload, gathered per project from the production folder.
         */
        final List<File> files = new ArrayList<>();
    }

    public enum PurchaseProgressStage {
        PREPARE, UPLOAD
    }

    /**
     * The progress of a purchase: its stage and how far it got (0 to 1 over the whole purchase).
     */
    public static class FulfillmentProgress implements Serializable {
        private float mProgress;
        private PurchaseProgressStage mCurrentStage = PurchaseProgressStage.PREPARE;

        public float getProgress() {
            return mProgress;
        }

        public FulfillmentProgress setProgress(float progress) {
            mProgress = progress;
            return this;
        }

        public PurchaseProgressStage getCurrentStage() {
            return mCurrentStage;
        }

        public FulfillmentProgress setCurrentStage(PurchaseProgressStage stage) {
            mCurrentStage = stage;
            return this;
        }
    }

    /** Progress of the production of one project. */
    public static class ProducerProgress extends FulfillmentProgress {
        private final String mPrjId;

        public ProducerProgress(String prjId) {
            mPrjId = prjId;
        }

        public String getPrjId() {
            return mPrjId;
        }
    }

    /** A page (group) of the project is being produced. */
    public static class GroupProducerProgress extends ProducerProgress {
        private GroupId mCurrentGrpId;

        public GroupProducerProgress(String prjId) {
            super(prjId);
        }

        public GroupId getCurrentGrpId() {
            return mCurrentGrpId;
        }

        public GroupProducerProgress setCurrentGrpId(GroupId grpId) {
            mCurrentGrpId = grpId;
            return this;
        }
    }

    /** An area of the project has been produced into a file. */
    public static class AreaProducerProgress extends ProducerProgress {
        private File mFile;
        private String mAreaId;

        public AreaProducerProgress(String prjId) {
            super(prjId);
        }

        public void setProducedArea(File file, String areaId) {
            mFile = file;
            mAreaId = areaId;
        }

        public File getFile() {
            return mFile;
        }

        public String getAreaId() {
            return mAreaId;
        }
    }

    /** A video of the project is being transcoded; its progress runs from 0 to 100. */
    public static class VideoProducerProgress extends ProducerProgress {
        /**
         * transient, so the video id is not kept when the progress is serialized.
         */
        private transient Id mVideoUri;

        public VideoProducerProgress(String prjId) {
            super(prjId);
        }

        public Id getVideoUri() {
            return mVideoUri;
        }

        public VideoProducerProgress setVideoUri(Id videoUri) {
            mVideoUri = videoUri;
            return this;
        }
    }

    /** The addresses that the payment provider returns to after a payment. */
    public static class PaymentUrlParameter implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String mSuccessURL;
        private final String mFailureURL;

        public PaymentUrlParameter(String successURL, String failureURL) {
            mSuccessURL = successURL;
            mFailureURL = failureURL;
        }

        public String getSuccessURL() {
            return mSuccessURL;
        }

        public String getFailureURL() {
            return mFailureURL;
        }
    }

    /** What the frontend needs to run the form based payment of one declared order. */
    public static class PurchaseFormPaymentContext implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String mOrderId;
        /**
         * Holds the DeclaredOrder's own project id set as passed in by pay.
         */
        private final Collection<String> mProjectIds;
        private final Money mMoney;
        /**
         * 0-based index of the order among the purchase's declarations; mMaxDeclarations is their
         * count.
         */
        private final int mDeclarationNo;
        private final int mMaxDeclarations;
        private final FormBasedPaymentData mFormData;

        public PurchaseFormPaymentContext(String orderId, Collection<String> projectIds, Money money, int declarationNo, int maxDeclarations,
                                          FormBasedPaymentData formData) {
            mOrderId = orderId;
            mProjectIds = projectIds;
            mMoney = money;
            mDeclarationNo = declarationNo;
            mMaxDeclarations = maxDeclarations;
            mFormData = formData;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public Collection<String> getProjectIds() {
            return mProjectIds;
        }

        public Money getMoney() {
            return mMoney;
        }

        public int getDeclarationNo() {
            return mDeclarationNo;
        }

        public int getMaxDeclarations() {
            return mMaxDeclarations;
        }

        public FormBasedPaymentData getFormData() {
            return mFormData;
        }
    }

    /** The outcome of a completed purchase: its orders, articles and checkout choices. */
    public static class PurchaseResult implements Serializable {
        private static final long serialVersionUID = 1L;
        private final List<Purchase> mPurchases = new ArrayList<>();
        private final List<ArticleOrder> mArticleOrders = new ArrayList<>();
        private final String mUserLogin;
        private final ShipmentMethod mShipmentMethod;
        private final DeliveryType mDeliveryType;
        private final PaymentMethod mPaymentMethod;
        private final CreditCard mCreditCard;
        private final boolean mRiskyCart;
        private final boolean mLatePayment;
        private final Money mShippingCost;

        /**
         * Built in run after every order is finished, so declarations is not null here.
         */
        PurchaseResult(PurchaseState state, String userLogin) {
            CurrencyCode currency = state.currency();
            boolean late = false;
            for (DeclaredOrder order : state.declarations) {
                mPurchases.add(new Purchase(order.orderId, Money.moneyOf(currency, order.billSum), order.couponCampaigns));
                // The result counts as late payment when any order had one.
                late |= order.latePayment;
            }
            // Articles come from the calculated cart's order parts with their gross cost, not from
            // the declarations.
            for (OrderWithPartsCalculation order : state.calculations.getOrders()) {
                for (OrderPartCalculation part : order.getParts()) {
                    mArticleOrders.add(new ArticleOrder(part.getContentId(), part.getQuantity(), part.getCost().getGross()));
                }
            }
            CEWECartProperties properties = new CEWECartProperties(state.calculations.getProperties());
            mUserLogin = userLogin;
            mShipmentMethod = properties.getShipmentMethod();
            mDeliveryType = properties.getDeliveryType();
            mPaymentMethod = properties.getPaymentMethod();
            mCreditCard = properties.getCreditCardType();
            mRiskyCart = state.calculations.isRiskyCart();
            mLatePayment = late;
            CostAggregated shipping = state.calculations.getCost(CostType.SHIPPING);
            // Without a SHIPPING cost the shipping cost is 0 in the cart's currency.
            mShippingCost = shipping == null ? Money.moneyOf(currency, 0) : shipping.getGross();
        }

        public List<Purchase> getPurchases() {
            return mPurchases;
        }

        public List<ArticleOrder> getArticleOrders() {
            return mArticleOrders;
        }

        public String getUserLogin() {
            return mUserLogin;
        }

        public ShipmentMethod getShipmentMethod() {
            return mShipmentMethod;
        }

        public DeliveryType getDeliveryType() {
            return mDeliveryType;
        }

        public PaymentMethod getPaymentMethod() {
            return mPaymentMethod;
        }

        public CreditCard getCreditCard() {
            return mCreditCard;
        }

        public boolean isRiskyCart() {
            return mRiskyCart;
        }

        public boolean isLatePayment() {
            return mLatePayment;
        }

        public Money getShippingCost() {
            return mShippingCost;
        }
    }

    /** One order placed by a purchase. */
    public static class Purchase implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String mOrderId;
        private final Money mBillSum;
        private final List<CouponCampaign> mCouponCampaigns;

        public Purchase(String orderId, Money billSum, List<CouponCampaign> couponCampaigns) {
            mOrderId = orderId;
            mBillSum = billSum;
            mCouponCampaigns = couponCampaigns;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public Money getBillSum() {
            return mBillSum;
        }

        public List<CouponCampaign> getCouponCampaigns() {
            return mCouponCampaigns;
        }
    }

    /** An article bought: its id, quantity and price. */
    public static class ArticleOrder implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String mId;
        private final int mQuantity;
        private final Money mPrice;

        public ArticleOrder(String id, int quantity, Money price) {
            mId = id;
            mQuantity = quantity;
            mPrice = price;
        }

        public String getId() {
            return mId;
        }

        public int getQuantity() {
            return mQuantity;
        }

        public Money getPrice() {
            return mPrice;
        }
    }

    /** A failure of the fulfillment itself. */
    public static class FulfillmentException extends Exception {
        public FulfillmentException(String message) {
            super(message);
        }

        public FulfillmentException(String message, Throwable cause) {
            super(message, cause);
        }

        /** Whether this exception or one of its causes is of the given type. */
        public boolean isException(Class<? extends Throwable> type) {
            // Walks the cause chain from this exception, e.g. a FulfillmentCancellationException
            // caused by an XTCIException matches XTCIException.class.
            for (Throwable t = this; t != null; t = t.getCause()) {
                if (type.isInstance(t)) {
                    return true;
                }
                // Stops at an exception that is its own cause, so the loop cannot spin.
                if (t.getCause() == t) {
                    break;
                }
            }
            return false;
        }
    }

    /** The purchase was canceled, by the user or because a step was not tried again. */
    public static class FulfillmentCancellationException extends FulfillmentException {
        public FulfillmentCancellationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** A payment before the upload failed. */
    public static class PaymentFailedException extends FulfillmentException {
        public PaymentFailedException(String message) {
            super(message);
        }
    }

    /** The payment after the order was finished failed. */
    public static class LatePaymentFailedException extends PaymentFailedException {
        /**
         * A subclass of PaymentFailedException, so a check for PaymentFailedException matches late
         * payments too.
         */
        public LatePaymentFailedException(String message) {
            super(message);
        }
    }
}
