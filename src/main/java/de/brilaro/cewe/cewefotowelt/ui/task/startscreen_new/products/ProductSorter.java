/*
 * Orders enum constants by a string-array resource picked by season: SUMMER uses the summer array,
 * and any other season uses the winter array. Names that match a constant are taken in array
 * order, and the remaining constants are then appended in their original order. The first result
 * is cached on the instance and returned by later calls whatever their arguments.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import de.brilaro.cewe.applib.core.utils.Season;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductSorter<T extends Enum<T>> {

    private List<T> sSortedProducts = null;

    public List<T> getSortedProducts(ViewContext context, int preferredSummerOrder, int preferredWinterOrder, T[] values){
        if(sSortedProducts != null) return sSortedProducts;

        String[] preferredOrder;
        if(Season.getCurrentSeason() == Season.SUMMER){
            preferredOrder = context.getContext().getResources().getStringArray(preferredSummerOrder);
        }else{
            preferredOrder = context.getContext().getResources().getStringArray(preferredWinterOrder);
        }

        List<T> valuesAsList = new ArrayList<T>(Arrays.asList(values));
        List<T> ordered = new ArrayList<T>();
        // Names that match no constant are skipped, and a name listed twice adds its constant
        // twice.
        for(String name : preferredOrder){
            for(T product:valuesAsList){
                if(name.equals(product.name())){
                    ordered.add(product);
                }
            }
        }

        // values missing from the preferred order are appended at the end
        for(T product:valuesAsList){
            // For example, values A, B, C with the array ["C", "A"] give C, A, B.
            if(!ordered.contains(product)) ordered.add(product);
        }

        sSortedProducts = ordered;
        return ordered;
    }

}
