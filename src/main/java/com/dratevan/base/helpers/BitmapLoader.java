/*
 * Decodes image files into bitmaps, freeing memory and retrying after out-of-memory errors.
 * loadInto decodes a given file, through the WebP backport or BitmapFactory, at a sample size that
 * doubles after each out-of-memory failure, then fills the target's bitmap and sample size.
 * loadCurrent loads the private current-image file at a sample size fitted to Constants.maxBytes,
 * reads its EXIF and allocates a scaled bitmap of the same size. Each gives up after 100 attempts
 * with an ImageException.
 */
package com.dratevan.base.helpers;

import android.backport.webp.WebPFactory;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.dratevan.base.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class BitmapLoader {

	public static void loadInto(final Context context, final File f, final CurrentImage target, final boolean useWebp) throws ImageException {
		int attempts = 0;

		final byte[] data;

		// For WebP the whole file is read into memory once, before the retry loop, and reused by
		// every decode attempt.
		if(useWebp) {
			try {
				final FileInputStream is = new FileInputStream(f);

				try {
					data = CloseHelper.readAll(is);
				} finally {
					CloseHelper.closeQuietly(is);
				}
			} catch (IOException e) {
				throw new ImageException(e);
			}
		}
        else {
            data = null;
        }

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			options.inPurgeable = true;
			options.inInputShareable = true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			options.inMutable = true;
		}

		int sampleSize = -1;

		Bitmap bitmap = null;

		// Doubles the sample size after every out-of-memory failure
		while (bitmap == null && attempts++ < 100) {
			// Attempts use sample sizes 1, 2, 4, 8 and so on; inSampleSize 4 decodes a 4000x3000
			// file at 1000x750.
			if (sampleSize <= 0)
				sampleSize = 1;
			else
				sampleSize *= 2;

			options.inSampleSize = sampleSize;

			try {
				if(useWebp) {
					// An out-of-memory error is passed on to the outer catch to be retried; any
					// other WebP failure becomes an ImageException, which leaves the loop and the
					// method.
					try {
						bitmap = WebPFactory.nativeDecodeByteArray(data, options);
					} catch (final OutOfMemoryError e) {
						throw e;
					} catch (final Throwable e) {
						throw new ImageException(String.format("While decoding webp file : %s", e.getMessage()));
					}
				}
			    else {
					bitmap = BitmapFactory.decodeFile(f.getPath(), options);
				}

				if (bitmap == null)
					throw new ImageException("While decoding file");

				// An immutable result is replaced by the copy copyViaTempFile takes from the
				// bitmap cache.
				if (!bitmap.isMutable()) {
					try {
						bitmap = BitmapUtils.copyViaTempFile(context, bitmap);
					} catch (Throwable e) {
						throw new ImageException(e);
					}
				}
			}
            catch (final OutOfMemoryError e) {
				bitmap = BitmapUtils.releaseBitmap(context, bitmap);

				MemoryUtils.trimMemory();
			}
		}

		if (bitmap == null)
			throw new ImageException(String.format("Failed to open file in %d attempts", 100));

        target.bitmap = bitmap;
        target.sampleSize = sampleSize;
	}

    public static CurrentImage loadCurrent(final Context context) throws ImageException {
        final CurrentImage result = new CurrentImage();

        final File f = context.getFileStreamPath(".dratevan.current.bmp");

        if(!f.exists()) throw new ImageException("File is not found");

        try {
			// Constants.maxBytes serves as the pixel-area limit here, so a 4000x3000 file against
			// 3,000,000 starts at sample size 2.
			int sampleSize = BitmapUtils.sampleSizeForFile(f, Constants.maxBytes);

            int attempts = 0;

            result.releaseBitmaps(context);

            while (result.bitmap == null && attempts++ < 100) {
                try {
                    result.bitmap = BitmapUtils.loadBitmap(context, f, null, false, sampleSize);

                    try {
                        result.exif.prepare(f.getAbsolutePath());
                    }
                    catch(final Throwable e) {
                        ErrorLogger.log("BitmapSafeLoader", e);
                    }

                    result.rotated = false;

                    result.sampleSize = sampleSize;

                    final int w = result.bitmap.getWidth();
                    final int h = result.bitmap.getHeight();

                    // rotated was just set false, so the scaled bitmap gets the decoded width and
                    // height.
                    result.scaledBitmap = BitmapUtils.obtainBitmap(context, result.rotated ? h : w, result.rotated ? w : h);
                } catch (final OutOfMemoryError e) {
                    result.releaseBitmaps(context);

                    sampleSize *= 2;
                } catch (Throwable e) {
                    result.releaseBitmaps(context);
                }
            }

            if(result.bitmap == null)
                throw new ImageException(String.format("Failed to open file in %d attempts", 100));
        } catch(final ImageException e) {
            throw e;
        } catch(final Throwable e) {
            throw new ImageException(e);
        }

        return result;
    }
}
