/*
 * Stand-in for the outside BLEUtil library, written from its one caller (BleHelper.startSend).
 * It builds the radio frame that goes out as the advertisement's manufacturer data.
 */
package com.example.nirjon.bledemo4_advertising.util;

public class BLEUtil {

	private static final byte[] PREAMBLE = { (byte) 0x71, (byte) 0x0f, (byte) 0x55 };

	/**
	 * Fills out with the 3-byte preamble, the address, the payload and a CRC-16 (CCITT, initial
	 * value 0xffff) over address and payload, high byte first: addressLength + payloadLength + 5
	 * bytes.
	 */
	public static void get_rf_payload(byte[] address, int addressLength, byte[] payload, int payloadLength,
			byte[] out) {
		System.arraycopy(PREAMBLE, 0, out, 0, PREAMBLE.length);
		System.arraycopy(address, 0, out, PREAMBLE.length, addressLength);
		System.arraycopy(payload, 0, out, PREAMBLE.length + addressLength, payloadLength);
		int crc = 0xffff;
		int end = PREAMBLE.length + addressLength + payloadLength;
		for (int i = PREAMBLE.length; i < end; i++) {
			crc ^= (out[i] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		out[end] = (byte) (crc >> 8);
		out[end + 1] = (byte) crc;
	}
}
