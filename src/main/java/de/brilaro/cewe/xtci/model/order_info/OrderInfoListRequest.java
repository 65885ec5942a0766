/*
 * Request for an order-information list; setOrderId fills either order_id or the customer_id and
 * lab_order_id pair from one string.
 */
package de.brilaro.cewe.xtci.model.order_info;

import de.brilaro.xml.serializer.reflection.InnerElementText;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderinfolist_request")
public class OrderInfoListRequest {

	/**
	 *  Setzen einer Order ID als summe von Kunden ID und Laborauftrags ID
	 */
	public void setOrderId(String orderId) {
		lab_order_id = null;
		customer_id = null;
		order_id = null;
		if (orderId == null) {
			return;
		}
		// The string is split at the first '-': "12-34-5" gives customer_id "12" and lab_order_id
		// "34-5", while "789" sets only order_id.
		int pos = orderId.indexOf('-');
		if (pos < 0) {
			order_id = orderId;
		} else {
			customer_id = orderId.substring(0, pos);
			lab_order_id = orderId.substring(pos + 1);
		}
	}

	@InnerElementText(order=1)
	public String ocsid;


	@InnerElementText(order=2)
	public String customer_id;

	@InnerElementText(order=3)
	public String lab_order_id;

	@InnerElementText(order=4)
	public String order_id;
}
