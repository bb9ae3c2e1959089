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
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dratevan.base.AppResources;
import com.dratevan.base.model.DocumentStore;
import com.dratevan.base.model.EditorModel;
import com.dratevan.base.model.items.EditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** A 40x30 red JPEG with a camera make in its EXIF data, in the file given. */
    private static File photo(final File file) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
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
        photo(RuntimeEnvironment.getApplication().getFileStreamPath(".dratevan.current.bmp"));
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.launchNextScreen();
        final Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(EditorActivity.class, next).setup().get();
    }

    private static void touch(final EditorActivity editor, final float... xy) {
        final View surface = editor.findViewById(AppResources.ViewIds.editorSurface);
        final long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            final int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
    }

    private static void click(final EditorActivity editor, final int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(final EditorActivity editor, final int x, final int y) {
        final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        editor.findViewById(AppResources.ViewIds.editorSurface).draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    private static boolean isRed(final int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    private static boolean isBlack(final int color) {
        return Color.red(color) < 60 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    @Test
    public void editsThePhotoAndWritesItBack() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        // the 40x30 photo fills the 320 px wide screen: 8 screen pixels a photo pixel, centred
        final EditItem photo = state.items[0];
        assertEquals(8f, photo.scale, 0.001f);
        assertTrue(isRed(shown(editor, 160, 235)));

        // erase at photo pixels (10,15) and (30,15), then restore (30,15); each help shows once
        click(editor, AppResources.ViewIds.eraseButton);
        assertEquals(1, state.mode);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        touch(editor, 80, 235, 80, 235);
        touch(editor, 240, 235, 240, 235);
        assertTrue(isBlack(shown(editor, 80, 235)));
        assertTrue(isBlack(shown(editor, 240, 235)));
        click(editor, AppResources.ViewIds.restoreButton);
        click(editor, AppResources.ViewIds.eraseButton);
        click(editor, AppResources.ViewIds.restoreButton);
        assertEquals(2, state.mode);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        touch(editor, 240, 235, 240, 235);
        assertTrue(isBlack(shown(editor, 80, 235)));
        assertTrue(isRed(shown(editor, 240, 235)));

        // select the photo, drag it 20 px right, turn it a quarter and apply
        click(editor, AppResources.ViewIds.selectButton);
        touch(editor, 160, 235, 170, 235, 180, 235);
        assertTrue(photo.selected);
        assertEquals(180f, photo.x, 0.001f);
        assertTrue(isRed(shown(editor, 250, 235)));
        click(editor, AppResources.ViewIds.rotateButton);
        click(editor, AppResources.ViewIds.applyButton);

        final File current = editor.getFileStreamPath(".dratevan.current.bmp");
        final Bitmap saved = BitmapFactory.decodeFile(current.getPath());
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertTrue(isBlack(saved.getPixel(15, 10)));
        assertTrue(isRed(saved.getPixel(15, 30)));
        assertEquals("Dratevan", new ExifInterface(current.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(editor.isFinishing());
        final Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void toolbarsFollowModeAndSelection() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        final View toolbar = editor.findViewById(AppResources.ViewIds.editorToolbar);
        final View restore = editor.findViewById(AppResources.ViewIds.restoreButton);
        final View apply = editor.findViewById(AppResources.ViewIds.applyButton);

        // nothing erased yet: restore is off and a tap on it keeps the mode
        assertFalse(restore.isEnabled());
        click(editor, AppResources.ViewIds.restoreButton);
        assertEquals(0, state.mode);
        assertEquals(View.GONE, apply.getVisibility());

        // an added picture lies over the photo, selected: only apply is offered, the hint shows
        final File sticker = photo(new File(editor.getCacheDir(), "sticker.jpg"));
        editor.addItem(sticker);
        assertEquals(2, state.items.length);
        assertTrue(state.items[1].selected);
        assertFalse(state.items[0].selected);
        assertEquals(View.VISIBLE, apply.getVisibility());
        assertEquals(View.GONE, editor.findViewById(AppResources.ViewIds.eraseButton).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(AppResources.ViewIds.hintView).getVisibility());

        // effects (3) hide the top toolbar and show the gallery; a tap on the empty edge selects nothing
        editor.setMode(3);
        assertNotEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(AppResources.ViewIds.effectGallery).getVisibility());
        editor.setMode(0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        touch(editor, 160, 235, 160, 235);
        assertSame(state.items[1], DocumentStore.findItem(state));
        touch(editor, 5, 5, 5, 5);
        assertNull(DocumentStore.findItem(state));

        // close drops a selected added picture, and with none selected it leaves without writing
        touch(editor, 160, 235, 160, 235);
        click(editor, AppResources.ViewIds.closeButton);
        assertEquals(1, state.items.length);
        assertFalse(editor.isFinishing());
        final long written = editor.getFileStreamPath(".dratevan.current.bmp").lastModified();
        click(editor, AppResources.ViewIds.closeButton);
        assertTrue(editor.isFinishing());
        assertEquals(written, editor.getFileStreamPath(".dratevan.current.bmp").lastModified());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void probe() throws Exception {
        final EditorActivity editor = open();
        final EditorModel.EditorState state = editor.getEditorState();
        final EditItem photo = state.items[0];
        final com.dratevan.base.controls.ImageControl c = (com.dratevan.base.controls.ImageControl) photo.layer.content;
        Bitmap sb = c.getImage().scaledBitmap, b = c.getImage().bitmap;
        System.out.println("P1 bitmap px " + Integer.toHexString(b.getPixel(5,5)) + " scaled px " + Integer.toHexString(sb.getPixel(5,5)));
        System.out.println("P2 sb desc [" + shadowOf(sb).getDescription() + "] b desc [" + shadowOf(b).getDescription() + "]");
        final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(screen);
        editor.findViewById(AppResources.ViewIds.editorSurface).draw(cv);
        System.out.println("P3 screen desc [" + shadowOf(screen).getDescription() + "] canvas [" + shadowOf(cv).getDescription() + "] px " + Integer.toHexString(screen.getPixel(160,235)));
        click(editor, AppResources.ViewIds.eraseButton);
        touch(editor, 80, 235, 80, 235);
        touch(editor, 100, 235, 140, 235);
        System.out.println("P4 sb desc [" + shadowOf(sb).getDescription() + "] restorable " + photo.layer.restorable + " px " + Integer.toHexString(sb.getPixel(10,15)));
        state.mode = 0;
        photo.layer.params.brightness = 50;
        final Bitmap screen2 = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        editor.findViewById(AppResources.ViewIds.editorSurface).draw(new Canvas(screen2));
        System.out.println("P5 screen desc [" + shadowOf(screen2).getDescription() + "]");
        photo.rotation = (float) Math.PI/2;
        click(editor, AppResources.ViewIds.applyButton);
        final File current = editor.getFileStreamPath(".dratevan.current.bmp");
        final Bitmap saved = BitmapFactory.decodeFile(current.getPath());
        System.out.println("P6 saved " + saved.getWidth() + "x" + saved.getHeight() + " px " + Integer.toHexString(saved.getPixel(15, 10)) + " desc [" + shadowOf(saved).getDescription() + "] exif " + new ExifInterface(current.getPath()).getAttribute(ExifInterface.TAG_MAKE) + " len " + current.length());
        byte[] head = new byte[4]; new java.io.FileInputStream(current).read(head);
        System.out.println("P7 head " + java.util.Arrays.toString(head));
    }
}
