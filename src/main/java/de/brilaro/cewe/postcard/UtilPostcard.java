/*
 * Maps a project-model address to the order-model Address type used for shipping.
 */
package de.brilaro.cewe.postcard;

import de.brilaro.cewe.xtci.model.Address;

public class UtilPostcard {
    /**
     * Copies each field one to one into a new Address, nulls included; getShippingAddress in
     * PostcardOrderTxTModelGenerator replaces them afterwards. A null argument throws
     * NullPointerException.
     */
    public static Address convertAddresses(de.brilaro.cewe.wdyppm.v1.Address address) {
        Address txTAddress = new Address();
        txTAddress.setSalutation(address.getSalutation());
        txTAddress.setLayout(address.getLayout());
        txTAddress.setCompany(address.getCompany());
        txTAddress.setFirstname(address.getFirstname());
        txTAddress.setMiddle_name(address.getMiddle_name());
        txTAddress.setLastname(address.getLastname());
        txTAddress.setStreet(address.getStreet());
        txTAddress.setHouse_no(address.getHouse_no());
        txTAddress.setHouse_no_additional(address.getHouse_no_additional());
        txTAddress.setCityPart(address.getCityPart());
        txTAddress.setZip(address.getZip());
        txTAddress.setCity(address.getCity());
        txTAddress.setStateProvince(address.getStateProvince());
        txTAddress.setCountry(address.getCountry());
        txTAddress.setIsoCountry(address.getIsoCountry());
        txTAddress.setTitle(address.getTitle());
        return txTAddress;
    }
}
