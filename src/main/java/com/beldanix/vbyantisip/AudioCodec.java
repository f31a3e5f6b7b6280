/*
 * Holds one mutable static on/off switch per audio codec name; as initialised, only OPUS, PCMA,
 * PCMU and G722 are enabled.
 */
package com.beldanix.vbyantisip;

public final class AudioCodec {
	public static boolean OPUS = true;

	public static boolean ILBC = false;
	public static boolean PCMA = true;
	public static boolean PCMU = true;
	public static boolean G722 = true;
	public static boolean G729 = false;
	public static boolean SPEEX8 = false;
	public static boolean SPEEX16 = false;
	public static boolean GSM = false;
	public static boolean ISAC16 = false;
	public static boolean SILKWB = false;
	public static boolean SILKNB = false;

}
