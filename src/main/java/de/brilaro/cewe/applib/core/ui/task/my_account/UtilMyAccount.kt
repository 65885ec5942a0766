/*
 * Reads the client strategy exceptions from the XTCI service's ordering details and answers two
 * questions from them: whether any entry uses the "goto_url" user-insert strategy, and which
 * my-account target belongs to the first entry with the "goto_url" my-account strategy. Both
 * public methods go through the same private lookup, so each call fetches the ordering details
 * again.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account

import android.content.Context

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.xtci.CodeException
import de.brilaro.cewe.xtci.model.ClientStrategyException
import de.brilaro.cewe.xtci.model.ClientStrategyExceptions

/**
 * This Util can be used to check if the setup partner has sso. It also retrieves the sso-url
 */
object UtilMyAccount {
    @JvmStatic
    @Throws(InterruptedException::class, CodeException::class)
    private fun getClientStrategyExceptions(context: Context): List<ClientStrategyException>? {
        // A CodeException from the service propagates to the caller; a missing strategy-exception
        // holder turns into a null result.
        val clientStrategyExceptions: ClientStrategyExceptions? =
            AbsApplicationCewe.getXtciService(context)
                .orderingDetails
                .content
                .clientStrategyExceptions

        return clientStrategyExceptions?.clientStrategyExceptions?.let {
            it
        }
    }

    /**
     * This checks if the setup-Partner has sso implemented.
     */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun isSSOPartner(context: Context): Boolean {
        var isSSOPartner = false
        // A CodeException is turned into false here, but an InterruptedException still propagates.
        try {
            val strats = getClientStrategyExceptions(context)
            if (strats != null && strats.isNotEmpty()) {
                strats.forEach {
                    // One matching entry is enough; for example, entries with strategies "form"
                    // and "goto_url" give true.
                    if (it.userinsertStrategy == "goto_url") {
                        isSSOPartner = true
                    }
                }
            } else isSSOPartner = false
        } catch (e: CodeException) {
            isSSOPartner = false
        }

        return isSSOPartner
    }

    /**
     * Retrieves the my account link from the ordering details
     */
    @JvmStatic
    @Throws(InterruptedException::class, CodeException::class)
    fun getMyAccountLink(context: Context): String? {
        // Only the first entry with a matching my-account strategy counts; a null list, no match,
        // or a match without a target all give null.
        getClientStrategyExceptions(context)?.let { strats ->
            var ssoStrat = strats.find { it.myAccountStrategy == "goto_url" }
            if (ssoStrat == null) {
                return null
            }
            return ssoStrat.myAccountTarget
        }
        return null
    }

}
