/*
 * Holds the orders of a project as an immutable value inside a data-transfer wrapper.
 * CWOrderInformations reads and writes them as a JSON array under a key the caller chooses. Each
 * array element is an object with orderId, timestamp, dfmAccessCode and paid. CWOrderInfomation is
 * the serializable record of one order.
 */
package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Optional;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * This Wrapper for the Resource: <orderInformations></orderInformations>, the orders that a
 * project was part of.
 */
public final class DTOrderInformation extends ImmutableDataTransfer<DTOrderInformation.CWOrderInformations> implements Field<DTOrderInformation.CWOrderInformations> {

	public DTOrderInformation(CWOrderInformations value) {
		super(value);
	}

	@Override
	public DTOrderInformation setValue(CWOrderInformations value) {
		return new DTOrderInformation(value);
	}

	public static final class CWOrderInformations {
		private final List<CWOrderInfomation> mOrderInformations;

		public CWOrderInformations(List<CWOrderInfomation> orderInformations) {
			// Copies the list before wrapping it, so later changes to the caller's list do not
			// reach this value.
			mOrderInformations = Collections.unmodifiableList(new ArrayList<>(orderInformations));
		}

		public List<CWOrderInfomation> getOrderInformations() {
			return mOrderInformations;
		}

		/**
		 * Reads the array stored under the given key; none if the key is missing.
		 */
		public static Optional<CWOrderInformations> read(String key, JSONObject src) {
			JSONArray array = src.optJSONArray(key);
			if (array == null) {
				return Optional.none();
			}
			List<CWOrderInfomation> infos = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// orderId and timestamp are read as required strings. A missing dfmAccessCode
				// gives null, and a missing paid gives false.
				infos.add(new CWOrderInfomation(o.getString("orderId"), o.getString("timestamp"),
						o.optString("dfmAccessCode", null), o.optBoolean("paid", false)));
			}
			return Optional.some(new CWOrderInformations(infos));
		}

		public void write(String key, JSONObject dst) {
			JSONArray array = new JSONArray();
			for (CWOrderInfomation info : mOrderInformations) {
				// Each order becomes an object with the same four keys that read takes it from.
				JSONObject o = new JSONObject();
				o.put("orderId", info.getOrderId());
				o.put("timestamp", info.getTimestamp());
				o.put("dfmAccessCode", info.getDFMAccessCode());
				o.put("paid", info.isPaid());
				array.put(o);
			}
			dst.put(key, array);
		}

		@Override
		public boolean equals(Object o) {
			// The lists compare element by element with CWOrderInfomation.equals. Two lists with
			// the same orders in the same order are therefore equal even if one order's paid flag
			// differs.
			return o instanceof CWOrderInformations && mOrderInformations.equals(((CWOrderInformations) o).mOrderInformations);
		}

		@Override
		public int hashCode() {
			return mOrderInformations.hashCode();
		}
	}

	/**
	 * One order: the order id and time stamp of the order service, the access code of a
	 * download order (or null) and whether it has been paid.
	 */
	public static final class CWOrderInfomation implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String mOrderId;
		private final String mTimestamp;
		private final String mDFMAccessCode;
		private final boolean mPaid;

		public CWOrderInfomation(String orderId, String timestamp, String dfmAccessCode, boolean paid) {
			mOrderId = orderId;
			mTimestamp = timestamp;
			mDFMAccessCode = dfmAccessCode;
			mPaid = paid;
		}

		public String getOrderId() {
			return mOrderId;
		}

		public String getTimestamp() {
			return mTimestamp;
		}

		public String getDFMAccessCode() {
			return mDFMAccessCode;
		}

		public boolean isPaid() {
			return mPaid;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof CWOrderInfomation)) {
				return false;
			}
			CWOrderInfomation that = (CWOrderInfomation) o;
			// Leaves the access code and paid flag out, so a paid order equals the unpaid record
			// with the same id and time stamp.
			return mOrderId.equals(that.mOrderId) && mTimestamp.equals(that.mTimestamp);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, so orders that are equal always get
			// the same hash.
			return 31 * mOrderId.hashCode() + mTimestamp.hashCode();
		}
	}
}
