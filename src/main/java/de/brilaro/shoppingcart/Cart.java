/*
 * Holds the orders and the typed property map of a shopping cart, and saves them as XML.
 * loadOrCreate binds the cart to a file so that commit can write back to it. A cart made new or by
 * copying has no file, so its commit does nothing. save writes a temporary file and then renames
 * it over the target.
 */
package de.brilaro.shoppingcart;

import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.xml.dom.XML;
import de.brilaro.core.xml.dom.XMLDocument;
import de.brilaro.core.xml.dom.XMLElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The shopping cart: its orders and its property map (delivery type, payment, coupons …). A cart
 * loaded from a file commits back to it; a new or copied cart has no file and commits nothing.
 */
public class Cart implements Serializable {
    private List<Order> mOrders = new ArrayList<>();
    private TypedMap mProperties = TypedMap.createEmpty();
    /**
     * Set only by loadOrCreate; commit writes here when it is set.
     */
    private File mFile;

    public Cart() {
    }

    /**
     * A copy with its own order list and property map; the orders themselves are shared, as an
     * order does not change.
     */
    public Cart(Cart other) {
        // The copy does not take the file, so committing a copy never overwrites the original's
        // file.
        mOrders = new ArrayList<>(other.mOrders);
        mProperties = TypedMap.copy(other.mProperties);
    }

    public static Cart loadOrCreate(File file) {
        Cart cart = new Cart();
        cart.mFile = file;
        // A missing or empty file gives an empty cart that is still bound to that file, so the
        // first commit creates it.
        if (file.exists() && file.length() != 0) {
            try (InputStream in = new FileInputStream(file)) {
                XMLElement root = XML.load(in).getDocumentElement();
                XMLElement properties = root.getChildElement("properties");
                if (properties != null) {
                    cart.mProperties = TypedMap.importData(properties);
                }
                for (XMLElement e : root.getChildElements("order")) {
                    // An order without an id gets 0, and one without a count gets 1.
                    cart.mOrders.add(new Order(e.getAttributeAsInt("id", 0), e.getAttribute("contentId"),
                            e.getAttributeAsInt("count", 1)));
                }
            } catch (Exception ex) {
                // Any load failure is only logged, and the cart is returned as far as it was
                // filled: its properties may already be loaded and some orders added.
                LoggerFactory.getLogger(Cart.class).warn("not able to load the cart from " + file, ex);
            }
        }
        return cart;
    }

    public void save(File file) throws IOException {
        XMLDocument doc = XML.newDocument();
        XMLElement root = doc.createDocumentElement("cart");
        mProperties.exportData(root.createChildElement("properties"));
        for (Order order : mOrders) {
            XMLElement e = root.createChildElement("order");
            e.setAttribute("id", order.getId());
            e.setAttribute("contentId", order.getContentId());
            e.setAttribute("count", order.getCount());
        }
        // Writing to a temporary file first leaves the target as it was if writing fails part way.
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            XML.write(doc, out);
        }
        // If the rename fails, the temporary file is left in place and the caller gets an
        // IOException.
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    public void commit() throws IOException {
        if (mFile != null) {
            save(mFile);
        }
    }

    public List<Order> getOrders() {
        return mOrders;
    }

    public void setOrders(List<Order> orders) {
        // The given list is kept as is, not copied, so later changes to it change the cart.
        mOrders = orders;
    }

    public TypedMap getProperties() {
        return mProperties;
    }

    public void setProperties(TypedMap properties) {
        mProperties = properties;
    }
}
