/*
 * Opens the store-finder dialog so the user can pick a new preferred store; the view itself draws
 * nothing. A chosen store's id is written to the user's account through the service and, when a
 * cart with properties exists, into the cart's point-of-sale location id, all on a forked thread.
 * Success, cancel and error callbacks run on the main thread; errors also show an exception
 * dialog.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.shoppingcart.Cart;

import java.io.IOException;

/**
 * Wählt eine neue bevorzugte Filiale
 *
 */
public class ViewMyAccountSelectFilial extends View
{

	public ViewMyAccountSelectFilial(Context ctx, XTCIService xtciService, final Runnable onError, final Runnable onSuccess, final Runnable onCancel)
	{
		super(ctx);
		LocationFinderFactory.getInstance().showDialog(ctx, true, R.string.my_account_change_last_store_button_text, R.string.my_account_overview_change_last_shop, result -> {
					CWMXTCIService cwmXtciService = UIController.getInstance(ctx).getCEWE().getModule(CWMXTCIService.class);
					// The dialog's search callback limits results to stores from the XTCI
					// configuration.
					result.search(LocationQuery.queryStores(cwmXtciService.getConfigurationAbstraction()));
				}, (opHandle, cancelled) -> {
				//den gewählten locId sozusagen in die Kundendaten schreiben
				if (!opHandle.isPresent() || opHandle.get().getLocId() == null || cancelled)
				{
					// No selection, a selection without location id, or a cancelled dialog all
					// count as cancel.
					main.run(onCancel);
				}
				else
				{

					final int value = opHandle.get().getLocId().getValue();

					// The server update and the cart commit run on a forked thread; interrupts are
					// ignored.
					Forked.forkRunIgnoreInterrupt(() -> {
						try
						{
							xtciService.updateUserLastLocationId(xtciService.getLoginName(), value);

							//und nun auch noch im Warenkorb den "poslocid" updaten

							Cart cart = AbsApplicationCewe.getMCart(ctx).getCartmanager().getCart();
							// Without a cart or its properties only the account is updated and the
							// cart is left as is.
							if (cart != null && cart.getProperties()!=null)
							{
								TypedMap properties = cart.getProperties();
								CEWECartProperties cartProperties = new CEWECartProperties(properties);
								cartProperties.setPointOfSalesLocationId((long) value );
								cart.setProperties(cartProperties.getProperties());
								cart.commit();
							}

							main.run(onSuccess);
						}
						catch (XTCIServiceException | XTCIException | IOException ex)
						{
							main.run(() -> {
								DefaultFutureManager.showExceptionDialog(getContext(), ex, null, null, null);
								if (onError != null)
								{
									onError.run();
								}
							});
						}
					});

				}
		});
	}
}
