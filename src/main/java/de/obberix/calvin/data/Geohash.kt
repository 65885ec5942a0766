package de.obberix.calvin.data

/**
 * A 64 bit geohash.
 *
 * The lower bits hold the interleaved latitude and longitude bits, the next
 * bit above them marks the number of bits in use and bit 62 is always set.
 */
class Geohash(val value: Long) {
	@Suppress("MagicNumber")
	constructor(lat: Double, lon: Double, precision: Int = 12) : this(encode(lat, lon, precision))

	data class Decoded(
		val lat: Double,
		val lon: Double,
		val latError: Double,
		val lonError: Double
	)

	companion object {

		private val BASE32: CharArray = charArrayOf(
			'0', '1', '2', '3',
			'4', '5', '6', '7',
			'8', '9', 'b', 'c',
			'd', 'e', 'f', 'g',
			'h', 'j', 'k', 'm',
			'n', 'p', 'q', 'r',
			's', 't', 'u', 'v',
			'w', 'x', 'y', 'z'
		)

		@Suppress("MagicNumber")
		private fun encode(lat: Double, lon: Double, precision: Int): Long {
			// Twelve base32 characters use 60 bits, the most that fit below the marker at bit 62.
			if (precision > 12) {
				throw IllegalArgumentException("Precession should be lower or equals 12")
			} else if (precision < 1) {
				throw IllegalArgumentException("Precession should be greater or equals 1")
			}
			// Latitude is scaled to 31 bits and widened into the odd bit positions; longitude
			// takes the even ones.
			var g = widen((0x7fffffffL and ((1L shl 31).toDouble() * (lat + 90.0) / 180.0).toLong())) shr 1
			g = g or widen((0x7fffffffL and ((1L shl 31).toDouble() * (lon + 180.0) / 360.0).toLong()))
			// Drops the low bits so only precision * 5 bits remain; precision 12 shifts by 1.
			g = g shr (61 - precision * 5)
			// Sets the count marker just above the used bits plus the fixed bit 62, as
			// precisionTag does.
			g = g or ((1L shl (precision * 5)) or (1L shl 62))
			return g
		}

		@Suppress("MagicNumber")
		private fun decode(hash: Long): Decoded {
			val precession = precessionInBits(hash)
			// Moves the used bits back to the top of the 61-bit field before de-interleaving.
			var h = hash shl (61 - precession)
			val lat = (unwiden(h shr 1) and 0x3fffffff).toDouble() / (1 shl 30) * 180.0 - 90.0
			val lon = (unwiden(h).and(0x7fffffff)).toDouble() / (1L shl 31) * 360 - 180
			// half the cell size, halved once per pair of precision bits
			var error = if (precession and 0x20 != 0) 0.25 else 1.0
			if (precession and 0x10 != 0) {
				error *= 0.5
			}
			// Squaring after each halving builds the power of two for the precision bit by bit.
			error *= error
			if (precession and 0x08 != 0) {
				error *= 0.5
			}
			error *= error
			if (precession and 0x04 != 0) {
				error *= 0.5
			}
			error *= error
			if (precession and 0x02 != 0) {
				error *= 0.5
			}
			val lat_error = error * 90.0
			val lon_error = error * (if (precession and 0x01 != 0) 90 else 180)

			// Adding the error moves the corner coordinate to the cell centre.
			return Decoded(lat + lat_error, lon + lon_error, lat_error, lon_error)
		}

		@Suppress("MagicNumber")
		private fun precessionInBits(hash: Long): Int {
			// Removing bit 62 leaves the count marker as the highest set bit.
			val h = hash and 0x3fffffffffffffffL // clear marker and sign bits

			// test bits from high to low
			var precession = 0b00000000
			// Binary search over the marker position, from 32 down to 1.
			var testBit = 0b00100000
			while (testBit != 0) {
				val candidatePrecession = precession or testBit
				// Keeps the candidate when h has a set bit at or above that position.
				if (((-1L shl (candidatePrecession)).inv() and h) != h) {
					precession = candidatePrecession
				}
				testBit = testBit ushr 1
			}
			return precession
		}

		@Suppress("MagicNumber")
		private fun precisionTag(bits: Int): Long = (1L shl bits) or (1L shl 62)

		@Suppress("MagicNumber")
		private fun unwiden(n0: Long): Long {
			// Keeps the even bits and packs them into the low 32 bits, undoing widen.
			var n = n0 and 0x5555555555555555
			n = (n xor (n.ushr(1))) and 0x3333333333333333
			n = (n xor (n.ushr(2))) and 0x0f0f0f0f0f0f0f0f
			n = (n xor (n.ushr(4))) and 0x00ff00ff00ff00ff
			n = (n xor (n.ushr(8))) and 0x0000ffff0000ffff
			n = (n xor (n.ushr(16))) and 0x00000000ffffffff
			return n
		}

		@Suppress("MagicNumber")
		private fun widen(n0: Long): Long {
			var n = n0
			// Spreads the low 32 bits so each lands in an even position with a zero between.
			n = (n or (n shl 16)) and 0x0000ffff0000ffff
			n = (n or (n shl 8)) and 0x00ff00ff00ff00ff
			n = (n or (n shl 4)) and 0x0f0f0f0f0f0f0f0f
			n = (n or (n shl 2)) and 0x3333333333333333
			n = (n or (n shl 1)) and 0x5555555555555555
			return n
		}
	}

	/** Precession In Bits*/
	private fun precessionBits(): Int = precessionInBits(value)

	/**
	 * describes the shift between a geohash and its neighbour
	 * @param x index east west
	 * @param y index north south
	 */
	private fun shift(x: Long, y: Long): Geohash {
		var dx = x
		var dy = y
		val precession = precessionBits()
		// With an even bit count the axis roles swap, so dx and dy are exchanged.
		if (precession and 0x01 == 0) {
			dx = y
			dy = x
		}
		// Adds the offsets per axis, reinterleaves, and masks to the used bits so overflow wraps
		// inside the cell grid.
		val gx = ((widen(unwiden(value.shr(1)) + dy) shl 1) or widen(unwiden(value) + dx)).and((-1L shl precession).inv())
		return Geohash(gx or precisionTag(precession))
	}

	/** Returns the adjacent geohash to the north
	 * @return adjacent geohash
	 */
	val north: Geohash get() = shift(0, 1)

	/** Returns the adjacent geohash to the northeast
	 * @return adjacent geohash
	 */
	val northeast: Geohash get() = shift(1, 1)

	/** Returns the adjacent geohash to the east
	 * @return adjacent geohash
	 */
	val east: Geohash get() = shift(1, 0)

	/** Returns the adjacent geohash to the southeast
	 * @return adjacent geohash
	 */
	val southeast: Geohash get() = shift(1, -1)

	/** Returns the adjacent geohash to the south
	 * @return adjacent geohash
	 */
	val south: Geohash get() = shift(0, -1)

	/** Returns the adjacent geohash to the southwest
	 * @return Adjacent geohash
	 */
	val southwest: Geohash get() = shift(-1, -1)

	/** Returns the adjacent geohash to the west
	 * @return adjacent Geohash
	 */
	val west: Geohash get() = shift(-1, 0)

	/** Returns the adjacent geohash to the northwest
	 * @return adjacent Geohash
	 */
	val northwest: Geohash get() = shift(-1, 1)

	/**
	 * Returns the center of this geohash
	 * @return latitude and longitude
	 */
	fun toLatLon(): Pair<Double, Double> {
		val decoded = decode(value)
		return Pair(decoded.component1(), decoded.component2())
	}

	fun neighbourhood(includeSelf: Boolean = true): List<Geohash> =
		listOf(north, northeast, east, southeast, south, southwest, west, northwest)
			.plus(if (includeSelf) {
				listOf(this)
			} else emptyList())

	/**
	 * Two geohashes are equal when their encoded values, including the precision tag, are equal.
	 **/
	override fun equals(other: Any?): Boolean {
		if (this === other) return true

		// Subclasses are never equal to a plain Geohash.
		if (other?.javaClass != javaClass) return false

		other as Geohash

		if (value != other.value) return false

		return true
	}

	override fun hashCode(): Int {
		return value.hashCode()
	}

	override fun toString(): String {
		return "Geohash(value=$value)"
	}
}
