package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.ElementList;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "addresses")
public class Addresses implements Cloneable {

	@ElementList(entry = "address")
	private List<Address> addresses;

	public List<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}
	
	/**
	 * returns the {@link Address} stored on the passed address number
	 * 
	 * @param no - unique number of this address in this collection
	 * @return the matching address or null if none found
	 */
	public Address getByNo(int no) {
		// A null list yields null. The first address with this number wins.
		if(addresses==null) {
			return null;
		}
		for(int i=0, n=addresses.size(); i<n; i++) {
			Address a = addresses.get(i);
			if(a.getNo()==no) {
				return a;
			}
		}
		return null;
	}
	
	/**
	 * The first address whose id matches is returned.
	 */
	public Address getById(long id) {
		if(addresses==null) {
			return null;
		}
		for(int i=0, n=addresses.size(); i<n; i++) {
			Address a = addresses.get(i);
			if(a.getId()==id) {
				return a;
			}
		}
		return null;
	}
	
	public Address getByType(String type) {
		if(addresses==null) {
			return null;
		}
		for(int i=0, n=addresses.size(); i<n; i++) {
			Address a = addresses.get(i);
			// An address with a null type throws NullPointerException here.
			if(a.getType().equals(type)) {
				return a;
			}
		}
		return null;
	}
	
	/**
	 * Deep copy that clones each Address; it throws NullPointerException when the list is null.
	 */
	@Override
	public Addresses clone() {
		Addresses clone = new Addresses();
		clone.addresses = new ArrayList<Address>(addresses.size());
		for(Address a : addresses)
			clone.addresses.add(a.clone());
		return clone;
	}
	
}
