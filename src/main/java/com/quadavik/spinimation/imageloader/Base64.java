/*
 * One call over the JDK's basic encoder: no line breaks, padded output.
 */
package com.quadavik.spinimation.imageloader;

public class Base64 {

	/** Standard Base64 text of the bytes. */
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
