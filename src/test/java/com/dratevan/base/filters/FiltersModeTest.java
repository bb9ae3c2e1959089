/*
 * Tests the editor's filters mode on an added picture. Setup opens the editor on a 40x30 current
 * image and finds that filters mode shows no toolbar while only the photo is present. It then adds
 * the same file as a second item and enters filters mode for it. Seek bars change the item's layer
 * params. The tests read back the colour matrix the surface draws with and check that accept keeps
 * the params while cancel restores the ones in place when the mode was entered.
 */
package com.dratevan.base.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dratevan.base.AppResources.ViewIds;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.ImageControl;
import com.dratevan.base.model.items.EditItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FiltersModeTest {

    private EditorActivity activity;
    private EditItem effect;

    /** The editor on a photo, with a picture file added over it and selected. */
    @Before
    public void openEditor() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(".dratevan.current.bmp", 0)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        activity.findViewById(ViewIds.filtersButton).performClick();
        // With only the photo present, the filters button puts no toolbar in the container.
        assertEquals(0, ((ViewGroup) activity.findViewById(ViewIds.toolbarContainer)).getChildCount());
        activity.addItem(activity.getFileStreamPath(".dratevan.current.bmp"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the added file is items[1] and selected.
        effect = activity.getEditorState().items[1];
        // The second click enters filters mode for that item.
        activity.findViewById(ViewIds.filtersButton).performClick();
    }

    private SeekBar bar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /** The colour matrix the surface draws the effect with now; null for none. */
    private float[] drawn() {
        // Draws into a throwaway 1x1 canvas so the item's paint holds what the surface draws with
        // before its filter is read.
        activity.findViewById(ViewIds.editorSurface).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ColorMatrixColorFilter filter = (ColorMatrixColorFilter) ((ImageControl) effect.layer.content).paint.getColorFilter();
        if (filter == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        filter.getColorMatrix(matrix);
        // A 4x5 matrix in row order; index 4 is the offset added to red.
        return matrix.getArray();
    }

    @Test
    public void adjustmentsDrawAtOnceAndAcceptKeepsThem() {
        assertTrue(((ViewGroup) activity.findViewById(ViewIds.toolbarContainer)).getChildAt(0) instanceof FiltersToolbar);
        assertNull(drawn());
        // brightness 50 adds 64 to each channel; saturation -100 makes the channels equal (grey)
        bar(ViewIds.brightnessBar).setProgress(150);
        assertEquals(64, drawn()[4], 0.001f);
        bar(ViewIds.saturationBar).setProgress(0);
        float[] grey = drawn();
        // Indices 5-9 and 10-14 are the green and blue rows; each must equal the red row at i % 5.
        for (int i = 5; i < 15; i++) {
            assertEquals(grey[i % 5], grey[i], 0.001f);
        }
        activity.findViewById(ViewIds.acceptButton).performClick();
        // Accept returns the editor to mode 0.
        assertEquals(0, activity.getEditorState().mode);
        assertEquals(50, effect.layer.params.brightness);
        assertEquals(-100, effect.layer.params.saturation);
        assertArrayEquals(grey, drawn(), 0.001f);
    }

    @Test
    public void cancelRestoresTheParamsItHadBefore() {
        bar(ViewIds.contrastBar).setProgress(30);
        activity.findViewById(ViewIds.acceptButton).performClick();
        float[] before = drawn();
        // Re-entering the mode shows the accepted contrast of 30 on its bar.
        activity.setMode(4);
        assertEquals(30, bar(ViewIds.contrastBar).getProgress());
        bar(ViewIds.contrastBar).setProgress(200);
        bar(ViewIds.brightnessBar).setProgress(0);
        // Cancel drops the new contrast and brightness, leaving contrast -70 and brightness at its
        // untouched 0.
        activity.findViewById(ViewIds.cancelButton).performClick();
        assertEquals(-70, effect.layer.params.contrast);
        assertEquals(0, effect.layer.params.brightness);
        assertArrayEquals(before, drawn(), 0.001f);
    }
}
