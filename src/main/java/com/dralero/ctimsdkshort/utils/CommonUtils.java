/*
 * Fixes the app's media folders under external storage and converts files to and from Base64 text
 * for image and voice messages. On failure, both reading and writing print the error and return
 * null; streams are closed quietly in finally.
 */
package com.dralero.ctimsdkshort.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地目录与图片、语音的base64编解码
 */
public class CommonUtils {

	/**
	 * Resolved once when the class loads, so all five folders follow the external storage location
	 * at that moment.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "ctim" + File.separator;
	public static final String IMG_PATH = ROOT + "img" + File.separator;
	public static final String HQIMG_PATH = ROOT + "hqimg" + File.separator;
	public static final String VOICE_PATH = ROOT + "voice" + File.separator;
	public static final String FILE_PATH = ROOT + "file" + File.separator;
	public static final String AVATAR_PATH = ROOT + "avatar" + File.separator;

	static {
		// The mkdirs result is not checked; an existing folder and a failure both just return
		// false.
		for (String dir : new String[]{IMG_PATH, HQIMG_PATH, VOICE_PATH, FILE_PATH, AVATAR_PATH}) {
			new File(dir).mkdirs();
		}
	}

	/** 把base64图片数据写入path，返回path，失败返回null */
	public static String GenerateImage(String imgStr, String path) {
		return writeBase64(imgStr, path);
	}

	/** 把base64语音数据写入path，返回path，失败返回null */
	public static String GenerateVoic(String voiceStr, String path) {
		return writeBase64(voiceStr, path);
	}

	/** 文件内容的base64，读取失败返回null */
	public static String getImageStr(String filePath) {
		InputStream in = null;
		try {
			File file = new File(filePath);
			byte[] data = new byte[(int) file.length()];
			in = new FileInputStream(file);
			// read may return fewer bytes than requested, so the loop runs until the buffer is
			// full or the stream ends. off then holds the number of bytes actually read.
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			// Only the off bytes read are encoded, and NO_WRAP keeps the text on one line.
			return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** 图片消息内容：&lt;picture_YY&gt;base64+suffix&lt;picture_YY&gt;，suffix为"@key" */
	public static String getImageBase64(String filePath, String suffix) {
		return "<picture_YY>" + getImageStr(filePath) + suffix + "<picture_YY>";
	}

	private static String writeBase64(String data, String path) {
		if (data == null || path == null) {
			return null;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			// A path with no parent makes getParentFile null. That exception, like invalid Base64
			// in the decode below, is caught and leads to null.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(Base64.decode(data, Base64.DEFAULT));
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * Close errors are printed and swallowed, so they never replace the method's result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
