/*
 * Hosts a query view for looking up an order, optionally preset with an order id from the launch
 * intent. The current order id and a handled flag are saved when state is saved. onCreate uses
 * them to decide whether the preset is applied again after recreation.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import de.brilaro.cewe.applib.core.databinding.OrderinfoqueryActivityBinding
import de.brilaro.cewe.applib.core.ui.views.sidemenu.StandardSideMenu
import de.brilaro.cewe.applib.core.ui.views.sidemenu.UtilSideMenu

class OrderInfoQueryActivity : AppCompatActivity() {

    /**
     * Taken from EXTRA_EXIT_ON_BACKPRESS in onCreate; it is false when the extra is missing.
     */
    private var exit_instead = false

    companion object {

        const val INTENT_ORDER_ID_EXTRA = "value"

        const val EXTRA_EXIT_ON_BACKPRESS = "exit_on_back"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context.applicationContext, OrderInfoQueryActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, orderId: String?, exitOnBack: Boolean) {
            // Without an order id, the exitOnBack flag is dropped and the plain start is used.
            if (orderId != null) {
                val intent = Intent(context.applicationContext, OrderInfoQueryActivity::class.java)
                intent.putExtra(INTENT_ORDER_ID_EXTRA, orderId)
                intent.putExtra(EXTRA_EXIT_ON_BACKPRESS, exitOnBack)
                context.startActivity(intent)
            } else {
                start(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderinfoqueryActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        exit_instead = intent.getBooleanExtra(EXTRA_EXIT_ON_BACKPRESS, false)

        // This is null on first creation, so the preset always runs then; after recreation it is
        // skipped only when HANDLED was saved as true.
        val handled = savedInstanceState?.getBoolean("HANDLED", false)
        if (handled == null || !handled) {
            binding.queryView.setPresetOrderId(
                intent,
                savedInstanceState?.getString("ORDER_NR")
            )
        }
        UtilSideMenu.addSideMeu(this, StandardSideMenu.getDefaultSideMenu(this))
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ORDER_NR", binding.queryView.getcurrentOrderId())
        // HANDLED comes from the intent extra "handled", not from the view; neither start helper
        // sets it, so it stays false unless another caller adds it.
        outState.putBoolean("HANDLED", intent.getBooleanExtra("handled", false))
    }

    /**
     * Assigned in onCreate before any other use.
     */
    private lateinit var binding: OrderinfoqueryActivityBinding
}
