// Part of the stand-in for androidx.emoji:emoji 1.x: an EmojiCompat config that gets the emoji
// font through a FontRequest (androidx.core's FontsContractCompat, or the given helper).
package androidx.emoji.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    private final FontRequestMetadataLoader mLoader;

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        this(context, request, new FontProviderHelper());
    }

    public FontRequestEmojiCompatConfig(Context context, FontRequest request, FontProviderHelper fontProviderHelper) {
        this(new FontRequestMetadataLoader(context, request, fontProviderHelper));
    }

    private FontRequestEmojiCompatConfig(FontRequestMetadataLoader loader) {
        super(loader);
        mLoader = loader;
    }

    public FontRequestEmojiCompatConfig setRetryPolicy(RetryPolicy policy) {
        mLoader.mRetryPolicy = policy;
        return this;
    }

    public abstract static class RetryPolicy {
        /** @return milliseconds to wait before the next try, or a negative value to give up */
        public abstract long getRetryDelay();
    }

    public static class ExponentialBackoffRetryPolicy extends RetryPolicy {
        private final long mTotalMs;
        private long mRetryOrigin;

        public ExponentialBackoffRetryPolicy(long totalMs) {
            mTotalMs = totalMs;
        }

        @Override
        public long getRetryDelay() {
            long now = android.os.SystemClock.uptimeMillis();
            if (mRetryOrigin == 0) {
                mRetryOrigin = now;
                return 0;
            }
            long elapsed = now - mRetryOrigin;
            if (elapsed > mTotalMs) {
                return -1;
            }
            return Math.min(Math.max(elapsed, 1000), mTotalMs - elapsed);
        }
    }

    public static class FontProviderHelper {
        public FontsContractCompat.FontFamilyResult fetchFonts(Context context, FontRequest request)
                throws PackageManager.NameNotFoundException {
            return FontsContractCompat.fetchFonts(context, null, request);
        }

        public Typeface buildTypeface(Context context, FontsContractCompat.FontInfo font) {
            return FontsContractCompat.buildTypeface(context, null, new FontsContractCompat.FontInfo[]{font});
        }

        public void registerObserver(Context context, Uri uri, ContentObserver observer) {
            context.getContentResolver().registerContentObserver(uri, false, observer);
        }

        public void unregisterObserver(Context context, ContentObserver observer) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private static final class FontRequestMetadataLoader implements EmojiCompat.MetadataRepoLoader {
        private final Context mContext;
        private final FontRequest mRequest;
        private final FontProviderHelper mHelper;
        RetryPolicy mRetryPolicy;

        FontRequestMetadataLoader(Context context, FontRequest request, FontProviderHelper helper) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mRequest = request;
            mHelper = helper;
        }

        @Override
        public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
            // Each try starts a new daemon thread, whereas the library runs its tries on one
            // background handler thread.
            Thread t = new Thread(() -> loadNow(callback), "emojiCompat");
            t.setDaemon(true);
            t.start();
        }

        private void loadNow(EmojiCompat.MetadataRepoLoaderCallback callback) {
            try {
                FontsContractCompat.FontFamilyResult result = mHelper.fetchFonts(mContext, mRequest);
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                if (fonts == null || fonts.length == 0) {
                    throw new RuntimeException("fetchFonts failed (empty result)");
                }
                FontsContractCompat.FontInfo font = fonts[0];
                if (font.getResultCode() != FontsContractCompat.Columns.RESULT_CODE_OK) {
                    // Any result code other than OK is retried here, and registerObserver is never
                    // called. The library retries only while the provider reports the font as
                    // unavailable, and it also watches the font's URI for a change.
                    if (retry(callback)) {
                        return;
                    }
                    throw new RuntimeException("fetchFonts result is not OK. (" + font.getResultCode() + ")");
                }
                Typeface typeface = mHelper.buildTypeface(mContext, font);
                if (typeface == null) {
                    throw new RuntimeException("Failed to create Typeface.");
                }
                callback.onLoaded(typeface);
            } catch (Throwable t) {
                callback.onFailed(t);
            }
        }

        private boolean retry(EmojiCompat.MetadataRepoLoaderCallback callback) {
            long delay = mRetryPolicy == null ? -1 : mRetryPolicy.getRetryDelay();
            if (delay < 0) {
                return false;
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> load(callback), delay);
            return true;
        }
    }
}
