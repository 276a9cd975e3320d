package com.renrivia.guguche.utils;

import android.os.Environment;

public class FileUtil {

	private final static int EOF = -1;
	/**
	 * ALBUM_PATH ends with a slash but appFolder does not, although both name the same guguche
	 * folder.
	 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/guguche/";
	private static final int DEFAULT_BUFFER_SIZE = 0x1000;

	private static String sdPath = Environment.getExternalStorageDirectory().toString();
	public static String appFolder = sdPath + "/guguche";
	public static String imageFolder = appFolder + "/image/";

}
