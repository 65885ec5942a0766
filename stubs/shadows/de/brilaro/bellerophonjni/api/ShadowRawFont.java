package de.brilaro.bellerophonjni.api;

import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a font of the text layout engine (see {@link ShadowBellerophon}): the font file's
 * bytes read into an Android typeface (one per id), which the engine's stand-in draws with.
 */
@Implements(className = "de.brilaro.bellerophonjni.api.RawFont", isInAndroidSdk = false)
public class ShadowRawFont {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();
    private String mId;
    Typeface mTypeface;

    @Implementation
    protected void __constructor__(InputStream raw, String id) throws IOException {
        mId = id;
        synchronized (TYPEFACES) {
            mTypeface = TYPEFACES.get(id);
            if (mTypeface == null) {
                File file = File.createTempFile("rawfont", ".ttf");
                file.deleteOnExit();
                try (InputStream in = raw) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                mTypeface = Typeface.createFromFile(file);
                TYPEFACES.put(id, mTypeface);
            }
        }
    }

    @Implementation
    protected String id() {
        return mId;
    }

    @Implementation
    protected void close() {
    }
}
