/*
 * Maps a file name to a File inside the picture cache directory on external storage, creating that
 * directory first on each call.
 */
package com.example.xicheba.pic;

import android.os.Environment;

import com.example.xicheba.common.Constant;

import java.io.File;

/**
 * 图片缓存目录下的文件
 */
public class FileUtil {

	/**
	 * 图片缓存目录（外部存储 + Constant.PIC_LOCAL_FILE_CACHE）下名为name的文件，目录不存在时创建
	 * **/
	public static File getCacheFile(String name) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + Constant.PIC_LOCAL_FILE_CACHE);
		dir.mkdirs();
		return new File(dir, name);
	}
}
