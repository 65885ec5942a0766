// Part of the stand-in for androidx.recyclerview:recyclerview-selection 1.x: how selected keys are kept.
package androidx.recyclerview.selection;

public class StorageStrategy<K> {
    private final Class<K> mType;

    private StorageStrategy(Class<K> type) {
        mType = type;
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>(String.class);
    }
}
