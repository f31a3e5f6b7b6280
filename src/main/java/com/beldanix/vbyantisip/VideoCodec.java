/*
 * Mutable static video switches; as initialised, H264, OPENH264, TMMBR and RTCP_MUX are on, and
 * H264_PKT_MODE is 0.
 */
package com.beldanix.vbyantisip;

public class VideoCodec {

	public static boolean H263 = false;
	public static boolean VP8 = false;
	public static boolean H264 = true;
	public static boolean OPENH264 = true;
	public static boolean MP4V = false;
	public static boolean SRTP = false;
	public static boolean TMMBR = true;
	public static boolean RTCP_MUX = true;
	public static int H264_PKT_MODE = 0;
}
