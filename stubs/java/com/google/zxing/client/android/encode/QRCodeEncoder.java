package com.google.zxing.client.android.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the QR encoder of zxing's Android app, which is not a served library: it takes the
 * text in the intent's ENCODE_DATA extra and lets zxing core (com.google.zxing:core) encode it as
 * a square QR code of the given size in pixels, black on white.
 */
public final class QRCodeEncoder {

	private final String contents;
	private final int dimension;

	/**
	 * Unlike zxing's encoder, this ignores the activity and the intent's type and format extras,
	 * always making a QR code.
	 */
	public QRCodeEncoder(Activity activity, Intent intent, int dimension) {
		this.contents = intent.getStringExtra("ENCODE_DATA");
		this.dimension = dimension;
	}

	/**
	 * Throws IllegalArgumentException for missing or empty contents, WriterException when zxing
	 * cannot encode them.
	 */
	public Bitmap encodeAsBitmap() throws WriterException {
		// zxing's own encoder returns null here instead of throwing.
		if (contents == null || contents.length() == 0) {
			throw new IllegalArgumentException("No contents to encode");
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
