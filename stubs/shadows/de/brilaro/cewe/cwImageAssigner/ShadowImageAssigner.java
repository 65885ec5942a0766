// Stand-in for the native image assigner behind de.brilaro.cewe.cwImageAssigner.ImageAssigner
// (libwdycwImageAssigner, not available): each template gets the images in the order of their
// aspect ratios, matched to its placeholders sorted the same way; its badness is the sum of the
// aspect mismatches (log ratio) plus one for each placeholder left empty or image left over. The
// results go to the callback best first, until it returns false.
package de.brilaro.cewe.cwImageAssigner;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "de.brilaro.cewe.cwImageAssigner.ImageAssigner")
public class ShadowImageAssigner {

    @Implementation
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void assignImages(double productDPI, Iterable templates, Iterable images, Class imageTypeClass,
            ImageAssigner.ResultCallback resultCallback) {
        List<Image> sortedImages = new ArrayList<>();
        for (Object image : images) {
            sortedImages.add((Image) image);
        }
        sortedImages.sort(Comparator.comparingDouble(i -> (double) i.getSize().getX() / i.getSize().getY()));
        List<Object[]> results = new ArrayList<>(); // template, images, badness
        for (Object template : templates) {
            List<Placeholder> placeholders = new ArrayList<>();
            for (Object placeholder : ((Template) template).getPlaceholders()) {
                placeholders.add((Placeholder) placeholder);
            }
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < placeholders.size(); i++) {
                order.add(i);
            }
            order.sort(Comparator.comparingDouble(i -> placeholders.get(i).getSize().getX() / placeholders.get(i).getSize().getY()));
            Object[] assigned = (Object[]) Array.newInstance(imageTypeClass, placeholders.size());
            double badness = Math.abs(placeholders.size() - sortedImages.size());
            for (int k = 0; k < Math.min(placeholders.size(), sortedImages.size()); k++) {
                Placeholder placeholder = placeholders.get(order.get(k));
                Image image = sortedImages.get(k);
                assigned[order.get(k)] = image;
                badness += Math.abs(Math.log((placeholder.getSize().getX() / placeholder.getSize().getY())
                        / ((double) image.getSize().getX() / image.getSize().getY())));
            }
            results.add(new Object[] {template, assigned, badness});
        }
        results.sort(Comparator.comparingDouble(r -> (Double) r[2]));
        for (Object[] result : results) {
            if (!resultCallback.onResult((Double) result[2], result[0], (Object[]) result[1])) {
                return;
            }
        }
    }
}
