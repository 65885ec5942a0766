package de.obberix.calvin.vision.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.obberix.calvin.data.AestheticsAttributes;
import de.obberix.calvin.data.AiAttributes;
import de.obberix.calvin.data.ConvenienceClassification;
import de.obberix.calvin.data.MobileNetFeaturePrint;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plain stand-in for the photo rating engine behind CalvinNetAiEvaluator: the maker's encrypted
 * TensorFlow Lite model (not in the assets) run by the native TensorFlow Lite runtime (no library for
 * this machine). Nothing is loaded; every photo gets the same middle aesthetics score and attributes
 * and counts as convenient, and its feature print (which tells alike photos apart) is the photo's
 * own brightness on a grid of 160 cells, each from -1 to 1 as the model's input pixels are.
 */
@Implements(value = CalvinNetAiEvaluator.class, isInAndroidSdk = false)
public class ShadowCalvinNetAiEvaluator {
    private static final int GRID_WIDTH = 16;
    private static final int GRID_HEIGHT = 10;

    @Implementation
    protected void __constructor__(Context context, String filePath, CalvinNetAiEvaluator.Options options) {
        // no model to load
    }

    @Implementation
    protected Object process(Bitmap bitmap, Continuation<? super AiAttributes> continuation) {
        Bitmap grid = Bitmap.createScaledBitmap(bitmap, GRID_WIDTH, GRID_HEIGHT, true);
        List<Float> feature = new ArrayList<>();
        for (int y = 0; y < GRID_HEIGHT; y++) {
            for (int x = 0; x < GRID_WIDTH; x++) {
                int c = grid.getPixel(x, y);
                float brightness = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3f;
                feature.add(brightness / 127.5f - 1f);
            }
        }
        return new AiAttributes(0.5f, new ConvenienceClassification(1f),
                new AestheticsAttributes(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f), new MobileNetFeaturePrint(feature));
    }

    @Implementation
    protected void close() {
        // nothing loaded
    }
}
