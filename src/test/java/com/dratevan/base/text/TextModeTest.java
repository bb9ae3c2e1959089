/*
 * Tests text mode in the editor. The text button adds a text item, or takes up the selected one
 * again, and shows a toolbar whose input, colour bar, font grid and alignment group edit the
 * item's layer after a delayed reload. Results are read from the layer fields, from the control's
 * private paint, and from the text lines the shadow canvas records when the control draws. Setup
 * writes a 40x30 current image and builds the editor on it, so items[0] is the photo in every
 * test.
 */
package com.dratevan.base.text;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.dratevan.base.AppResources;
import com.dratevan.base.MainApplication;
import com.dratevan.base.activities.EditorActivity;
import com.dratevan.base.controls.ImageTextControl;
import com.dratevan.base.model.items.EditItem;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextModeTest {

    private EditorActivity activity;

    @Before
    public void openEditor() throws Exception {
        // This first activity only supplies an application for writing the current image; the
        // second one, built afterwards, opens on that file.
        activity = Robolectric.buildActivity(EditorActivity.class).get();
        try (FileOutputStream out = activity.getApplication().openFileOutput(".dratevan.current.bmp", 0)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
    }

    private EditItem enterText() {
        activity.findViewById(AppResources.ViewIds.textButton).performClick();
        // Runs the posted work that adds or selects the text item.
        shadowOf(Looper.getMainLooper()).idle();
        EditItem[] items = activity.getEditorState().items;
        return items[items.length - 1];
    }

    /** Types into the toolbar's input and waits for the bottom bar's delayed reload. */
    private void type(String text) {
        ((EditText) activity.findViewById(AppResources.ViewIds.textInput)).setText(text);
        // 200 ms covers the toolbar's delayed reload after the text changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The lines drawn (legacy graphics record them) as "text@x", one a line. */
    private static String drawn(EditItem item) {
        // Drawing through the control lets the shadow canvas record each drawText call with its x.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        ((ImageTextControl) item.layer.content).draw(canvas);
        ShadowCanvas record = shadowOf(canvas);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < record.getTextHistoryCount(); i++) {
            lines.append(record.getDrawnTextEvent(i).text).append('@').append(record.getDrawnTextEvent(i).x).append('\n');
        }
        return lines.toString();
    }

    /** draw's paint: the recorded one is a copy that lacks colour and typeface. */
    private static Paint paint(EditItem item) {
        // Reads the control's private field, since the recorded paint lacks colour and typeface.
        return ReflectionHelpers.getField(item.layer.content, "paint");
    }

    @Test
    public void textModeAddsAnItemThatTheToolbarEdits() {
        EditItem added = enterText();
        // Only the new text item is selected, not the photo.
        assertTrue(added.layer.isText && added.isSelected() && !activity.getEditorState().items[0].isSelected());
        assertTrue(activity.findViewById(AppResources.ViewIds.textPanel).isShown());
        // Cancel on a newly added item removes it again.
        activity.findViewById(AppResources.ViewIds.cancelButton).performClick();
        assertEquals(1, activity.getEditorState().items.length);

        EditItem text = enterText();
        // blank text draws the default text
        String unset = drawn(text);
        assertTrue(unset.startsWith(activity.getString(AppResources.StringIds.defaultText) + "@"));
        // Whitespace and newlines alone count as blank and still draw the default text.
        type(" \n ");
        assertEquals(unset, drawn(text));
        // The control's width follows the text, so the longer text must be wider.
        int defaultWidth = ((ImageTextControl) text.layer.content).width;
        type("Be my Valentine");
        assertTrue(((ImageTextControl) text.layer.content).width > defaultWidth);
        assertTrue(drawn(text).matches("Be my Valentine@[0-9.]+\n"));
        ((SeekBar) activity.findViewById(AppResources.ViewIds.colorBar)).setProgress(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0xFFFF0000, text.layer.color);
        assertEquals(0xFFFF0000, paint(text).getColor());
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        assertEquals(0, activity.getEditorState().mode);
        assertEquals(2, activity.getEditorState().items.length);

        // With the text item selected, entering text mode takes it up again instead of adding
        // another.
        assertTrue(enterText() == text && text.isSelected());
        type("Other");
        // Cancel restores the text accepted earlier.
        activity.findViewById(AppResources.ViewIds.cancelButton).performClick();
        assertEquals("Be my Valentine", text.layer.text);
        assertEquals(2, activity.getEditorState().items.length);
    }

    @Test
    public void fontGridChecksOneCellAndSetsTheTypeface() {
        EditItem text = enterText();
        GridView grid = (GridView) activity.findViewById(AppResources.ViewIds.fontGrid);
        // A new item starts with cell 0 checked and font 0's typeface.
        assertTrue(((Checkable) grid.getChildAt(0)).isChecked());
        FontManager fonts = ((MainApplication) activity.getApplication()).textService.get();
        assertSame(fonts.getTypeface(0), paint(text).getTypeface());
        for (int pick : new int[]{2, 4}) {
            // Each pick leaves exactly one cell checked: the one picked.
            grid.performItemClick(grid.getChildAt(pick), pick, pick);
            for (int i = 0; i < grid.getChildCount(); i++) {
                assertEquals(i == pick, ((Checkable) grid.getChildAt(i)).isChecked());
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(fonts.getName(4), text.layer.typeface);
        assertSame(fonts.getTypeface(4), paint(text).getTypeface());
        // findFont falls back to index 0 for null and for unknown names.
        assertEquals(0, fonts.findFont(null));
        assertEquals(0, fonts.findFont("no such font"));
    }

    @Test
    public void alignmentsPlaceTheShortLine() {
        EditItem text = enterText();
        type("WWWW\nI");
        RadioGroup group = (RadioGroup) activity.findViewById(AppResources.ViewIds.alignGroup);
        float[] x = new float[3];
        int[] ids = {AppResources.ViewIds.alignOpposite, AppResources.ViewIds.alignCenter, AppResources.ViewIds.alignNormal};
        // As i runs 2, 1, 0 the ids run opposite, center, normal, so alignment takes the values 2,
        // 1 and 0, and x[i] keeps the short line's start for each.
        for (int i = 2; i >= 0; i--) {
            group.check(ids[2 - i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(i, text.layer.alignment);
            String[] lines = drawn(text).split("\n");
            assertTrue(lines.length == 2 && lines[0].startsWith("WWWW@") && lines[1].startsWith("I@"));
            // substring(2) drops the leading "I@".
            x[i] = Float.parseFloat(lines[1].substring(2));
        }
        // The short line starts more than 20 px further right at each step from normal to center
        // to opposite.
        assertTrue(x[0] < x[1] - 20 && x[1] < x[2] - 20);
        // any other value draws as normal
        text.layer.alignment = 7;
        activity.findViewById(AppResources.ViewIds.acceptButton).performClick();
        enterText();
        ((TextToolbar.TextToolbarListener) activity.findViewById(AppResources.ViewIds.editorBottomToolbar)).reloadText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(drawn(text).endsWith("I@" + x[0] + "\n"));
    }

    @Test
    public void aTapOnThePhotoKeepsTheTextItemBoundAndADragMovesIt() {
        EditItem text = enterText();
        type("Hello");
        float x = text.x;
        View surface = activity.findViewById(AppResources.ViewIds.editorSurface);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down at x 160, move to 170, up at 180, all at y 235: a drag of 20 px to the right.
            surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 160 + 10 * i, 235, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(text.isSelected() && !activity.getEditorState().items[0].isSelected());
        // The drag moved the item by its 20 px and left it selected.
        assertEquals(x + 20, text.x, 0.01f);
        type("Moved");
        assertEquals("Moved", text.layer.text);
        // Typing after the drag still edits the text item; the photo's layer has no text.
        assertNull(activity.getEditorState().items[0].layer.text);
    }
}
