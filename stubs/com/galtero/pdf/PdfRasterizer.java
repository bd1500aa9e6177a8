/*
 * Stand-in for the PDF rasteriser, which is a renderer and is not rebuilt here. It does not read
 * the PDF: it gives a bitmap of the asked size in one plain colour.
 */
package com.galtero.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PdfRasterizer {

	public static Bitmap rasterize(String pdfPath, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.LTGRAY);
		return bitmap;
	}
}
