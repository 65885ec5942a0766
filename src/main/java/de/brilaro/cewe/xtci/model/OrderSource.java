/*
 * Describes one order channel as a pair of integer codes, an input source and a delivery type
 * drawn from the constant sets below, together with the list of payment methods permitted for that
 * pair. OrderSources finds an entry by matching both codes. Equality and hashing cover both codes
 * and the list, and List.equals is order-sensitive, so the same methods in a different order make
 * two entries unequal.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.List;

@Root(name = "order_source")
public class OrderSource implements Serializable{
	/**
	 * Codes for the input_source attribute; nothing in this class checks that a parsed value is
	 * one of them.
	 */
	public static final int IS_INTERNET = 0x00,
			IS_ENVELOPE = 0x01,
			IS_MOBILE = 0x02,
			IS_EXTERN_INTERNET = 0x03,
			IS_KIOSK = 0x04;
	public static final int DT_POINTOFSALE = 0x00,
			DT_MAILORDER = 0x01,
			DT_ONSITE = 0x02;
	@Attribute(name = "input_source")
	private int inputSource;

	@Attribute(name = "delivery_type")
	private int deliveryType;

	@ElementList(entry = "permitted_pay_method")
	private List<PermittedPayMethod> permittedPayMethods;

	public int getInputSource(){
		return inputSource;
	}
	public void setInputSource(int inputSource){
		this.inputSource = inputSource;
	}

	public int getDeliveryType(){
		return deliveryType;
	}
	public void setDeliveryType(int deliveryType){
		this.deliveryType = deliveryType;
	}

	public List<PermittedPayMethod> getPermittedPayMethods(){
		return permittedPayMethods;
	}
	public void setPermittedPayMethods(List<PermittedPayMethod> permittedPayMethods){
		this.permittedPayMethods = permittedPayMethods;
	}
	/**
	 * Flattens the list into pay-method ids in list order: a null list gives null, an empty list
	 * gives an empty array, and entries with ids 1 and 9 give {1, 9}.
	 */
	public int[] getPermittedPayMethodsAsArray(){
		if (permittedPayMethods == null){
			return null;
		}
		int[] arr = new int[permittedPayMethods.size()];
		for (int i = 0; i < arr.length; ++i){
			arr[i] = permittedPayMethods.get(i).getId();
		}

		return arr;
	}


	/**
	 * Example: deliveryType 1, inputSource 2 and a null list give 31+1=32, then 32*31+2=994, then
	 * 994*31+0=30814.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + deliveryType;
		result = prime * result + inputSource;
		result = prime * result + ((permittedPayMethods == null) ? 0 : permittedPayMethods.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj){
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		OrderSource other = (OrderSource)obj;
		if (deliveryType != other.deliveryType){
			return false;
		}
		if (inputSource != other.inputSource){
			return false;
		}
		if (permittedPayMethods == null){
			if (other.permittedPayMethods != null){
				return false;
			}
		}
		else if (!permittedPayMethods.equals(other.permittedPayMethods)){
			return false;
		}
		return true;
	}

}
