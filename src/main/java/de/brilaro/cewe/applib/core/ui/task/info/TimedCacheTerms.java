/*
 * Fetches legal and support texts plus a minimum age from XTCIService and caches them through
 * TimedCache for each locale and key account. Every public getter calls loadOrFetchTerms(), which
 * returns the cached Terms or runs fetchTerms() to build fresh ones. When loading is interrupted
 * or fails, a new Terms with empty strings and age 0 is returned instead.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import de.brilaro.cewe.applib.core.utils.TimedCache;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.TermsResponse;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimedCacheTerms {

    /**
     * Holds one fetched set of texts; every string starts empty and minimumAge starts at 0 until
     * filled.
     */
    public static class Terms implements Serializable{
        public String customerService = "";
        public String customerServiceLink = "";
        public String legalNotice = "";
        public String termsAndConditions = "";
        public String privacyPolicy = "";
        public int minimumAge;
    }

    private static Terms fetchTerms(XTCIService xtciService) throws InterruptedException, XTCIException, XTCIServiceException {
        Terms terms = new Terms();
        final TermsResponse termsAndConditions = xtciService.getTermsAndConditions();
        terms.customerService = termsAndConditions.getContent().getSupportInformation().getText();
        terms.legalNotice = termsAndConditions.getContent().getLegalNotice().getText();
        terms.termsAndConditions = termsAndConditions.getContent().getTermsAndConditions().getText();
        terms.privacyPolicy = termsAndConditions.getContent().getPrivacyStatement().getText();
        // The age is parsed only when present and non-empty, so "16" gives 16 and a missing value
        // gives 0; non-numeric text throws NumberFormatException.
        if(termsAndConditions.getContent().getMinimumAge()!=null && termsAndConditions.getContent().getMinimumAge().getText()!=null && !termsAndConditions.getContent().getMinimumAge().getText().isEmpty() )
            terms.minimumAge = Integer.parseInt(termsAndConditions.getContent().getMinimumAge().getText());
        else
            terms.minimumAge = 0;
        try {
            // The link is fetched separately: an ExecutionException is only logged, the link stays
            // empty and the other fields are kept.
            terms.customerServiceLink = xtciService.getURLCustomerCareAsync().get();
        } catch (ExecutionException e) {
            final Logger logger = LoggerFactory.getLogger( TimedCacheTerms.class );
            logger.error("failed to fetch customer service link "+e.getMessage());
        }
        return terms;
    }

    /**
     * The second token part joins locale and key account id with no separator, so locale de_DE
     * with account 42 gives "de_DE42" and each combination has its own cache entry.
     */
    public static Terms loadOrFetchTerms(final XTCIService xtciService) {
        // cached for 12 hours
        TimedCache.Token token = new TimedCache.Token( "persistent:TimedCacheTerms/terms",
                "" + xtciService.getClientData().getLocale() + xtciService.getClientData().getKeyaccountId(),
                43200000L);

        if (!xtciService.getServerData().isLive()) {
            // Test server data gets a distinct "TESTSERVER" suffix and a 60000 ms (one minute)
            // lifetime, which keeps it apart from live entries.
            token.authentication = token.authentication + "TESTSERVER";
            token.expiresInMillis = 1000 * 60;
        }
        // This empty default is what the caller gets if loading is interrupted or fails.
        Terms terms = new Terms();
        try {
            terms = TimedCache.loadOrFetch(token, () -> fetchTerms(xtciService));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            final Logger logger = LoggerFactory.getLogger( TimedCacheTerms.class );
            logger.warn( "could not load or fetch terms from timed cache", e );
        }

        return terms;
    }

    public static String getCustomerService(final XTCIService xtciService) {
        // Each getter runs a full cache lookup, so reading several fields costs several lookups.
        return loadOrFetchTerms(xtciService).customerService;
    }

    public static String getCustomerServiceLink(final XTCIService xtciService) {
        return loadOrFetchTerms(xtciService).customerServiceLink;
    }

    public static String getLegalNotice(final XTCIService xtciService) {
        return loadOrFetchTerms(xtciService).legalNotice;
    }

    public static String getTermsAndConditions(final XTCIService xtciService) {
        return loadOrFetchTerms(xtciService).termsAndConditions;
    }

    public static String getPrivacyPolicy(final XTCIService xtciService) {
        return loadOrFetchTerms(xtciService).privacyPolicy;
    }

    public static int getMinimumAge(final XTCIService xtciService) {
        return loadOrFetchTerms(xtciService).minimumAge;
    }
}
