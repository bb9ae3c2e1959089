/*
 * Helpers for sizing, decoding, copying and storing bitmaps, built around one shared BitmapCache
 * chosen by API level. The sample-size helpers turn dimensions into power-of-two decode factors;
 * loadBitmap decodes files and registers each result with the cache; the pixel helpers move raw
 * four-byte pixels between bitmaps, int arrays and memory-mapped files. Bitmaps are handed out and
 * taken back through obtainBitmap, cacheBitmap and releaseBitmap.
 */
package com.dratevan.base.helpers;

import android.backport.webp.WebPFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class BitmapUtils {
    /**
     * Halves both sides until their product fits in area; 4000x3000 against 3,000,000 goes to
     * 2000x1500 and returns 2.
     */
    private static int sampleSizeForArea(int width, int height, int area) {
        int sampleSize = 1;

        while(width * height > area) {
            width /= 2;
            height /= 2;

            sampleSize *= 2;
        }

        return sampleSize;
    }

    /**
     * Stops as soon as either side is no longer above its target: 4000x3000 against 1000x1000 goes
     * to 2000x1500, then 1000x750, and returns 4.
     */
    public static int sampleSizeForBounds(int width, int height, int desiredWidth, int desiredHeight) {
        int sampleSize = 1;

        while(width > desiredWidth && height > desiredHeight) {
            width /= 2;
            height /= 2;

            sampleSize *= 2;
        }

        return sampleSize;
    }

    public static int sampleSizeForFile(final File f, final int size) throws FileNotFoundException {
        final FileInputStream stream = new FileInputStream(f);

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, filling outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);

            return BitmapUtils.sampleSizeForArea(options.outWidth, options.outHeight, size);
        } finally {
            CloseHelper.closeQuietly(stream);
        }
    }

    public static Bitmap rotate90(final Bitmap bitmap, final boolean counterclockwise) {
        final Matrix mat = new Matrix();

        // Rotating about the centre and letting createBitmap take the transformed bounds turns a w
        // by h bitmap into an h by w one.
        mat.setRotate(counterclockwise ? -90 : 90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, false);
    }

	/**
	 * Decodes as ARGB_8888 at the given sample size and registers the bitmap with the cache; a
	 * null decode throws ImageException. Passed-in options are modified, and null options are
	 * replaced by fresh ones.
	 */
	public static Bitmap loadBitmap(final Context context, final File f, BitmapFactory.Options options, final boolean useWebp, int sampleSize) throws ImageException, IOException {
		Bitmap bitmap = null;

        final FileInputStream stream = new FileInputStream(f);

        if(useWebp) {
            final byte[] data;

            try {
                // The WebP decoder takes a byte array, so the whole file is read and the stream
                // closed before decoding.
                data = CloseHelper.readAll(stream);
            } finally {
                CloseHelper.closeQuietly(stream);
            }

            if(options == null)
                options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = WebPFactory.nativeDecodeByteArray(data, options);

            if(bitmap != null)
                BitmapUtils.cacheBitmap(context, bitmap);

            if(bitmap == null)
                throw new ImageException("Cannot decode bitmap");
        } else {
            try {
                if(options == null)
                    options = new BitmapFactory.Options();

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inDither = false;

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                }

                // A 16 KB scratch buffer for the decoder; the stream is closed in the finally
                // whether decoding succeeds or not.
                options.inTempStorage = new byte[16 * 1024];

                bitmap = BitmapFactory.decodeStream(stream, null, options);

                if(bitmap != null) {
                    cacheBitmap(context, bitmap);
                }

                if(bitmap == null)
                    throw new ImageException("Cannot decode bitmap");
            } finally {
                CloseHelper.closeQuietly(stream);
            }
        }

		return bitmap;
    }

	// Moves the pixels through a memory-mapped temp file into a bitmap obtained from the cache
	public static Bitmap copyViaTempFile(final Context context, final Bitmap source) throws IOException {
		final File file = CacheFileUtils.getFile(context, "dratevan_bitmap.tmp");

		file.getParentFile().mkdirs();

		final RandomAccessFile f = new RandomAccessFile(file, "rw");

        final int width = source.getWidth();
    	final int height = source.getHeight();

		// Four bytes per pixel matches ARGB_8888; a 100x50 bitmap maps 20,000 bytes.
		final MappedByteBuffer buffer = f.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);

		source.copyPixelsToBuffer(buffer);

		// The source is released before the target is obtained, so its pixels live only in the
		// mapped file while the new bitmap is allocated.
		BitmapUtils.releaseBitmap(context, source);

		final Bitmap bitmap = BitmapUtils.obtainBitmap(context, width, height);

		// copyPixelsToBuffer left the position at the end, so it must be rewound or the copy back
		// would read nothing.
		buffer.position(0);

		bitmap.copyPixelsFromBuffer(buffer);

        f.getChannel().close();
        f.close();

        return bitmap;
    }

	// Stores ARGB pixels as RGBA with colour channels premultiplied by alpha
	public static void writePremultipliedPixels(final int[] source, final File f) throws IOException {
		f.getParentFile().mkdirs();

        final RandomAccessFile file = new RandomAccessFile(f, "rw");
		final FileChannel channel = file.getChannel();

		// The mapped buffer is big-endian, so each pixel lands in the file as the bytes R, G, B,
		// A.
		final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, source.length * 4);

		for(int i = 0; i < source.length; i++) {
			int pixel = source[i];

			int a = (pixel >> 24) & 0xff;
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;

			final int A1 = a;
			final int R1 = (r * A1);
			final int G1 = (g * A1);
			final int B1 = (b * A1);

			// (x + 1 + (x >> 8)) >> 8 approximates x / 255: for 0x80FF0000, R1 = 255 * 128 = 32640
			// and (32640 + 1 + 127) >> 8 = 128, so the pixel is stored as 0x80000080.
			final int R2 = (R1 + 1 + (R1 >> 8)) >> 8;
			final int G2 = (G1 + 1 + (G1 >> 8)) >> 8;
			final int B2 = (B1 + 1 + (B1 >> 8)) >> 8;

			final int result = (R2 << 24) | (G2 << 16) | (B2 << 8) | A1;

			buffer.putInt(result);
		}

        channel.close();
        file.close();
	}

	// Reads premultiplied RGBA pixels back into ARGB
	public static void readPixelsUnpremultiplied(final int[] target, final File f) throws IOException {
		final RandomAccessFile file = new RandomAccessFile(f, "r");
		final FileChannel channel = file.getChannel();

		final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, target.length * 4);

		for(int i = 0; i < target.length; i++) {
			final int pixel = buffer.getInt();

			int r = (pixel >> 24) & 0xff;
			int g = (pixel >> 16) & 0xff;
			int b = (pixel >> 8) & 0xff;
			final int a = pixel & 0xff;

			// Fully transparent and fully opaque pixels are kept as stored; others are scaled by
			// 255 / a and capped at 255, so 0x80000080 reads back as 0x80FF0000.
			if(a != 0 && a != 0xff) {
				final float mult = 255f / a;

				r *= mult;
				g *= mult;
				b *= mult;

				if(r > 255) r = 255;
				if(g > 255) g = 255;
				if(b > 255) b = 255;
			}

			target[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}

		channel.close();
		file.close();
	}

	public static void writeBitmapPixels(final Bitmap source, final File f) throws IOException {
		f.getParentFile().mkdirs();

		final RandomAccessFile file = new RandomAccessFile(f, "rw");

        final int width = source.getWidth();
		final int height = source.getHeight();

		final FileChannel channel = file.getChannel();

		final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);

		source.copyPixelsToBuffer(buffer);

        channel.close();
        file.close();
    }

	/**
	 * Fills target from the first width*height*4 bytes of the file, so the file must hold at least
	 * that much, in the target's pixel format.
	 */
	public static void readBitmapPixels(final File f, final Bitmap target) throws IOException {
        final int width = target.getWidth();
        final int height = target.getHeight();

        final RandomAccessFile file = new RandomAccessFile(f, "r");
		final FileChannel channel = file.getChannel();

		final MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, width * height * 4);

		target.copyPixelsFromBuffer(buffer);

		channel.close();
		file.close();
    }

	public static Bitmap obtainBitmap(final Context context, final int width, final int height) {
        return cache.obtain(context, width, height);
	}

    public static void cacheBitmap(final Context context, final Bitmap bitmap) {
        cache.store(context, bitmap);
    }

	/**
	 * Always returns null so callers can release and clear a reference in one assignment, as in
	 * bitmap = releaseBitmap(context, bitmap).
	 */
	public static Bitmap releaseBitmap(final Context context, final Bitmap bitmap) {
		if(bitmap != null)
			BitmapUtils.cache.release(context, bitmap);

		return null;
	}

	public static void initCache(final Context context) {
		cache.init(context);
	}

	/**
	 * One cache for the whole process: LegacyBitmapCache below Honeycomb, HoneycombBitmapCache
	 * from Honeycomb on.
	 */
	static final BitmapCache cache =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
        ? new LegacyBitmapCache()
        : new HoneycombBitmapCache();

	/**
	 * Renders white 10sp text on a transparent ARGB_8888 bitmap sized to the text's measured
	 * bounds.
	 */
	public static Bitmap createTextBitmap(final Context context, final String text) {
		final float factor = context.getResources().getDisplayMetrics().scaledDensity;

		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(Color.WHITE);
		paint.setTextSize((int) (10 * factor));
		paint.setStyle(Paint.Style.FILL);

		final Rect b = new Rect();
		paint.getTextBounds(text, 0, text.length(), b);

		final int width = b.width();
		final int height = b.height();

		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);

		final Canvas canvas = new Canvas(bitmap);
		// b.top is negative, the height above the baseline, so drawing the baseline at -b.top puts
		// the tallest glyph at row 0.
		canvas.drawText(text, 0, -b.top, paint);

		return bitmap;
	}
}
