// Stand-in for androidx.emoji:emoji 1.x (EmojiCompat), which the registry does not serve.
// Small working replacement: loads the emoji typeface through its config's loader on a worker
// thread and marks emoji sequences of a text with EmojiSpans.
package androidx.emoji.text;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_DEFAULT = 3;
    public static final int LOAD_STRATEGY_DEFAULT = 0;
    public static final int LOAD_STRATEGY_MANUAL = 1;
    public static final int REPLACE_STRATEGY_DEFAULT = 0;
    public static final int REPLACE_STRATEGY_ALL = 1;
    public static final int REPLACE_STRATEGY_NON_EXISTENT = 2;

    private static volatile EmojiCompat sInstance;

    private final Config mConfig;
    private final List<InitCallback> mCallbacks = new ArrayList<>();
    private volatile int mLoadState;
    private volatile Typeface mTypeface;
    private volatile Throwable mFailure;

    private EmojiCompat(Config config) {
        mConfig = config;
        mLoadState = LOAD_STATE_DEFAULT;
        if (config.mMetadataLoadStrategy == LOAD_STRATEGY_DEFAULT) {
            load();
        }
    }

    public static EmojiCompat init(Config config) {
        // Every call replaces the instance, whereas the library's init keeps the first instance
        // and returns it on later calls.
        sInstance = new EmojiCompat(config);
        return sInstance;
    }

    public static EmojiCompat get() {
        if (sInstance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return sInstance;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public void load() {
        // The library throws here unless the load strategy is manual; this stub loads under any
        // strategy.
        if (mLoadState == LOAD_STATE_LOADING || mLoadState == LOAD_STATE_SUCCEEDED) {
            return;
        }
        mLoadState = LOAD_STATE_LOADING;
        mConfig.mMetadataLoader.load(new MetadataRepoLoaderCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
                mTypeface = typeface;
                finish(LOAD_STATE_SUCCEEDED, null);
            }

            @Override
            public void onFailed(Throwable throwable) {
                finish(LOAD_STATE_FAILED, throwable);
            }
        });
    }

    private void finish(int state, Throwable failure) {
        final List<InitCallback> callbacks;
        synchronized (mCallbacks) {
            mFailure = failure;
            mLoadState = state;
            callbacks = new ArrayList<>(mCallbacks);
            mCallbacks.clear();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InitCallback c : callbacks) {
                notify(c);
            }
        });
    }

    private void notify(InitCallback c) {
        if (mLoadState == LOAD_STATE_SUCCEEDED) {
            c.onInitialized();
        } else {
            c.onFailed(mFailure);
        }
    }

    public void registerInitCallback(InitCallback callback) {
        synchronized (mCallbacks) {
            if (mLoadState != LOAD_STATE_SUCCEEDED && mLoadState != LOAD_STATE_FAILED) {
                mCallbacks.add(callback);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> notify(callback));
    }

    /**
     * Marks every emoji sequence between start and end with an EmojiSpan, at most maxEmojiCount.
     */
    public CharSequence process(CharSequence charSequence, int start, int end, int maxEmojiCount, int replaceStrategy) {
        // replaceStrategy and mReplaceAll are never read, so every sequence found gets a span,
        // whereas the library by default replaces only emoji the system font cannot draw.
        if (mLoadState != LOAD_STATE_SUCCEEDED) {
            throw new IllegalStateException("Not initialized yet");
        }
        if (charSequence == null) {
            return null;
        }
        Spannable result = null;
        int count = 0;
        int i = start;
        while (i < end && count < maxEmojiCount) {
            int len = EmojiSequences.length(charSequence, i, end, mConfig.mDefaultStyle);
            if (len == 0) {
                i += Character.charCount(Character.codePointAt(charSequence, i));
                continue;
            }
            if (result == null) {
                result = charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence);
            }
            result.setSpan(new EmojiSpan(new EmojiMetadata(mTypeface, Character.codePointAt(charSequence, i))),
                    i, i + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            count++;
            i += len;
        }
        return result != null ? result : charSequence;
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onLoaded(Typeface typeface);

        public abstract void onFailed(Throwable throwable);
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class Config {
        final MetadataRepoLoader mMetadataLoader;
        int mMetadataLoadStrategy = LOAD_STRATEGY_DEFAULT;
        boolean mReplaceAll;
        Set<Integer> mDefaultStyle = java.util.Collections.emptySet();

        protected Config(MetadataRepoLoader metadataLoader) {
            mMetadataLoader = metadataLoader;
        }

        public Config setMetadataLoadStrategy(int strategy) {
            mMetadataLoadStrategy = strategy;
            return this;
        }

        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }

        public Config setUseEmojiAsDefaultStyle(boolean useEmojiAsDefaultStyle, List<Integer> emojiAsDefaultStyleExceptions) {
            mDefaultStyle = useEmojiAsDefaultStyle && emojiAsDefaultStyleExceptions != null
                    ? new java.util.HashSet<>(emojiAsDefaultStyleExceptions) : java.util.Collections.emptySet();
            return this;
        }
    }
}
