/*
 * Models four ways to order for store pickup, each pairing a transfer route (cable or internet)
 * with a payment route (in store or online). Each constant lists its two categories and decides
 * support by reading the service's ordering details. It looks for an order source with the
 * matching input source and delivery type 2, then checks that source's permitted pay methods.
 * hasSupportedCategory asks whether any variant carrying a given category is supported.
 */
package de.brilaro.cewe.applib.print.model;

import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.OrderSource;
import de.brilaro.core.collections.Collections;

import java.util.Arrays;
import java.util.List;

/**
 * a container to relate available order sources to availability of specific printing options in data to be provided by backend
 * through {@link XTCIService#getOrderingDetails()} requests. For each relevant category,  {@link XTCIService} provides possible
 * {@link OrderSource}s
 * 
 *         /Ordering/OrderSource : attribute "inputSource" : Eingabe-kanal
 *         		0 : Printing Over Internet
 *         		4 : Transfer über Kabel
 *         
 *         deliveryType 2 : pickup at the store
 *         
 */
public enum OrderAtHomeVariant {
	
	TransferByCable_PayInStore{
		@Override
		List<Category> getCategories() {
			return Arrays.asList(Category.TransferByCable,Category.PayInStore);
		}
		
		@Override
		public boolean isSupported(XTCIService xtciService) throws XTCIException, XTCIServiceException {
			// Input source 4 is cable transfer and delivery type 2 is store pickup. The variant
			// holds if any such source permits payment at store, compared by pay-method id.
			return Collections.any( getOrderSources(xtciService), os->{
				if(os.getInputSource() == 4 
						&& os.getDeliveryType() == 2){
					return Collections.any( os.getPermittedPayMethods(), pm->{ return pm.getId() == PaymentMethod.PAYMENT_AT_STORE.getId();});
				}
				else {
					return false;
				}
			});
		}
	},
			
	TransferByCable_PayPerInternet{
		@Override
		List<Category> getCategories() {
			return Arrays.asList(Category.TransferByCable,Category.PayPerInternet);
		}
		
		@Override
		public boolean isSupported(XTCIService xtciService) throws XTCIException, XTCIServiceException {
			return Collections.any( getOrderSources(xtciService), 
					os->{
						if(os.getInputSource() == 4 
								&& os.getDeliveryType() == 2)
						{
							// This is the reverse of the pay-in-store test: any permitted method
							// whose id differs from payment at store counts. A source allowing
							// both kinds of payment therefore supports both cable variants.
							return Collections.any( os.getPermittedPayMethods(), pm->{return pm.getId() != PaymentMethod.PAYMENT_AT_STORE.getId();});
						}
						else{
							return false;
						}
					}
				) ;
		}
		
	},
			
	TransferByInternet_PayInStore{
		@Override
		List<Category> getCategories() {
			return Arrays.asList(Category.TransferByInternet,Category.PayInStore);
		}
		
		@Override
		public boolean isSupported(XTCIService xtciService) throws XTCIException, XTCIServiceException {
			return Collections.any( getOrderSources(xtciService), 
					os->{
						// Input source 0 is printing over the internet. Apart from that, the test
						// matches TransferByCable_PayInStore.
						if(os.getInputSource() == 0
								&& os.getDeliveryType() == 2)
						{
							return Collections.any( os.getPermittedPayMethods(), pm->{ return pm.getId() == PaymentMethod.PAYMENT_AT_STORE.getId();});
						}
						else {
							return false;
						}
					}
				);
		}
	},
			
	TransferByInternet_PayPerInternet{
		@Override
		List<Category> getCategories() {
			return Arrays.asList(Category.TransferByInternet, Category.PayPerInternet);
		}
		
		@Override
		public boolean isSupported(XTCIService xtciService) throws XTCIException, XTCIServiceException {
			return Collections.any( getOrderSources(xtciService), 
					os->{
						if(os.getInputSource() == 0
							&& os.getDeliveryType() == 2)
						{
							// Any non-store pay method on an internet pickup source makes this
							// variant supported.
							return Collections.any( os.getPermittedPayMethods(), pm->{return pm.getId() != PaymentMethod.PAYMENT_AT_STORE.getId();});
						}
						else {
							return false;
						}
					}
			);
		}
	};
	
	/**
	 * The four category queries only test membership in the constant's list. Each constant holds
	 * one transfer category and one payment category, so exactly two of the four return true.
	 */
	public boolean isPayInStore() {
		return getCategories().contains(Category.PayInStore);
	}
	
	public boolean isPayPerInternet() {
		return getCategories().contains(Category.PayPerInternet);
	}
	
	public boolean isTransferByCable() {
		return getCategories().contains(Category.TransferByCable);
	}
	
	public boolean isTransferByInternet() {
		return getCategories().contains(Category.TransferByInternet);
	}
	
	/**
	 * Every isSupported call walks this chain of getters on the service's ordering details.
	 * Because hasSupportedCategory can try two variants, one category check may call
	 * getOrderingDetails twice.
	 */
	List<OrderSource> getOrderSources(XTCIService xtciService) throws XTCIException, XTCIServiceException {
		return xtciService.getOrderingDetails().getContent().getOrderSources().getOrderSources();
	}
	
	abstract List<Category> getCategories();
	
	public abstract boolean isSupported(XTCIService xtciService) throws XTCIException, XTCIServiceException;
	
	public static boolean hasSupportedCategory(XTCIService xtciService, Category category) throws XTCIException, XTCIServiceException
	{
		// Each category belongs to exactly two variants. The loop returns true at the first
		// supported one and false if neither is supported. Service exceptions propagate to the
		// caller.
		for( OrderAtHomeVariant variant : OrderAtHomeVariant.values()) {
			if(variant.getCategories().contains(category)) {
				if(variant.isSupported(xtciService)) {
					return true;
				}
			}
		}
		
		return false;
		
	}
	
	public enum Category {
		TransferByCable,
		TransferByInternet,
		PayInStore,
		PayPerInternet
	}
}
