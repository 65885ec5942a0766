/*
 * Holds an order-information list response read through the reflection XML annotations: the root's
 * Content carries the orders, and each Order carries ids, a TransferSummary, IdPrice fees and a
 * Positions wrapper of Position line items. getOrders and Order.getPositions return the stored
 * list when it exists and a fresh, unstored empty ArrayList when the wrapper or list is null, so
 * callers can loop without null checks. Several int fields start at -1 rather than Java's default
 * 0.
 */
package de.brilaro.cewe.xtci.model.order_info;

import de.brilaro.cewe.xtci.model.TransferSummary;
import de.brilaro.cewe.xtci.model.XTCIResponse;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.InnerElementText;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "orderinfolist")
public class OrderInfoList extends XTCIResponse {

	@Root(name = "OrderInfoListContent")
	public static class Content {
		@ElementList(entry = "order")
		public List<Order> orders;

	}

	@Root(name = "Order")
	public static class Order {
		/**
		 * The value stays -1 unless something sets it, so -1 reads as no customer id; the same
		 * holds for the other fields initialised to -1.
		 */
		@InnerElementText
		public int customer_id = -1;

		@InnerElementText
		public String order_id;

		@InnerElementText
		public int lab_order_id = -1;

		@InnerElementText
		public int artgrp_id = -1;

		@InnerElementText
		public int pay_method_id;

		@Element
		public TransferSummary transfer;

		@InnerElementText
		public int bill_sum;

		@InnerElementText
		public int delivery_type_id = -1;

		/**
		 * Integer rather than int, so a missing coupon sum can be null instead of 0.
		 */
		@InnerElementText
		public Integer coupon_sum;

		@Element
		public IdPrice paymethod_fee;

		@Element
		public IdPrice shipment_method_fee;

		@Element
		public IdPrice express_fee;

		/**
		 * Changes to a returned stored list reach the model; anything added to the empty fallback
		 * list is lost.
		 */
		public List<Position> getPositions() {
			if (positions == null || positions.positions == null) {
				return new ArrayList<OrderInfoList.Position>();
			}
			return positions.positions;
		}

		@Element
		private Positions positions = new Positions();

		@InnerElementText
		public String status;

		@InnerElementText
		public String timestamp;

		@InnerElementText
		public String bill_pdf_path;

		@InnerElementText
		public String tracking_link;

		@InnerElementText
		public String reorder_link;

	}

	@Root(name = "id_price")
	public static class IdPrice {
		@Attribute
		public int price = -1;

		@Attribute
		public int id = -1;

	}

	@Root(name = "positions")
	public static class Positions {
		@ElementList(entry = "position")
		List<Position> positions = new ArrayList<OrderInfoList.Position>();
	}

	@Root(name = "position")
	public static class Position {

		@Attribute
		public int price = -1;

		@Attribute
		public int package_size = -1;

		@Attribute
		public int total_price;

		@Attribute
		public int quantity;

		@Attribute
		public int art_id;

		@Attribute
		public String title = null;
	}

	@Element
	private Content content;

	public List<Order> getOrders() {
		if (content != null && content.orders != null) {
			return content.orders;
		} else {
			return new ArrayList<OrderInfoList.Order>();
		}
	}

}
