/*
 * Shows the signed-in user's order history as a list with pull-to-refresh. The first load and
 * every refresh go through the same path: LoginController reports a login state, and only the two
 * logged-in states go on to loadAdapter, while any other state closes the screen. loadAdapter
 * reads the currency and the order list from the XTCI service inside a
 * getViewThreads().switchThread block, builds an OrderHistoryAdapter from them, and posts the
 * adapter back through main to set it, stop the spinner and switch the empty view. An exception
 * during loading closes the activity instead of showing an error state.
 */
package de.brilaro.cewe.applib.core.ui.task.orderhistory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.utils.getViewThreads
import de.brilaro.cewe.xtci.model.order_info.OrderInfoList
import de.brilaro.core.i18n.CurrencyCode
import de.brilaro.dsError.GlobalErrorQueue
import de.brilaro.xml.serializer.reflection.XMLHelper
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller

class ActivityOrderHistory : AppCompatActivity() {

    /**
     * The three lateinit views are bound in onCreate before the first load starts, because the
     * login callback and loadAdapter use them and reading them unbound would throw.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var emptyView: View


    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, ActivityOrderHistory::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_history)
        val actionBar: Toolbar = findViewById(R.id.actionBar)
        recyclerView = findViewById(R.id.recyclerView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        emptyView = findViewById(R.id.emptyView)

        setSupportActionBar(actionBar)
        supportActionBar?.setTitle(R.string.order_history_title)
        // The toolbar's navigation button closes the screen rather than navigating up.
        actionBar.setNavigationOnClickListener { finish() }

        // Each pull runs the login check again before reloading, so a refresh can also end in
        // finish() if the state is no longer logged in.
        swipeRefresh.setOnRefreshListener {
            ensureXTCILoginAndLoadAdapter()
        }

        ensureXTCILoginAndLoadAdapter()
    }

    private fun ensureXTCILoginAndLoadAdapter() {
        // The callback gets the resulting LoginState; the true argument is passed through to
        // LoginController unchanged.
        LoginController.launchOrAttachListener(this, true) { state ->
            when (state) {
                // Only LoggedIn and RegisteredAndLoggedIn lead to loading; the else branch
                // finishes the activity for every other state.
                LoginState.LoggedIn, LoginState.RegisteredAndLoggedIn -> {
                    loadAdapter()
                }
                else -> {
                    finish()
                }
            }
        }
    }


    private fun loadAdapter() {
        // The spinner is shown and the empty view hidden before the fetch starts, so an earlier
        // empty message is not visible while new data loads.
        swipeRefresh.isRefreshing = true
        emptyView.visibility = View.GONE
        // Everything in this block, including the XTCI connect and fetch, runs inside
        // switchThread; view changes are posted separately through main.
        recyclerView.getViewThreads().switchThread {
            try {
                // Anything thrown out of GlobalErrorQueue.call reaches the catch below, which
                // closes the screen.
                GlobalErrorQueue.call(this) {
                    // get currency
                    val currency = getCurrency()
                    var orders = getOrders()

                    val orderHistoryAdapter = OrderHistoryAdapter(
                        currency,
                        orders
                    )

                    // The adapter is built in the background block, but it is attached and the
                    // views are changed only inside main.
                    recyclerView.getViewThreads().main {
                        recyclerView.adapter = orderHistoryAdapter
                        swipeRefresh.isRefreshing = false
                        // If getOrders returns an empty list and the adapter reports zero items,
                        // the empty view is shown instead of a blank list.
                        if (orderHistoryAdapter.itemCount == 0) {
                            emptyView.visibility = View.VISIBLE
                        } else {
                            emptyView.visibility = View.GONE
                        }
                    }
                }
            } catch (th: Throwable) {
                // On failure the activity is finished from within main; the spinner is not reset
                // because the screen is closing.
                recyclerView.getViewThreads().main {
                    finish()
                }
            }
        }

    }

    private fun getCurrency(): CurrencyCode {
        // The currency comes from the application's article provider and is passed to the adapter
        // for displaying prices.
        return AbsApplicationCewe.getCeweResources(this).articleProvider.currency
    }

    private fun getOrders(): List<OrderInfoList.Order> {
        val mXtci = AbsApplicationCewe.getMXtciService(this).xtci
        // The service connects only when it is not already connected, so repeated refreshes reuse
        // an open connection.
        if (!mXtci.isConnected()) {
            mXtci.connect()
        }

        // Requests order info with a null argument and returns its orders list directly; errors
        // from connect or getOrderInfo propagate to loadAdapter.
        return mXtci.getOrderInfo(null).orders
    }

    /**
     * Parses an embedded orderinfolist XML document into orders, giving a fixed list in the same
     * type that getOrders returns.
     */
    private fun getDummyOrders(): List<OrderInfoList.Order> {
        val xml = """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE orderinfolist SYSTEM "http://orderport.example/xtci2.x/2.3/dtd/orderinfolist.dtd">

<orderinfolist server_timestamp="2021-04-30T12:19:53">
  <head>
    <errorcode>0</errorcode>
    <errortext/>
  </head>
  <content>
    <order>
      <order_id>534703364</order_id>
      <customer_id>543001</customer_id>
      <lab_order_id>722956</lab_order_id>
      <artgrp_id>7</artgrp_id>
      <delivery_type_id>1</delivery_type_id>
      <pay_method_id>1</pay_method_id>
      <timestamp>2021-04-30T12:16:49</timestamp>
      <status>TRANSFERRED</status>
      <bill_sum>508</bill_sum>
      <bill_pdf_path></bill_pdf_path>
      <tracking_link></tracking_link>
      <transfer id="9386" price="250"/>
      <express_fee id="9386" price="450"/>
      <paymethod_fee id="9386" price="350"/>
      <shipment_method_fee id="9386" price="150"/>
      <positions>
        <position art_id="8838" quantity="1" price="169" total_price="169" title="Postkarte Klassik"/>
        <position art_id="7026" quantity="1" price="219" total_price="219" title="Postkarte XL"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
      </positions>
    </order>
        <order>
      <order_id>534703364</order_id>
      <customer_id>543001</customer_id>
      <lab_order_id>722956</lab_order_id>
      <artgrp_id>7</artgrp_id>
      <delivery_type_id>1</delivery_type_id>
      <pay_method_id>1</pay_method_id>
      <timestamp>2021-04-30T12:16:49</timestamp>
      <status>TRANSFERRED</status>
      <bill_sum>508</bill_sum>
      <bill_pdf_path></bill_pdf_path>
      <tracking_link></tracking_link>
      <transfer id="9386" price="0"/>
      <positions>
        <position art_id="8838" quantity="1" price="169" total_price="169" title="Postkarte Klassik"/>
        <position art_id="7026" quantity="1" price="219" total_price="219" title="Postkarte XL"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
      </positions>
    </order>
    <order>
      <order_id>534703364</order_id>
      <customer_id>543001</customer_id>
      <lab_order_id>722956</lab_order_id>
      <coupon_sum>234</coupon_sum>
      <artgrp_id>7</artgrp_id>
      <delivery_type_id>1</delivery_type_id>
      <pay_method_id>1</pay_method_id>
      <timestamp>2021-04-30T12:16:49</timestamp>
      <status>TRANSFERRED</status>
      <bill_sum>508</bill_sum>
      <bill_pdf_path></bill_pdf_path>
      <tracking_link></tracking_link>
      <transfer id="9386" price="0"/>
      <positions>
      </positions>
    </order>
        <order>
      <order_id>534703364</order_id>
      <customer_id>543001</customer_id>
      <lab_order_id>722956</lab_order_id>
      <artgrp_id>7</artgrp_id>
      <delivery_type_id>1</delivery_type_id>
      <pay_method_id>1</pay_method_id>
      <timestamp>2021-04-30T12:16:49</timestamp>
      <status>TRANSFERRED</status>
      <bill_sum>508</bill_sum>
      <bill_pdf_path></bill_pdf_path>
      <tracking_link></tracking_link>
      <reorder_link>http://www.google.de</reorder_link>
      <transfer id="9386" price="0"/>
      <positions>
        <position art_id="8838" quantity="1" price="169" total_price="169" title="Postkarte Klassik"/>
        <position art_id="7026" quantity="1" price="219" total_price="219" title="Postkarte XL"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
        <position art_id="8615" quantity="1" price="60" total_price="60" title="Porto Postkarte Inland"/>
      </positions>
    </order>
  </content>
</orderinfolist>
"""
        // Parsing the string into a DOM happens outside the try, so an error from XMLHelper.load
        // is thrown to the caller.
        val doc = XMLHelper.load(xml)
        return try {
            // The root element is unmarshalled into OrderInfoList by reflection, and only its
            // orders are returned.
            XMLUnmarshaller().unmarshal(
                doc.documentElement,
                OrderInfoList::class.java
            ).orders
        } catch (th: Throwable) {
            // Any failure while unmarshalling yields an empty list, which the screen would show as
            // its empty view.
            emptyList()
        }
    }
}
