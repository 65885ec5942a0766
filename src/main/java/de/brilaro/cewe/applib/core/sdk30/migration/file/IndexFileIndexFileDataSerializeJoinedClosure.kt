/*
 * Turns one index map entry into the text key::value, using the key's serialize() output. The
 * value is inserted unchanged.
 */
package de.brilaro.cewe.applib.core.sdk30.migration.file

internal object IndexFileIndexFileDataSerializeJoinedClosure : (kotlin.collections.Map.Entry<IndexFile.IndexFileData.IndexFileKey, String>) -> CharSequence {
    override fun invoke(entry: kotlin.collections.Map.Entry<IndexFile.IndexFileData.IndexFileKey, String>):
            CharSequence {
        return "${entry.key.serialize()}::${entry.value}"
    }
}
