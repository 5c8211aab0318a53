/*
 * Returns a new array: each byte is XORed with a fixed key, then the array is rotated right twice
 * by fixed offsets.
 */
package com.belnevel.mediaapp;

public class Eggs
{
	public static byte[] decryptEgg(byte[] source)
	{
		byte[] encoded = new byte[source.length];

		int encode_key = 0xf9;
		for (int i = 0; i < source.length; ++i)
		{
			encoded[i] = (byte) (source[i] ^ encode_key);
		}

		int ofs = 481;
		if (encoded.length > ofs)
		{
			byte[] temp = new byte[encoded.length];
			// Each rotation is skipped when the array is not longer than the offset; for a
			// 500-byte array, the last 481 bytes move to the front.
			System.arraycopy(encoded, encoded.length - ofs, temp, 0, ofs);
			System.arraycopy(encoded, 0, temp, ofs, encoded.length - ofs);
			encoded = temp;
		}

		ofs = 184;
		if (encoded.length > ofs)
		{
			byte[] temp = new byte[encoded.length];
			System.arraycopy(encoded, encoded.length - ofs, temp, 0, ofs);
			System.arraycopy(encoded, 0, temp, ofs, encoded.length - ofs);
			encoded = temp;
		}

		return encoded;
	}
}
