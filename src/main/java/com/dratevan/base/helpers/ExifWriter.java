package com.dratevan.base.helpers;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a picture's EXIF data across saves: prepare reads it from the file the picture came from,
 * write puts it on the file the edited picture was saved to. Sizes are not kept, as the edit may
 * change them.
 */
public final class ExifWriter {

    private static final String[] TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    private final Map<String, String> values = new HashMap<String, String>();

    public void prepare(final String path) throws IOException {
        final ExifInterface exif = new ExifInterface(path);
        values.clear();
        for (final String tag : TAGS) {
            final String value = exif.getAttribute(tag);
            if (value != null) {
                values.put(tag, value);
            }
        }
    }

    /**
     * Does nothing when prepare found no EXIF data.
     */
    public void write(final String path) throws IOException {
        if (values.isEmpty()) {
            return;
        }
        final ExifInterface exif = new ExifInterface(path);
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            exif.setAttribute(entry.getKey(), entry.getValue());
        }
        exif.saveAttributes();
    }
}
