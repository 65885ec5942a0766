package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.log.Log;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Persists a list of orders together with a state ("unconfirmed" or "unfinished") in an XML file
 * inside the data directory.
 * If no orders are to be monitored the file is removed.
 */
public class UnconfirmedOrdersToken {
	public static final String STATE_UNCONFIRMED = "unconfirmed";
	public static final String STATE_UNFINISHED = "unfinished";

	/**
	 * Must be set through setDataDirectory before any file access; until then the order file
	 * resolves relative to the working directory.
	 */
	private static File sDataDirectory = null;
	private static String sOrderFile = "unconfirmedOrders";


	/**
	 * Replaces the stored list of orders with the given orders and state.
	 *
	 * @param state        The state to store.
	 * @param orderIds     The order ids to store.
	 */
	public static synchronized void putUnconfirmed(String state, List<String> orderIds) {
		// The old file is always removed first, so an empty or null list leaves no file behind.
		removeUnconfirmed();
		if(orderIds==null || orderIds.isEmpty()) {
			// No orders to save
			return;
		}


		XMLDocument doc = XMLDocument.createEmpty();
		XMLElement docElem = doc.createDocumentElement("UnconfirmedOrders");
		docElem.setAttribute("state",state);
		for(String s : orderIds) {
			XMLElement elem = docElem.createChildElement("order");
			elem.setAttribute("string",s);
		}

        try {
            // A write failure is only logged; the caller then has no stored orders since the old
            // file is already gone.
            doc.write(getOrderFile());
        } catch (IOException e) {
            LoggerFactory.getLogger(UnconfirmedOrdersToken.class).warn("Failed to write unconfirmed-orders file!",e);
        }

	}

	/**
	 * Reads the saved list of orders.
	 * If the order file exists but cannot be read or contains no orders, it is deleted.
	 * @param orderIds Receives the stored order ids.
	 * @return the stored state, or null if there are no stored orders
	 */
	public static synchronized String getUnconfirmed(List<String> orderIds) {
		File f = getOrderFile();

		if(!f.exists()) {
			// No order file; no orders to process
			return null;
		}

		// If the file is malformed, delete it and return null
		XMLDocument doc = XMLDocument.parse(f);
		// A file without any order element counts as malformed and is deleted, matching
		// putUnconfirmed which never writes an empty list.
		if(doc==null
				|| doc.getDocumentElement()==null
				|| doc.getDocumentElement().getChildElements("order").size()==0) {
			LoggerFactory.getLogger(UnconfirmedOrdersToken.class).warn("Found a malformed unconfirmed-orders-file! Deleting...");
			f.delete();
			return null;
		}

		// Read the stored state
		String s = doc.getDocumentElement().getAttribute("state");
		// An unknown state is only logged and still returned with its orders;
		// handleUnconfirmedOrders then shows no dialog for it.
		if(!s.equals(STATE_UNCONFIRMED) && !s.equals(STATE_UNFINISHED)) {
			LoggerFactory.getLogger(UnconfirmedOrdersToken.class).warn("The Unconfirmed-Orders file designates an undefined state");
		}
		// Ids are appended to the caller's list without clearing it first.
		for(XMLElement elem : doc.getDocumentElement().getChildElements("order")) {
			String orderId = elem.getAttribute("string");
			if(orderId != null) {
				orderIds.add(orderId);
			} else {
				LoggerFactory.getLogger(UnconfirmedOrdersToken.class).warn("The Unconfirmed-Orders file contains malformed order-element");
			}
		}

		return s;
	}

	/**
	 * Deletes the orders file.
	 */
	public static synchronized void removeUnconfirmed() {
		File f = getOrderFile();
		if(f.exists()) {
			f.delete();
		}
	}

	/**
	 * Reads and then always deletes the file, even when reading returned null.
	 */
	public static synchronized String popUnconfirmed(List<String> orderIds) {
		String res = getUnconfirmed(orderIds);
		removeUnconfirmed();
		return res;
	}

	/**
	 * Creates the directory if missing; a mkdirs failure is ignored.
	 */
	public static void setDataDirectory(File file) {
		sDataDirectory = file;
		if(!file.exists()) {
			file.mkdirs();
		}
	}

	private static File getOrderFile() {
		return new File(sDataDirectory, sOrderFile);
	}

	/**
	 * Shows a dialog for stored orders. If there are no orders nothing happens.
	 * Confirming the dialog removes the stored orders.
	 */
	public static void handleUnconfirmedOrders(UIController uiController) {

		// Read unconfirmed orders if any
		List<String> unconfirmedOrders = new LinkedList<>();
		String unconfirmedState = getUnconfirmed(unconfirmedOrders);
		if(unconfirmedState==null) {
            return;
		}

		if(STATE_UNFINISHED.equals(unconfirmedState)) {
			Log.w(UnconfirmedOrdersToken.class, "!!! Found unfinished order");
			// The dialog is not cancelable, so the stored orders are removed only through the OK
			// button.
			DialogBuilderMessage dialogBl = DialogBuilderFactory.getInstance().newDialogBuilderMessage(uiController.getContext());
			dialogBl.setCancelable(false);
			dialogBl.setTitle(R.string.unconfirmed_order_unfinished_title);
			StringBuilder sb = new StringBuilder();
			for(String orderId : unconfirmedOrders) {
				sb.append(orderId);
				sb.append("\n");
			}
			// Unlike the unconfirmed case, the collected order ids are not appended to this
			// message.
			dialogBl.setMessage(uiController.getResources().getString(R.string.unconfirmed_order_unfinished_text));
			dialogBl.addButtonOk(new OnClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					UnconfirmedOrdersToken.removeUnconfirmed();
					dialog.dismiss();
				}
			});
			dialogBl.create().show();
		} else if(STATE_UNCONFIRMED.equals(unconfirmedState)) {
			Log.w(UnconfirmedOrdersToken.class, "!!! Found unconfirmed orders");
			DialogBuilderMessage dialogBl = DialogBuilderFactory.getInstance().newDialogBuilderMessage(uiController.getContext());
			dialogBl.setCancelable(false);
			dialogBl.setTitle(R.string.unconfirmed_order_unconfirmed_title);
			StringBuilder sb = new StringBuilder();
			for(String orderId : unconfirmedOrders) {
				sb.append("\t");
				sb.append(orderId);
				sb.append("\n");
			}
			dialogBl.setMessage(uiController.getResources().getString(R.string.unconfirmed_order_unconfirmed_text) + sb.toString());
			dialogBl.addButtonOk(new OnClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					UnconfirmedOrdersToken.removeUnconfirmed();
					dialog.dismiss();
				}
			});
			dialogBl.create().show();

		}
	}
}
