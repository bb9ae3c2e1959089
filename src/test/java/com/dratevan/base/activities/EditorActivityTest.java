/*
 * Robolectric tests of EditorActivity: erasing, restoring, moving and rotating the photo, then
 * writing it back; toolbar and panel visibility by mode and selection; and the back key. open()
 * writes a JPEG with an EXIF camera make to the current-photo file and gets the editor's intent
 * from StartActivity.launchNextScreen, as the app does. touch() sends synthetic events to the
 * editor surface. The Strokes shadow records the last drawLine call as text, and drawn() returns
 * the canvas operations legacy graphics log. In these tests mode 1 is erase, 2 is restore and 3 is
 * effects, and the editor returns to 0 when it leaves them.
 */
package com.dratevan.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dratevan.base.AppResources.ViewIds;
import com.dratevan.base.controls.EditorToolbar;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Installs the Strokes shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorActivityTest.Strokes.class)
public class EditorActivityTest {

    /** Legacy graphics paint no strokes into pixels: this keeps the last line drawn as text. */
    @Implements(Canvas.class)
    public static class Strokes extends ShadowLegacyCanvas {
        /**
         * Static and overwritten by every drawLine call, so it is read straight after the touch
         * whose stroke is being checked.
         */
        static String line;

        @Implementation
        protected void drawLine(final float x0, final float y0, final float x1, final float y1, final Paint p) {
            // The format is "x0,y0-x1,y1 width blendMode", for example "10.0,15.0-15.0,15.0 3.875
            // CLEAR".
            line = x0 + "," + y0 + "-" + x1 + "," + y1 + " " + p.getStrokeWidth() + " " + p.getBlendMode();
        }
    }

    /** A 40x30 JPEG with a camera make in its EXIF data, in the file given. */
    private static File photo(final File file) throws Exception {
        // JPEG is used so the file can carry EXIF data. saveAttributes rewrites the file with the
        // make tag, which the first test expects to survive apply.
        final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        final ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Dratevan");
        exif.saveAttributes();
        return file;
    }

    /** Opens the editor on a current photo the way the start screen does. */
    private static EditorActivity open() throws Exception {
        // StartActivity picks this file up as the current photo, and launchNextScreen then starts
        // the editor with the intent used below.
        photo(RuntimeEnvironment.getApplication().getFileStreamPath(".dratevan.current.bmp"));
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.launchNextScreen();
        final Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(EditorActivity.class, next).setup().get();
    }

    /**
     * Coordinates come in x,y pairs: the first pair is DOWN, the last is UP and any in between are
     * MOVE, all with one timestamp. touch(e, 80, 235, 120, 235) sends DOWN at (80,235) and UP at
     * (120,235). A single pair sends only DOWN.
     */
    private static void touch(final EditorActivity editor, final float... xy) {
        final View surface = editor.findViewById(ViewIds.editorSurface);
        final long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
    }

    /**
     * Idling after the click lets posted work, such as dialogs and mode changes, run before the
     * asserts.
     */
    private static void click(final EditorActivity editor, final int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(final EditorActivity editor) {
        // Sends both the down and the up of BACK, as a real key press does.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the editor's surface draws, as legacy graphics record it. */
    private static String drawn(final EditorActivity editor) {
        // The 320x470 canvas matches the transform numbers the tests assert, with the photo
        // centred at (160,235).
        final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        editor.findViewById(ViewIds.editorSurface).draw(new Canvas(screen));
        return shadowOf(screen).getDescription();
    }

    @Test
    public void editsThePhotoAndWritesItBack() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        final EditItem photo = state.items[0];
        // the 40x30 photo fills the 320 px wide screen (8 screen px a photo px), centred
        assertTrue(drawn(editor).contains("scale 8.0 8.0, rotate 0.0, translate 160.0 235.0"));

        // erase photo pixels (10,15)-(15,15), restore (30,15) with an 80 dp brush; helps show once
        click(editor, ViewIds.eraseButton);
        // Erase is mode 1, and entering it shows its help dialog.
        assertEquals(1, state.mode);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Screen x maps to photo x as (x - 160) / 8 + 20, so 80 gives 10 and 120 gives 15, and y
        // 235 gives 15. The CLEAR blend removes pixels, with a stroke width of 3.875 photo pixels.
        touch(editor, 80, 235, 120, 235);
        assertEquals("10.0,15.0-15.0,15.0 3.875 CLEAR", Strokes.line);
        // Erasing marks the layer restorable, which enables the restore button.
        assertTrue(photo.layer.restorable);
        click(editor, ViewIds.restoreButton);
        click(editor, ViewIds.eraseButton);
        click(editor, ViewIds.restoreButton);
        assertEquals(2, state.mode);
        // Going restore, erase, restore brings the dialog count only to 2, so each mode's help
        // shows once.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((EditorToolbar) editor.findViewById(ViewIds.editorToolbar)).onProgressChanged(null, 79, true);
        // The slider change just before sets the brush that is recorded as width 10.0 in photo
        // pixels (80 screen pixels divided by 8). A tap at screen x 240 maps to photo (30,15) as a
        // zero-length SRC line.
        touch(editor, 240, 235, 240, 235);
        assertEquals("30.0,15.0-30.0,15.0 10.0 SRC", Strokes.line);

        // select the photo, drag it 20 px right, turn it a quarter and apply
        click(editor, ViewIds.selectButton);
        // Dragging from 160 to 180 moves the photo's centre 20 screen pixels, so the translate
        // becomes 180. The rotate button then adds 90 degrees.
        touch(editor, 160, 235, 170, 235, 180, 235);
        click(editor, ViewIds.rotateButton);
        assertTrue(drawn(editor).contains("scale 8.0 8.0, rotate 90.0, translate 180.0 235.0"));
        click(editor, ViewIds.applyButton);

        final String current = editor.getFileStreamPath(".dratevan.current.bmp").getPath();
        final Bitmap saved = BitmapFactory.decodeFile(current);
        // Apply writes the quarter-turned photo, so 40x30 becomes 30x40 and the EXIF make is kept.
        // The editor then finishes and returns to StartActivity with CLEAR_TOP.
        assertEquals("30x40", saved.getWidth() + "x" + saved.getHeight());
        assertEquals("Dratevan", new ExifInterface(current).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(editor.isFinishing());
        final Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void toolbarsFollowModeAndSelection() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        final View toolbar = editor.findViewById(ViewIds.editorToolbar);
        final View restore = editor.findViewById(ViewIds.restoreButton);
        final View apply = editor.findViewById(ViewIds.applyButton);

        // nothing erased yet: restore is off and a tap on it keeps the mode
        assertFalse(restore.isEnabled());
        // The restore button is disabled, so the click leaves the mode at 0 and apply stays
        // hidden.
        click(editor, ViewIds.restoreButton);
        assertEquals(0, state.mode);
        assertEquals(View.GONE, apply.getVisibility());

        // an added picture lies over the photo, selected: only apply is offered, the hint shows
        editor.addItem(photo(new File(editor.getCacheDir(), "sticker.jpg")));
        // addItem appends the picture and selects it while deselecting the photo. Apply and the
        // hint become visible, and erase is hidden.
        assertEquals(2, state.items.length);
        assertTrue(state.items[1].selected);
        assertFalse(state.items[0].selected);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(View.GONE, editor.findViewById(ViewIds.eraseButton).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.hintView).getVisibility());

        // effects (3) hide the top toolbar and show the gallery; a tap on the empty edge selects nothing
        editor.setMode(3);
        // assertNotEquals accepts either GONE or INVISIBLE for the top toolbar.
        assertNotEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(ViewIds.effectGallery).getVisibility());
        editor.setMode(0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        touch(editor, 160, 235, 160, 235);
        // A tap at the centre selects the added picture at index 1, which lies over the photo. A
        // tap at (5,5) hits no item, so findItem returns null.
        assertSame(state.items[1], DocumentStore.findItem(state));
        touch(editor, 5, 5, 5, 5);
        assertNull(DocumentStore.findItem(state));

        // close drops a selected added picture, and with none selected it goes back without writing
        touch(editor, 160, 235, 160, 235);
        // The first close removes the selected added picture and keeps the editor open.
        click(editor, ViewIds.closeButton);
        assertEquals(1, state.items.length);
        assertFalse(editor.isFinishing());
        // The modification time is recorded so the second close can be shown to leave the file
        // unwritten.
        final long written = editor.getFileStreamPath(".dratevan.current.bmp").lastModified();
        click(editor, ViewIds.closeButton);
        assertTrue(editor.isFinishing());
        assertEquals(written, editor.getFileStreamPath(".dratevan.current.bmp").lastModified());
        assertEquals(StartActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesAModeThenTheEditorForAStartScreenWhoseSourcesAnswer() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        click(editor, ViewIds.effectsButton);
        // The effects button enters mode 3. The first back returns to mode 0 and the second
        // finishes the editor.
        assertEquals(3, state.mode);
        back(editor);
        assertEquals(0, state.mode);
        assertFalse(editor.isFinishing());
        back(editor);
        assertTrue(editor.isFinishing());
        // The StartActivity built from the editor's back intent must show image sources, and every
        // one of them must be enabled.
        final StartActivity start = Robolectric.buildActivity(StartActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        final ViewGroup sources = start.findViewById(ViewIds.imageSource);
        assertTrue(sources.getChildCount() > 0);
        for (int i = 0; i < sources.getChildCount(); i++) {
            assertTrue(sources.getChildAt(i).isEnabled());
        }
    }
}
