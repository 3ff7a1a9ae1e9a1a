/*
 * Encodes a string as a 400 by 400 pixel QR code with ZXing and copies the bit matrix into an ARGB
 * bitmap as black and white pixels. When a logo is given, it is drawn scaled into the centre
 * square.
 */
package com.example.xicheba.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateBarCode {
	private static final String TAG = "CreateBarCode";
	private static final int QR_SIZE = 400; // 二维码边长(像素)

	/**
	 * 内容 content 的二维码, 中间放 logo (logo 为 null 则不放); 失败返回 null
	 */
	public static Bitmap createQRImage(String content, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 高容错, 中间被 logo 盖住的部分仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A margin of 1 keeps the quiet zone around the symbol narrow, leaving more of the 400
			// pixels for modules.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// The pixel array is row-major, so module (x, y) goes to index y * 400 + x.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
			if (logo != null) {
				// logo 占二维码边长的 1/5
				int half = QR_SIZE / 10;
				int center = QR_SIZE / 2;
				new Canvas(bitmap).drawBitmap(logo, null,
						new Rect(center - half, center - half, center + half, center + half), null);
			}
			return bitmap;
		} catch (WriterException e) {
			Log.d(TAG, e.toString());
			return null;
		}
	}
}
