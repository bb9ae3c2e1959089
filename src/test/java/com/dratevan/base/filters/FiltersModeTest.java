package com.dratevan.base.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FiltersModeTest {

    private EditorActivity activity;
    private EditItem effect;

    /** The editor on a grey photo, with a red effect added over it and selected. */
    @Before
    public void openEditor() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).get();
        File file = new File(activity.getApplication().getFilesDir(), "effect.png");
        for (String name : new String[]{".dratevan.current.bmp", file.getName()}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(name.equals(file.getName()) ? 0xFFC02020 : 0xFF808080);
            try (FileOutputStream out = activity.getApplication().openFileOutput(name, 0)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        activity.setMode(4);
        assertEquals(0, ((ViewGroup) activity.findViewById(AppResources.ViewIds.toolbarContainer)).getChildCount());
        activity.addItem(file);
        shadowOf(Looper.getMainLooper()).idle();
        effect = activity.getEditorState().items[1];
        activity.setMode(4);
    }

    private SeekBar bar(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    /** The surface's pixel under the effect's centre. */
    private int drawnCentre() {
        View surface = activity.findViewById(AppResources.ViewIds.editorSurface);
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) effect.x, (int) effect.y);
    }

    @Test
    public void adjustmentsDrawAtOnceAndAcceptKeepsThem() {
        assertTrue(((ViewGroup) activity.findViewById(AppResources.ViewIds.toolbarContainer)).getChildAt(0) instanceof FiltersToolbar);
        assertEquals(0xFFC02020, drawnCentre());
        bar(AppResources.ViewIds.brightnessBar).setProgress(150);
        assertEquals(0xFFFF6060, drawnCentre());
        bar(AppResources.ViewIds.saturationBar).setProgress(0);
        int grey = drawnCentre();
        assertTrue((grey & 0xFF) == (grey >> 8 & 0xFF) && (grey & 0xFF) == (grey >> 16 & 0xFF));
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        assertEquals(0, activity.getEditorState().mode);
        assertEquals(50, effect.layer.params.brightness);
        assertEquals(-100, effect.layer.params.saturation);
        assertEquals(grey, drawnCentre());
    }

    @Test
    public void cancelRestoresTheParamsItHadBefore() {
        bar(AppResources.ViewIds.contrastBar).setProgress(30);
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        int before = drawnCentre();
        activity.setMode(4);
        assertEquals(30, bar(AppResources.ViewIds.contrastBar).getProgress());
        bar(AppResources.ViewIds.contrastBar).setProgress(200);
        bar(AppResources.ViewIds.brightnessBar).setProgress(0);
        activity.findViewById(AppResources.ViewIds.cancelButton).performClick();
        EditorModel.ItemParams params = effect.layer.params;
        assertEquals(-70, params.contrast);
        assertEquals(0, params.brightness);
        assertEquals(before, drawnCentre());
    }
}
