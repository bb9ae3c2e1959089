package com.dratevan.base.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dratevan.base.AppResources;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.ImageTextControl;
import com.dratevan.base.model.items.EditItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextModeTest {

    private EditorActivity activity;

    @Before
    public void openEditor() throws Exception {
        activity = Robolectric.buildActivity(EditorActivity.class).get();
        try (FileOutputStream out = activity.getApplication().openFileOutput(".dratevan.current.bmp", 0)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    private EditItem enterText() {
        activity.setMode(5);
        shadowOf(Looper.getMainLooper()).idle();
        EditItem[] items = activity.getEditorState().items;
        return items[items.length - 1];
    }

    /** Types into the toolbar's input and waits for the bottom bar's delayed reload. */
    private void type(String text) {
        ((EditText) activity.findViewById(AppResources.ViewIds.textInput)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Bitmap drawn(EditItem item) {
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        ((ImageTextControl) item.layer.content).draw2(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void textModeAddsAnItemThatTheToolbarEdits() {
        EditItem added = enterText();
        assertTrue(added.layer.isText && added.isSelected() && !activity.getEditorState().items[0].isSelected());
        assertTrue(activity.findViewById(AppResources.ViewIds.textPanel).isShown());
        activity.findViewById(AppResources.ViewIds.cancelButton).performClick();
        assertEquals(1, activity.getEditorState().items.length);

        EditItem text = enterText();
        int defaultWidth = ((ImageTextControl) text.layer.content).width;
        type("Be my Valentine");
        assertTrue(((ImageTextControl) text.layer.content).width > defaultWidth);
        ((SeekBar) activity.findViewById(AppResources.ViewIds.colorBar)).setProgress(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0xFFFF0000, text.layer.color);
        int[] pixels = new int[320 * 470];
        drawn(text).getPixels(pixels, 0, 320, 0, 0, 320, 470);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xFFFF0000));
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        assertEquals(0, activity.getEditorState().mode);
        assertEquals(2, activity.getEditorState().items.length);

        assertTrue(enterText() == text && text.isSelected());
        type("Other");
        activity.findViewById(AppResources.ViewIds.cancelButton).performClick();
        assertEquals("Be my Valentine", text.layer.text);
        assertEquals(2, activity.getEditorState().items.length);
    }

    @Test
    public void fontGridChecksOneCellAndSetsTheTypeface() {
        EditItem text = enterText();
        GridView grid = (GridView) activity.findViewById(AppResources.ViewIds.fontGrid);
        assertTrue(((Checkable) grid.getChildAt(0)).isChecked());
        Bitmap before = drawn(text);
        for (int pick : new int[]{2, 4}) {
            grid.performItemClick(grid.getChildAt(pick), pick, pick);
            for (int i = 0; i < grid.getChildCount(); i++) {
                assertEquals(i == pick, ((Checkable) grid.getChildAt(i)).isChecked());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FontManager fonts = new FontManager();
        assertEquals(fonts.getName(4), text.layer.typeface);
        assertFalse(before.sameAs(drawn(text)));
        assertEquals(0, fonts.findFont(null));
        assertEquals(0, fonts.findFont("no such font"));
    }

    @Test
    public void blankTextDrawsTheDefaultText() {
        EditItem text = enterText();
        Bitmap unset = drawn(text);
        type(" \n ");
        Bitmap blank = drawn(text);
        type(activity.getString(AppResources.StringIds.defaultText));
        assertTrue(unset.sameAs(drawn(text)) && blank.sameAs(unset));
    }

    /** Mean x of the drawn pixels in the lower half of the text's box: where the short line is. */
    private static float shortLineX(EditItem item) {
        ImageTextControl control = (ImageTextControl) item.layer.content;
        Bitmap bitmap = drawn(item);
        float sum = 0;
        int count = 0;
        for (int y = (int) ((control.top + control.bottom) / 2); y < control.bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    sum += x;
                    count++;
                }
            }
        }
        return sum / count;
    }

    @Test
    public void alignmentsPlaceTheShortLine() {
        EditItem text = enterText();
        type("WWWW\nI");
        RadioGroup group = (RadioGroup) activity.findViewById(AppResources.ViewIds.alignGroup);
        float[] x = new float[3];
        int[] ids = {AppResources.ViewIds.alignOpposite, AppResources.ViewIds.alignCenter, AppResources.ViewIds.alignNormal};
        for (int i = 2; i >= 0; i--) {
            group.check(ids[2 - i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(i, text.layer.alignment);
            x[i] = shortLineX(text);
        }
        assertTrue(x[0] < x[1] - 20 && x[1] < x[2] - 20);
        // any other value draws as normal
        text.layer.alignment = 7;
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        enterText();
        ((TextToolbar.TextToolbarListener) activity.findViewById(AppResources.ViewIds.editorBottomToolbar)).reloadText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(x[0], shortLineX(text), 0.01f);
    }

    @Test
    public void probe() {
        EditItem text = enterText();
        for (String t : new String[]{null, "WWWW\nI", " \n "}) {
            if (t != null) type(t);
            for (int a = 0; a < 3; a++) {
                text.layer.alignment = a;
                ((TextToolbar.TextToolbarListener) activity.findViewById(AppResources.ViewIds.editorBottomToolbar)).reloadText();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                ImageTextControl c = (ImageTextControl) text.layer.content;
                Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
                c.draw2(canvas);
                org.robolectric.shadows.ShadowLegacyCanvas sc = (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas);
                System.out.println("PROBE t=" + t + " a=" + a + " w=" + c.width + " lt=" + c.left + "," + c.top + " n=" + sc.getTextHistoryCount() + " desc=" + sc.getDescription());
                for (int i = 0; i < sc.getTextHistoryCount(); i++) {
                    System.out.println("PROBE   '" + sc.getDrawnTextEvent(i).text + "' x=" + sc.getDrawnTextEvent(i).x + " y=" + sc.getDrawnTextEvent(i).y + " col=" + Integer.toHexString(sc.getDrawnTextEvent(i).paint.getColor()) + " tf=" + sc.getDrawnTextEvent(i).paint.getTypeface());
                }
            }
        }
    }
}
