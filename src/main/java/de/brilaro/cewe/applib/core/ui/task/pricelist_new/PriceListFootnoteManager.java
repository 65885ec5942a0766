package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allos to dynamically add footnotes to the pricelist view and creates the corresponding text.
 */
public class PriceListFootnoteManager {

    /**
     * Each footnote's number stays -1 until the first getFootnoteAddon call for its type, so the
     * list holds every type but only used ones get numbers.
     */
    List<Footnote> mFootnotes;
    Context mController;

    public PriceListFootnoteManager(Context pController) {
        mController = pController;
        // Fills the list with all four types, all unnumbered, so a new manager starts with no
        // footnote numbers assigned.
        reset();
    }

    /**
     * (Re)initialize the footnote list with all possible elements.
     * If a footnote type should not appear (for example because there are no shipping costs) it is up to the view
     * which sets the footnote addon, to not set the footnote.
     */
    public void reset() {
        // A fresh list drops every number already given out, so footnotes are renumbered from 1
        // after a reset.
        mFootnotes = new ArrayList<Footnote>();
        mFootnotes.add(new Footnote(FootnoteType.QUANTITY_SURCHARGE, R.string.pl_footnote_quantity_surcharge));
        mFootnotes.add(new Footnote(FootnoteType.SHIPPING_COSTS, R.string.pl_footnote_shipping_costs));
        mFootnotes.add(new Footnote(FootnoteType.DELIVERY_DAYS, R.string.pl_footnote_delivery_days));
        mFootnotes.add(new Footnote(FootnoteType.DELIVERY_WILL_GET_LONGER, R.string.pl_footnote_adds_to_delivery_days));
    }

    /**
     * Calculate and return the lowest footnote not set yet
     */
    private int getLowestAvailableFootnote() {
        // Numbers are given out as max plus one, so they stay dense and unique: with 1 and 2 used,
        // the next is 3, and with none used the first is 1.
        int lowestAvailable = 0;
        for (Footnote footnote : mFootnotes) {
            if (footnote.getNumber() != -1 && footnote.getNumber() > lowestAvailable) {
                lowestAvailable = footnote.getNumber();
            }
        }
        return lowestAvailable + 1;
    }

    /**
     * Return the text which is appended to a pricelist item, so the user can identify the footnote at the bottom
     */
    public String getFootnoteAddon(FootnoteType type) {
        for (Footnote footnote : mFootnotes) {
            if (footnote.getType() == type) {
                // footnote number might already be set when this method is called more often.
                // If "-1" is left than nobody needed to call this method before...
                if (footnote.getNumber() == -1) {
                    // The number is fixed on the first request, so later calls for the same type
                    // reuse it and the first item to ask gets the lowest number.
                    footnote.setNumber(getLowestAvailableFootnote());
                }
                // Leading non-breaking space keeps the superscript from touching the item text;
                // the markup needs an HTML-capable text view.
                return "<small><small><sup>" +
                        "&nbsp;" +
                        footnote.getNumber() +
                        "</sup></small></small>";
            }
        }

        // Maybe the type does not exist and we return an empty string...
        return "";
    }

    /**
     * After all pricelist entries are created and filled, we need the footnote text to be able to show it below
     * the pricelist
     */
    public String createFootnoteText() {

        String resultText = "";

        List<Footnote> listForIteration = mFootnotes;

        // Append the footnotes ordered by their number
        for (int i=1; i <= listForIteration.size(); i++) {
            for (Footnote footnote : listForIteration) {
                if (footnote.getNumber() == -1) {
                    // This footnote has not been used, so it appears not at all
                    // in the current pricelist!
                    continue;
                }
                if (footnote.getNumber() == i) {
                    resultText +=
                            "<small><small><sup>" +
                                    footnote.getNumber() +
                                    "</sup></small></small>&nbsp;";

                    // String resource is resolved only at render time, so the text follows the
                    // current configuration of the context.
                    resultText += mController.getResources().getString(footnote.getStringRes());
                    resultText += "<br>";
                }
            }
        }

        return resultText;
    }


    /**
     * The identifier for all our possible footnotes. This is necessary so views can ask for footnotes, independent
     * of the actual text / wording.
     */
    public enum FootnoteType {
        /**
         * Mentions quantity surcharge
         */
        QUANTITY_SURCHARGE,
        /**
         * Mentions shipping costs
         */
        SHIPPING_COSTS,
        /**
         * Mentions Delivery days
         */
        DELIVERY_DAYS,
        /**
         * Mentions the article delivery getting longer.
         */
        DELIVERY_WILL_GET_LONGER,
    }

    /**
     * Holds one footnote type, its text resource and its display number, which is -1 while unused.
     */
    static class Footnote {
        private int mStringRes;
        private FootnoteType mType;
        private int mNumber = -1;

        public Footnote(FootnoteType pType, int pStringRes) {
            mStringRes = pStringRes;
            mType = pType;
        }

        public int getNumber() {
            return mNumber;
        }

        public void setNumber(int pNumber) {
            mNumber = pNumber;
        }

        public int getStringRes() {
            return mStringRes;
        }

        public FootnoteType getType() {
            return mType;
        }
    }
}
