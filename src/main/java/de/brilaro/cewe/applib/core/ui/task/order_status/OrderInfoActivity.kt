/*
 * Shows the status of one order, either from a full order passed in the launch bundle or from an
 * order id that the content view loads itself. Each start helper puts exactly one of these into
 * the intent. handleIntent picks the path by checking for the ORDER bundle, both on creation and
 * when a new intent arrives. Load failures come back through a callback that either shows an
 * unknown-order message and closes the screen on dismiss, or closes it at once.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.android.core.ui.dialogs.Dlg
import de.brilaro.android.core.utils.UtilBundle
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.databinding.OrderinfoActivityBinding
import de.brilaro.cewe.xtci.EntityNotFoundException
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Extra keys shared by the start helpers and handleIntent: ORDER holds a marshalled bundle,
 * ORDER_ID a plain string.
 */
const val ORDER = "order"
const val ORDER_ID = "orderId"

class OrderInfoActivity : AppCompatActivity() {

    private lateinit var binding: OrderinfoActivityBinding
    private val logger: Logger = LoggerFactory.getLogger(OrderInfoActivity.javaClass)

    companion object {

        @JvmStatic
        fun start(appContext: Context, orderId: String) {
            val intent = Intent(appContext, OrderInfoActivity::class.java)
            intent.putExtra(ORDER_ID, orderId)
            appContext.startActivity(intent)
        }

        @JvmStatic
        fun start(appContext: Context, order: OrderInfoList.Order) {
            val intent = Intent(appContext, OrderInfoActivity::class.java)
            val extras = Bundle()
            UtilBundle.marshallInto(extras, ORDER, order)
            intent.putExtras(extras)
            appContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.info("creating activity")
        binding = OrderinfoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        logger.info("done inflating")
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        logger.info("Navigation set. Going to intenthandler")
        // The binding must be inflated before this call, because handleIntent writes into its
        // content view.
        handleIntent(intent)
    }

    override fun onBackPressed() {
        finish()
    }

    private fun handleIntent(intent: Intent) {
        if (intent.getBundleExtra(ORDER) == null) {
            // This is null when the intent carries neither extra; the null is still handed on to
            // the view.
            val orderId = intent.getStringExtra(ORDER_ID)
            logger.info("applying order-id")
            binding.contentXtciOrderStatus.applyOrderId(orderId) { error: Throwable ->
                logger.info("Got an error")
                // The callback can arrive after the activity is gone, so no dialog is shown then.
                if (isDestroyed) {
                    return@applyOrderId
                }
                // Only these two errors lead to the unknown-order-number message, and the screen
                // closes once that dialog is dismissed.
                if (error is EntityNotFoundException || error is MissingOrderIdException) {
                    val msgDlg = Dlg.showMessage(
                        this,
                        R.string.order_status_error_unknown_order_number
                    )
                    msgDlg.setOnDismissListener { _, _ ->
                        onBackPressed()
                    }
                } else {
                    onBackPressed()
                }
            }
        } else {
            logger.info("Unmarchall bundle")
            val order =
                UtilBundle.unmarshallFrom(intent.extras, ORDER, OrderInfoList.Order::class.java)
            logger.info("Applying order")
            binding.contentXtciOrderStatus.applyOrder(order)
        }
    }

    /**
     * The new intent goes to the same content view; getIntent() is not updated here, so later
     * reads still see the original intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
