/*
 * Lists the supported digest algorithms with their output sizes and declares the update and read
 * calls that a hashing sink offers. Each HashAlgorithm builds a fresh MessageDigest. Standard
 * names are looked up through the JCA provider, while the Skein and CRC32 constants build their
 * own implementations.
 */
package std;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import std.hash.CRC32;
import std.hash.MessageDigestSkein;
import std.hash.MessageDigestSkein512;

public interface HashCalculator
{
	public enum HashAlgorithm
	{
		/**
		 * Sizes are in bytes, computed from bit lengths, so 160 / 8 = 20.
		 */
		SHA1("SHA-1", 160 / Byte.SIZE),
		SHA256("SHA-256", 256 / Byte.SIZE),
		MD5("MD5", 128 / Byte.SIZE),
		SKEIN256_256("Skein-256-256", 256 / Byte.SIZE)
		{
			// The Skein and CRC32 constants override getInstance to build their digest classes
			// directly instead of looking them up by name.
			@Override public MessageDigest getInstance()
			{
				return new MessageDigestSkein();
			}
		},
		SKEIN512_512("Skein-512-512", 512 / Byte.SIZE)
		{
			@Override public MessageDigest getInstance()
			{
				return new MessageDigestSkein512();
			}
		},
		CRC32("CRC32", 32 / Byte.SIZE)
		{
			@Override public MessageDigest getInstance()
			{
				return new CRC32();
			}
		};

		private final String mName;
		private final int mBytes;

		private HashAlgorithm(String name, int bytes)
		{
			mName = name;
			mBytes = bytes;
		}

		public MessageDigest getInstance()
		{
			try
			{
				// A missing provider algorithm is rethrown as a Panic, so callers do not handle a
				// checked exception.
				return MessageDigest.getInstance(getAlgorithmName());
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new Panic(e);
			}
		}

		public String getAlgorithmName()
		{
			return mName;
		}

		public int getSize()
		{
			return mBytes;
		}
	}

	void update(String str);

	void update(long value);

	void update(int value);

	void update(byte[] bytes);

	void update(byte[] bytes, int offset, int length);

	void update(Hashable value);

	String getHash();

	byte[] getHashBytes();
}
