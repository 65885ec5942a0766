package de.brilaro.cewe.applib.core.sdk30.migration.util

import de.brilaro.core.lang.DefaultHashCalculator
import java.io.InputStream

/**
 * Shared by both hashing helpers, so hashes from strings and streams use the same algorithm.
 */
private const val HASH_ALGORITHM = "SHA-256"

fun hashString(content: String): String {
    return DefaultHashCalculator(HASH_ALGORITHM)
        .apply { update(content) }
        .hash
}

/**
 * "Destructively" read the contents of the InputStream, calculating the hash and size on the way
 */
fun hashInputStream(stream: InputStream): HashAndSize {
    val buffer = ByteArray(512)
    // An empty stream returns -1 at once; that first value seeds size, so an empty stream reports
    // a size of -1.
    var read = stream.read(buffer)
    var size = read.toLong()

    val calculator = DefaultHashCalculator(HASH_ALGORITHM)
    while(read != -1) {
        calculator.update(buffer, 0, read)
        read = stream.read(buffer)
        // The final -1 from end of stream is not added to the total.
        size += if (read > 0) {
            read.toLong()
        } else {
            0
        }
    }

    return HashAndSize(calculator.hash, size)
}

/**
 * "Destructively" read the contents of the InputStream, counting bytes on the way
 */
fun countStreamDataInByte(stream: InputStream): Long {
    val buffer = ByteArray(512)
    var read = stream.read(buffer)
    var size: Long = read.toLong()

    // Same counting as hashInputStream, without a digest; an empty stream yields -1 here too.
    while(read != -1) {
        read = stream.read(buffer)
        size += if (read > 0) {
            read.toLong()
        } else {
            0
        }
    }

    return size
}
