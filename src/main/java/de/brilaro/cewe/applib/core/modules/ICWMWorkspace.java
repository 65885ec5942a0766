package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.shoppingcart.Cart;

/** The start-up module that opens the projects workspace and the cart with it. */
public interface ICWMWorkspace {
   CWWorkspace getWorkspace();

   Cart getCart();
}
