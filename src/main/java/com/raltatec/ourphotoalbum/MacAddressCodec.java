package com.raltatec.ourphotoalbum;

import org.codec.binary.BinaryCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class MacAddressCodec {
	/**
	 * "aa:bb:cc:dd:ee:ff" is 17 characters and 6 bytes.
	 */
	public static int macStringLength = 17;
	public static int macByteLength = 6;

	/**
	 * Encodes a list of mac addresses to a string.
	 * 
	 * @param macAddresses the list of mac addresses
	 * 
	 * @return the encoded string
	 */
	public static String encode(final List<String> macAddresses) {

		// Sized for every input. Addresses that fail to parse are skipped and the array is trimmed
		// afterwards.
		int arrayLen = macAddresses.size() * macByteLength;
		byte[] allBytes = new byte[arrayLen];
		int index = 0;
		for (int i = 0; i < macAddresses.size(); i++) {
			byte[] mac = parseMac(macAddresses.get(i));
			if (mac != null) {
				System.arraycopy(mac, 0, allBytes, index, mac.length);
				index += mac.length;
			}
		}
		// Example: 3 inputs with one rejected fill 12 of 18 bytes, so the array is cut to 12.
		if (index != allBytes.length) {
			allBytes = Arrays.copyOf(allBytes, index);
		}
		return BinaryCodec.encode(allBytes);
	}

	private static String formatMac(final byte[] mac) {

		if (mac == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (byte b : mac) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			// %02x on a byte gives two lowercase digits even for negative values, e.g. (byte) -1
			// becomes "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Decodes the string of mac addresses.
	 * 
	 * @param encodedMacAddresses  the encoded string
	 * 
	 * @return  the list of mac addresses (decoded)
	 */
	public static List<String> decode(final String encodedMacAddresses) {
		List<String> macs = new ArrayList<String>();
		try {
			byte[] encodedBytes = BinaryCodec.decode(encodedMacAddresses);
			int index = 0;
			while (index < encodedBytes.length) {
				// A trailing group shorter than 6 bytes is zero-padded by copyOfRange and still
				// added.
				byte[] macBytes = Arrays.copyOfRange(encodedBytes, index,
						index + macByteLength);
				index += macByteLength;
				String mac = formatMac(macBytes);
				if (mac != null) {
					macs.add(mac);
				}
			}
		} catch (Throwable t) {
			// an error occurred
			macs = Collections.emptyList();
		}
		return macs;
	}

	/**
	 * Checks whether this encoded mac address list encoded string contains
	 * the given mac address.
	 * 
	 * @param encodedMacAddresses  the encoded string
	 * @param macAddress           the mac address to find
	 * 
	 * @return {@code true} if the macAddress is found in the encoded list
	 * {@code false} otherwise
	 */
	public static boolean containsMac(final String encodedMacAddresses,
			final String macAddress) {

		byte[] mac = parseMac(macAddress);
		if (mac != null) {
			String encoded = BinaryCodec.encode(mac);
			// This is a plain substring test on the encoded text. A null encoded string throws
			// here.
			return encodedMacAddresses.contains(encoded);
		}
		return false;
	}

	private static byte[] parseMac(final String s) {
		if (s == null) {
			return null;
		}

		// Only the length is checked. The colons are then stripped by replace.
		if (s.length() != macStringLength) {
			return null;
		}
		String hex = s.replace(":", "");
		byte[] data = new byte[macByteLength];
		// Stops after 12 hex digits, which fill the 6 bytes.
		for (int i = 0; i < hex.length() && i < data.length * 2; i += 2) {
			// The high digit is shifted by a nibble, e.g. "1f" gives (1 << 4) + 15 = 31.
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character
					.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}
}
