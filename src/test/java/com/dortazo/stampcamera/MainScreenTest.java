/*
 * Exercises the camera screen through Robolectric shadows: saving a capture with its overlay,
 * sideways capture, the flash, grid, exposure, zoom and tap-to-focus controls, the compass, the
 * display-orientation sum and the date and time lines. The shadow camera is fed preview frames and
 * autofocus results by hand, and the sensors get built events. Results are read from views, camera
 * parameters and the saved JPEG. A capture needs a preview frame, a click, storage permission and
 * then a successful focus callback, in that order. The saved file is found as the last one
 * FileManager lists.
 */
package com.dortazo.stampcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.CameraHelper;
import com.dortazo.stampcamera.utils.CompassMagnetic;
import com.dortazo.stampcamera.utils.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * MainActivity keeps its camera wrapper in mCamera, and the wrapper holds the platform Camera
     * in mCameraInstance. Both are read by reflection to reach the camera's shadow.
     */
    private static Camera camera(MainActivity main) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mCamera"), "mCameraInstance");
    }

    /** A preview frame of one colour in the camera's NV21 format. */
    private static byte[] frame(int width, int height, int y, int u, int v) {
        // NV21 holds width × height luma bytes, followed by half as many interleaved chroma bytes.
        // For 640 × 480 that is 307200 + 153600 = 460800.
        byte[] data = new byte[width * height * 3 / 2];
        // Chroma pairs come V first, then U. With an even luma size the chroma part starts on an
        // even index, so even indices take v. With the usual BT.601 conversion, Y 82, U 90, V 240
        // gives about R 239, G 15, B 15, which reddish accepts.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i < width * height ? y : (i % 2 == 0 ? v : u));
        return data;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean reddish(int color) {
        return Color.red(color) > 150 && Color.green(color) < 90 && Color.blue(color) < 90;
    }

    /** The capture that a tap or a granted permission started, once the camera has focused. */
    private File focusedCapture(MainActivity main) {
        // Runs main-looper work posted up to a second ahead, then reports a successful focus,
        // which lets the capture go on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(camera(main)).invokeAutoFocusCallback(true, camera(main));
        idle();
        // Relies on FileManager listing the newest picture last.
        return new File(FileManager.getInstance().getPath(FileManager.getInstance().getFilesCount() - 1));
    }

    /** Whether this process still holds the file open, from Linux's list of open descriptors. */
    private static boolean heldOpen(File file) throws Exception {
        // Each entry is a symbolic link to an open file, and comparing with the real path resolves
        // any links in the picture's path. A descriptor closed between listing and reading throws
        // and is skipped.
        for (File fd : new File("/proc/self/fd").listFiles())
            try {
                if (java.nio.file.Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()))
                    return true;
            } catch (java.io.IOException closedMeanwhile) {
            }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captureAsksForStorageThenSavesThePreviewWithTheOverlay() throws Exception {
        MainActivity main = startMain();
        shadowOf(camera(main)).invokePreviewCallback(frame(640, 480, 82, 90, 240));
        // Without the storage permission the click saves nothing yet. The permission result below
        // starts the capture.
        main.findViewById(R.id.btnCapture).performClick();
        assertEquals(0, FileManager.getInstance().getFilesCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 100 with a new int[1], whose single 0 equals PERMISSION_GRANTED.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[1]);
        File file = focusedCapture(main);

        assertEquals(main.getString(R.string.folder_name), file.getParentFile().getName());
        Bitmap photo = decode(file);
        View screen = main.findViewById(R.id.layRoot);
        // The picture has the size of the root layout, so it is the screen as laid out, not the
        // 640 × 480 frame.
        assertEquals(screen.getWidth(), photo.getWidth());
        assertEquals(screen.getHeight(), photo.getHeight());
        assertTrue(reddish(photo.getPixel(4, 4)));
        boolean text = false;
        // Looks in the lower half for a pixel high in both red and green, which the red preview
        // cannot give. Such a pixel marks the overlay text.
        for (int x = 0; x < photo.getWidth(); x++)
            for (int y = photo.getHeight() / 2; y < photo.getHeight(); y++)
                text |= Color.red(photo.getPixel(x, y)) > 200 && Color.green(photo.getPixel(x, y)) > 200;
        assertTrue("overlay text in the picture", text);
        assertFalse("saved picture still held open", heldOpen(file));

        ImageView thumbnail = main.findViewById(R.id.imgGallery);
        // The gallery thumbnail is loaded later, so the wait ends once it shows the red picture.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && reddish(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(1, 1)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sidewaysCaptureTurnsThePictureAndTheIcons() throws Exception {
        // Granted before start, so the click below saves without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        OrientationEventListener listener = ReflectionHelpers.getField(main, "myOrientationEventListener");
        // An orientation of 80° counts as sideways and turns the icons by −90°.
        listener.onOrientationChanged(80);
        assertEquals(-90f, main.findViewById(R.id.btnFlash).getRotation(), 0);

        shadowOf(camera(main)).invokePreviewCallback(frame(640, 480, 82, 90, 240));
        main.findViewById(R.id.btnCapture).performClick();
        Bitmap photo = decode(focusedCapture(main));
        View screen = main.findViewById(R.id.layRoot);
        // Width and height are swapped against the screen, and the red stays at the top middle.
        assertEquals(screen.getHeight(), photo.getWidth());
        assertEquals(screen.getWidth(), photo.getHeight());
        assertTrue(reddish(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 4)));
    }

    @Test
    public void controlsDriveTheCamera() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnFlash).performClick();
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());

        // With the flash feature reported, a fresh activity is started. Its flash click toggles
        // torch mode and the button's selected state.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        main = startMain();
        Camera camera = camera(main);
        View flash = main.findViewById(R.id.btnFlash);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(flash.isSelected());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        main.findViewById(R.id.btnGrid).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgGrid).getVisibility());
        main.findViewById(R.id.btnGrid).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgGrid).getVisibility());
        main.findViewById(R.id.btnGrid).performClick();
        // Starting and pausing a SettingsActivity stores the settings. load() then reads showGrid
        // back as true after the field is cleared, so the third click's state was saved.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause();
        AppManager.getInstance().showGrid = false;
        AppManager.getInstance().load();
        assertTrue(AppManager.getInstance().showGrid);

        ((SeekBar) main.findViewById(R.id.seekBarExposure)).setProgress(50);
        assertEquals("50%", ((TextView) main.findViewById(R.id.txtExp)).getText().toString());
        // The exposure filter is the first in the activity's filter group, and 50% maps to an
        // exposure of 1.0.
        assertEquals(1.0f, ((jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter) ((jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup)
                ReflectionHelpers.getField(main, "mFilter")).getFilters().get(0)).getExposure(), 0.001f);

        ((SeekBar) main.findViewById(R.id.seekBarZoom)).setProgress(2);
        assertEquals(2, camera.getParameters().getZoom());
        assertEquals("x 2.0", ((TextView) main.findViewById(R.id.txtZoom)).getText().toString());

        View preview = ((android.view.ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        // Two pointers whose spacing grows from 40 to 100 make a spread. This raises the zoom one
        // step, from 2 to 3, as checked after the gesture ends.
        preview.dispatchTouchEvent(pinch(40));
        preview.dispatchTouchEvent(pinch(100));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(3, camera.getParameters().getZoom());

        // A press and release 10 ms apart that move only 2 and 1 px count as a tap. The focus mark
        // is centred on the release x, within a pixel.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 120, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 102, 121, 0));
        View focus = main.findViewById(R.id.imgFocus);
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(102 - focus.getWidth() / 2, focus.getX(), 1);
        // After a successful focus and a second of main-looper time, the mark is hidden again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, focus.getVisibility());
    }

    /**
     * Pointer 0 stays at the origin and pointer 1 sits spacing pixels along x, so the two are
     * exactly spacing apart.
     */
    private static MotionEvent pinch(float spacing) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spacing;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void compassTurnsTheArrowAndShowsTheField() {
        // Sensors are added before the activity starts so it can register for them.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        AppManager.getInstance().isTrueNorth = false;
        MainActivity main = startMain();
        // Gravity along +z means the device lies flat. The field's horizontal part is (−30, 0),
        // pointing at the device's left, so the top faces east, 90°, and the arrow turns by −90°
        // against it. The field strength is √(30² + 40²) = 50 μT.
        sense(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        assertEquals("HEADING E 90° MAGNETIC", ((TextView) main.findViewById(R.id.txtHeading)).getText().toString());
        assertEquals(-90f, main.findViewById(R.id.imgCompass).getRotation(), 0);
        assertEquals("50 μT", ((TextView) main.findViewById(R.id.txtMagneticField)).getText().toString());
    }

    private static void sense(SensorManager sensors, int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    @Test
    public void headingAddsTheDeclinationOnlyForTrueNorth() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CompassMagnetic compass = new CompassMagnetic(app);
        TextView text = new TextView(app);
        compass.setAzimuthTextView(text, false);
        compass.start();
        // Declination for a fixed position at the current time; only its rounded value is compared
        // below.
        GeomagneticField field = new GeomagneticField(47.6f, -122.3f, 0, System.currentTimeMillis());
        AppManager settings = AppManager.getInstance();

        settings.geomagneticField = null;
        sense(sensors, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // The field's horizontal part lies along +y, so the magnetic heading is 0°. Gravity is
        // sent once and kept for the later field events.
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        assertEquals("HEADING 0° MAGNETIC", text.getText().toString());
        settings.geomagneticField = field;
        settings.isTrueNorth = false;
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        assertEquals("HEADING 0° MAGNETIC", text.getText().toString());
        settings.isTrueNorth = true;
        sense(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        // The declination is added only with isTrueNorth and a known field, so a 0° magnetic
        // heading reads as the rounded declination with TRUE.
        assertEquals("HEADING " + Math.round(field.getDeclination()) + "° TRUE", text.getText().toString());
        compass.stop();
    }

    @Test
    public void displayOrientationFollowsRotationAndFacing() {
        // The expected values fit the mirrored formula (360 − (270 + rotation) % 360) % 360 for a
        // front camera at 270°: 90 at rotation 0, 0 at 90 and 180 at 270. Camera 0 gives the same
        // answers.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity);
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
    }

    @Test
    public void clockFollowsTheChosenFormats() {
        AppManager.getInstance().dateFormatType = 1;
        AppManager.getInstance().timeFormatType = 1;
        // The format types are set before the activity starts, so its first lines already use
        // them. Type 1 means day-first dates and 12-hour time.
        grantCameraAndLocation();
        Date before = new Date();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Date after = new Date();
        assertNow(main, R.id.txtDate, before, after, "EEEE dd.MM.yyyy", null);
        assertNow(main, R.id.txtTime, before, after, "'LOCAL' hh:mm a", null);
        assertNow(main, R.id.txtGMTTime, before, after, "'GMT' hh:mm a", "UTC");

        AppManager.getInstance().dateFormatType = 0;
        AppManager.getInstance().timeFormatType = 0;
        before = new Date();
        // Pausing and resuming the same activity is enough for the type-0 formats to take effect:
        // month-first dates and 24-hour time with seconds.
        controller.pause().resume();
        idle();
        after = new Date();
        assertNow(main, R.id.txtDate, before, after, "EEEE MM.dd.yyyy", null);
        assertNow(main, R.id.txtTime, before, after, "'LOCAL' HH:mm:ss", null);
        assertNow(main, R.id.txtGMTTime, before, after, "'GMT' HH:mm:ss", "UTC");
    }

    /** The line shows a moment between before and after in the pattern (day names upper case). */
    private static void assertNow(Activity activity, int id, Date before, Date after, String pattern, String zone) {
        // Locale.US fixes English day names and AM/PM. A null zone keeps the default zone, for the
        // local lines.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (zone != null)
            format.setTimeZone(TimeZone.getTimeZone(zone));
        String shown = ((TextView) activity.findViewById(id)).getText().toString();
        assertTrue(shown, shown.equals(format.format(before).toUpperCase(Locale.US))
                || shown.equals(format.format(after).toUpperCase(Locale.US)));
    }
}
