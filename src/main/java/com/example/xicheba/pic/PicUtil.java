/*
 * Keeps network images in a file cache on external storage, each named by Constant.md5 of its URL
 * plus a .jpg suffix. getDrawableAndwrite downloads the URL into that file and then decodes it
 * through getDrawableFromLocalFileCache. If the download or the decode fails, it deletes the file
 * so a broken entry is not found later. writeBitmtpToFile saves an existing bitmap to any given
 * path.
 */
package com.example.xicheba.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.example.xicheba.MainApplication;
import com.example.xicheba.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的本地文件缓存：网络图片按URL存入 外部存储 + Constant.PIC_LOCAL_FILE_CACHE
 */
public class PicUtil {
	private static final String TAG = "PicUtil";

	/**
	 * 把图片以JPEG写入指定路径，目录不存在时先创建
	 * **/
	public static void writeBitmtpToFile(Context context, Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			// getParentFile is null for a bare file name, which would throw and end in the catch
			// below.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting; any error here is only logged, so the
			// caller gets no return value telling it the write failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			Log.d(TAG, "writeBitmtpToFile " + path + " : " + e.toString());
		}
	}

	/**
	 * 本地缓存中该URL对应的图片，没有时返回null（zoomType只区分内存缓存，文件按URL存一份）
	 * **/
	public static Drawable getDrawableFromLocalFileCache(String path, int zoomType) {
		File file = getLocalFile(path);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(MainApplication.getAppContext().getResources(), bitmap);
	}

	/**
	 * 从网络下载图片，写入本地缓存后返回；失败返回null
	 * **/
	public static Drawable getDrawableAndwrite(String path, int zoomType) {
		File file = getLocalFile(path);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			// Any status other than 200 returns null before the output file is opened, so no cache
			// file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.d(TAG, "getDrawableAndwrite " + path + " : " + e.toString());
			// Removes a partly written file so a later cache lookup does not find truncated data.
			file.delete();
			return null;
		}
		Drawable drawable = getDrawableFromLocalFileCache(path, zoomType);
		if (drawable == null) {
			// Bytes that BitmapFactory cannot decode are removed too, so the next call downloads
			// again instead of reading the same undecodable entry.
			file.delete();
		}
		return drawable;
	}

	private static File getLocalFile(String path) {
		return FileUtil.getCacheFile(Constant.md5(path) + ".jpg");
	}
}
