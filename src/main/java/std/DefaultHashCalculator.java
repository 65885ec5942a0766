/*
 * Feeds strings, numbers, byte ranges and Hashable objects into one MessageDigest chosen by
 * HashAlgorithm. Results are read as bytes or as lowercase hex. Each read calls digest(), which
 * also resets the digest, so reading both forms in a row gives the second one the hash of empty
 * input.
 */
package std;

import java.security.MessageDigest;

final class DefaultHashCalculator implements HashCalculator
{
	private static final byte[] _true = new byte[] { 1 };
	private static final byte[] _false = new byte[] { 0 };
	private final MessageDigest digest;

	public DefaultHashCalculator(HashAlgorithm algorithm)
	{
		this.digest = algorithm.getInstance();
	}

	@Override public void update(String str)
	{
		// Null strings and null arrays are skipped, so they add nothing to the hash.
		if (str == null)
		{
			return;
		}
		digest.update(Strings.asBytesUTFCustom(str));
	}

	@Override public void update(long value)
	{
		digest.update(Lang.getBytes(value));
	}

	@Override public void update(int value)
	{
		digest.update(Lang.getBytes(value));
	}

	public void reset()
	{
		digest.reset();
	}

	@Override public void update(byte[] bytes)
	{
		if (bytes != null)
		{
			digest.update(bytes);
		}
	}

	@Override public void update(byte[] bytes, int offset, int length)
	{
		if (bytes != null)
		{
			digest.update(bytes, offset, length);
		}
	}

	@Override public String getHash()
	{
		byte[] arr = digest.digest();
		StringBuilder sb = new StringBuilder();
		String str;
		for (int i = 0; i < arr.length; i++)
		{
			str = Integer.toHexString(arr[i] & 0xFF);
			// Single-digit hex values are padded, so the byte 0x0A becomes "0a" and each byte
			// gives two characters.
			if (str.length() == 1)
			{
				sb.append('0');
			}
			sb.append(str);
		}
		return sb.toString();
	}

	@Override public byte[] getHashBytes()
	{
		return digest.digest();
	}

	@Override public void update(Hashable value)
	{
		if (value != null)
		{
			// The object writes its own fields back through this calculator's update methods.
			value.hash(this);
		}
	}
}
