/*
 * Static bitmap helpers: fitting sizes to the screen and building cache key prefixes, scaling,
 * decoding from files or assets, making thumbnails, and composing a card image on a mutable copy
 * of a background. getCardBitmap first centres the status and expiry text on their optional icons,
 * then stacks the title and number down from the top-left margin, and places the shop name and
 * discount on a shared bottom line.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;

/**
 * 图片工具类:缓存用的尺寸、缩放、读取本地和Assets图片、合成卡券图片
 */
public class BitmapUtil {

	/**
	 * 头像小图的宽度
	 */
	public static int IMG_WIDTH_SMALL = 120;

	/**
	 * 头像小图的高度
	 */
	public static int IMG_HEIGHT_SMALL = 120;

	/**
	 * 按屏幕计算图片的尺寸:宽度超过屏幕宽度时按比例缩小到屏幕宽度,0表示原图尺寸
	 * @return {宽, 高}
	 */
	public static int[] measureBitmap(int width, int height) {
		// Uses system display metrics, so no Context is needed.
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		if (screenWidth > 0 && width > screenWidth) {
			// Height is scaled first, while width still holds the old value, e.g. 2160x1200 on a
			// 1080 px screen becomes 1080x600; integer division truncates any fraction.
			height = height * screenWidth / width;
			width = screenWidth;
		}
		return new int[] { width, height };
	}

	/**
	 * 图片缓存key的尺寸前缀,例如540x300为"#W540#H300"
	 */
	public static String getMeasurePrifix(int width, int height) {
		return "#W" + width + "#H" + height;
	}

	/**
	 * 把图片缩放到指定的宽高
	 * @param filter 缩放时是否过滤(平滑)
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		Matrix matrix = new Matrix();
		// The scale factors map the source size to the target, e.g. 200x100 to 100x100 gives 0.5
		// and 1.0.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
	}

	/**
	 * 读取Assets目录中的图片,不存在时为null
	 */
	public static Bitmap getBitmapFromAssetsFile(Context context, String fileName) {
		return AssetsFileUtil.getImageFromAssetsFile(context, fileName);
	}

	/**
	 * 读取本地图片文件,不存在或无法解码时为null
	 */
	public static Bitmap loadImageFromDisk(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 本地图片的缩略图:先按比例缩小采样读取,再居中裁剪为指定宽高;无法解码时为null
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass reads the image size without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A size of zero or less means the file could not be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The smaller ratio keeps both sides at least the target size, e.g. 4000x3000 to 200x200
		// gives min(20, 15) = 15; a target width or height of 0 throws ArithmeticException.
		int sampleSize = Math.min(options.outWidth / width, options.outHeight / height);
		// A ratio below 1 (image smaller than the target) falls back to decoding at full size.
		options.inSampleSize = Math.max(sampleSize, 1);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Centre-crops to the exact size and recycles the sampled bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 合成卡券图片:在卡面背景上画出卡名、卡内金额/次数、商家名称和折扣,
	 * 右上角画分期标志,右侧画状态图标和状态文字,左侧画到期提示图标和到期文字。
	 * 图片和文字为null(或空字符串)时不画;文字大小是显示在屏幕上的像素,按图片宽度和屏幕宽度的比例换算。
	 * @param divideBitmap 分期标志
	 * @param background 卡面背景,为null时返回null
	 * @param statusBitmap 状态图标
	 * @param dateLimitBitmap 到期提示图标
	 * @param statusText 状态文字
	 * @param cardName 卡名
	 * @param cardNumber 卡内金额/次数
	 * @param shopName 商家名称
	 * @param discount 折扣
	 * @param dateLimitText 到期文字
	 */
	public static Bitmap getCardBitmap(Context context, Bitmap divideBitmap, Bitmap background,
			Bitmap statusBitmap, Bitmap dateLimitBitmap, String statusText, String cardName,
			String cardNumber, String shopName, String discount, String dateLimitText,
			int statusSize, int titleSize, int cardNumberSize, int shopNameSize, int priceSize,
			int dateLimitSize) {
		if (background == null) {
			return null;
		}
		// Draws on a mutable ARGB_8888 copy, so the background passed in is not drawn on.
		Bitmap card = background.copy(Bitmap.Config.ARGB_8888, true);
		int width = card.getWidth();
		int height = card.getHeight();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// e.g. a 540 px card on a 1080 px screen gives 0.5, so a 28 px title is drawn at 14 px.
		float scale = screenWidth > 0 ? (float) width / screenWidth : 1f;
		// The margin is 5% of the width, e.g. 27 px for 540.
		float margin = width / 20f;
		Canvas canvas = new Canvas(card);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The shadow applies to all text drawn with this paint.
		paint.setShadowLayer(2f, 1f, 1f, Color.argb(160, 0, 0, 0));

		if (divideBitmap != null) {
			canvas.drawBitmap(divideBitmap, width - divideBitmap.getWidth(), 0, null);
		}
		if (statusBitmap != null) {
			// The status icon is centred vertically and right-aligned inside the margin, and its
			// text is centred on the icon.
			float left = width - statusBitmap.getWidth() - margin;
			float top = (height - statusBitmap.getHeight()) / 2f;
			canvas.drawBitmap(statusBitmap, left, top, null);
			drawCenterText(canvas, paint, statusText, statusSize * scale,
					left + statusBitmap.getWidth() / 2f, top + statusBitmap.getHeight() / 2f);
		} else {
			// With no icon, the status text centres at 80% of the width.
			drawCenterText(canvas, paint, statusText, statusSize * scale, width - width / 5f, height / 2f);
		}
		if (dateLimitBitmap != null) {
			float top = (height - dateLimitBitmap.getHeight()) / 2f;
			// The expiry icon touches the left edge rather than the margin.
			canvas.drawBitmap(dateLimitBitmap, 0, top, null);
			drawCenterText(canvas, paint, dateLimitText, dateLimitSize * scale,
					dateLimitBitmap.getWidth() / 2f, top + dateLimitBitmap.getHeight() / 2f);
		} else {
			// With no icon, the expiry text centres at 20% of the width.
			drawCenterText(canvas, paint, dateLimitText, dateLimitSize * scale, width / 5f, height / 2f);
		}

		// drawCenterText left the alignment at CENTER, so it is reset before the left-aligned
		// text.
		paint.setTextAlign(Paint.Align.LEFT);
		float y = margin;
		if (!isEmpty(cardName)) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(titleSize * scale);
			// y is a baseline, so it moves down by the text size before drawing, e.g. margin 27
			// and a 14 px title put the baseline at 41.
			y += titleSize * scale;
			canvas.drawText(cardName, margin, y, paint);
			// Bold applies to the title only.
			paint.setTypeface(Typeface.DEFAULT);
		}
		if (!isEmpty(cardNumber)) {
			paint.setTextSize(cardNumberSize * scale);
			// The number sits one text size plus half a margin below; with no title it starts from
			// the top margin.
			y += cardNumberSize * scale + margin / 2;
			canvas.drawText(cardNumber, margin, y, paint);
		}
		if (!isEmpty(shopName)) {
			paint.setTextSize(shopNameSize * scale);
			// Shop name and discount share the bottom baseline, on the left and right, whatever y
			// has reached.
			canvas.drawText(shopName, margin, height - margin, paint);
		}
		if (!isEmpty(discount)) {
			// Right alignment makes x the right end of the text.
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(priceSize * scale);
			canvas.drawText(discount, width - margin, height - margin, paint);
		}
		return card;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * 以(centerX, centerY)为中心画一行文字
	 */
	private static void drawCenterText(Canvas canvas, Paint paint, String text, float textSize,
			float centerX, float centerY) {
		if (isEmpty(text)) {
			return;
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shifting by half of ascent plus descent puts the middle of the glyphs on centerY; ascent
		// is negative, so ascent -20 and descent 5 move the baseline 7.5 px down.
		canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
	}
}
