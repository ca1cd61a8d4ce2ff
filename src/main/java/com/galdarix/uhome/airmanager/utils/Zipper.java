/*
 * Decompresses a whole gzip byte array into memory, copying it in 4 KB chunks until the end of the
 * stream.
 */
package com.galdarix.uhome.airmanager.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the gzip-compressed IR code files the server sends (GetIRCodeFile).
 */
public class Zipper {

	public static byte[] unZip(byte[] data) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closing in finally releases the inflater even when a corrupt stream throws during a
			// read.
			in.close();
		}
		return out.toByteArray();
	}
}
