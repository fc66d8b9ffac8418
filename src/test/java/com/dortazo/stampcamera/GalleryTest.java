/*
 * Robolectric tests of the gallery grid, the page viewer PhotoViewActivity and FileManager, run
 * against real files written into the Pictures folder the app reads. files() writes small JPEG
 * images under the given names with modification times a second apart and reloads FileManager, so
 * list order follows argument order. Sharing and playback go through a FileProvider whose content
 * URIs are compared with PROVIDED; the setup step makes that provider see the folder. viewer()
 * marks the window visible so the pager can settle on its page.
 */
package com.dortazo.stampcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTestBase {

    /**
     * The content URI prefix the FileProvider gives files in the folder; the file name follows it.
     */
    private static final String PROVIDED = "content://com.dortazo.stampcamera.provider/pictures/StampCamera/";

    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            app.getString(R.string.folder_name));

    // Robolectric's Pictures lies outside its external storage root; FileProvider caches roots statically.
    @Before
    public void providerSeesPictures() {
        // Two levels above the folder is the directory holding Pictures, which becomes the
        // external storage root so the provider's paths cover the folder; the cache is cleared so
        // roots built by an earlier test are not reused.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Files a second apart, oldest first; FileManager reloaded. */
    private File[] files(String... names) throws Exception {
        // mkdirs creates the folder for the first test that writes.
        dir.mkdirs();
        File[] out = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each file holds a 4x4 bitmap compressed as JPEG, so even files named .mp4 contain
            // image bytes.
            try (FileOutputStream os = new FileOutputStream(out[i] = new File(dir, names[i]))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            // A fixed base plus one second per index gives a strict order, which initPhotosPaths
            // sorts by.
            out[i].setLastModified(1_000_000_000_000L + i * 1000L);
        }
        FileManager.getInstance().initPhotosPaths();
        return out;
    }

    // Robolectric never draws app-invisible windows; the pager's smooth scroll settles only in draw.
    private PhotoViewActivity viewer(int pos) {
        PhotoViewActivity a = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(app, PhotoViewActivity.class).putExtra("pos", pos)).setup().get();
        // Without this call the pager never finishes scrolling to pos.
        a.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return a;
    }

    private static void confirmDelete(PhotoViewActivity viewer) {
        // The delete button opens an alert, and its positive button confirms.
        viewer.findViewById(R.id.btnDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper a second past the confirmation before the results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gridShowsVideoIconAndDurationAndOpensViewerAtTappedCell() throws Exception {
        File[] f = files("a.jpg", "b.mp4");
        // Only the .mp4 gets a duration, 65000 ms, which its cell must show as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(f[1])),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        idle();

        RecyclerView rec = gallery.findViewById(R.id.recView);
        assertTrue(rec.getLayoutManager() instanceof GridLayoutManager);
        // Two files give two cells.
        assertEquals(2, rec.getChildCount());
        View photo = rec.findViewHolderForAdapterPosition(0).itemView;
        View video = rec.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, photo.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:05", ((TextView) video.findViewById(R.id.txtLength)).getText().toString());

        // Tapping the second cell must open the viewer at position 1.
        video.findViewById(R.id.img).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));
    }

    @Test
    public void galleryBannerIsShownUnlessAdsAreRemoved() {
        assertEquals(View.VISIBLE, Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.adView).getVisibility());
        // A second activity is built after ads are removed, and its banner must be gone.
        AppManager.getInstance().isAdsRemoved = true;
        assertEquals(View.GONE, Robolectric.buildActivity(GalleryActivity.class).setup().get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void viewerTitlesPageAndSharesItThroughFileProvider() throws Exception {
        files("a.jpg", "b.jpg");
        PhotoViewActivity viewer = viewer(1);
        // The title is the position plus one over the count.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());

        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the provider URI of b.jpg, not a file URI.
        assertEquals(Uri.parse(PROVIDED + "b.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteScrollsAwayThenRemovesFileAndGalleryReloads() throws Exception {
        File[] f = files("a.jpg", "b.jpg", "c.jpg", "d.jpg");
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        RecyclerView rec = gallery.get().findViewById(R.id.recView);
        idle();
        assertEquals(4, rec.getChildCount());
        // Paused so that the resume below runs with fileDeleted set.
        gallery.pause();

        PhotoViewActivity viewer = viewer(0);
        // Deleting the first of four removes it from disk, moves b.jpg to position 0 and sets the
        // title to 1/3.
        confirmDelete(viewer);
        assertFalse(f[0].exists());
        assertEquals(f[1].getAbsolutePath(), FileManager.getInstance().getPath(0));
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());

        // On resume the gallery reloads, clears fileDeleted and shows three cells.
        gallery.resume();
        idle();
        assertFalse(FileManager.getInstance().fileDeleted);
        assertEquals(3, rec.getChildCount());
    }

    @Test
    public void deletingOnlyFileDeletesAtOnceAndClosesViewer() throws Exception {
        File[] f = files("a.jpg");
        // With a single file there is no other page to scroll to, so the deletion happens at once
        // and the viewer closes.
        PhotoViewActivity viewer = viewer(0);
        confirmDelete(viewer);
        assertFalse(f[0].exists());
        assertEquals(0, FileManager.getInstance().getFilesCount());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPagePlayButtonOpensPlayerWithContentUri() throws Exception {
        files("a.mp4");
        PhotoViewActivity viewer = viewer(0);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The video page is a FrameLayout whose second child is the play button.
        ImageView play = (ImageView) ((FrameLayout) pager.getChildAt(0)).getChildAt(1);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(PROVIDED + "a.mp4", view.getDataString());
    }

    @Test
    public void tapOnPhotoTogglesBars() throws Exception {
        files("a.jpg");
        PhotoViewActivity viewer = viewer(0);
        View photo = ((ViewPager) viewer.findViewById(R.id.viewPager)).getChildAt(0);
        // Each tap toggles both bars between gone and visible.
        photo.performClick();
        View top = viewer.findViewById(R.id.layBar), bottom = viewer.findViewById(R.id.bottomBar);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void fileManagerListsOldestFirstAndDeletesByPosition() throws Exception {
        FileManager fm = FileManager.getInstance();
        // Run before any file is written, when the folder lists nothing, so getLastPhotoUri gives
        // null.
        fm.initPhotosPaths();
        assertNull(fm.getLastPhotoUri());

        File[] f = files("b.jpg", "a.jpg", "c.mp4");
        // a.jpg gets b.jpg's time, so the name decides and a.jpg sorts first of the two; c.mp4 is
        // made a second older and comes first of all.
        f[1].setLastModified(f[0].lastModified());
        f[2].setLastModified(f[0].lastModified() - 1000);
        // A subfolder must not be counted, so the count stays three.
        new File(dir, "sub").mkdir();
        fm.initPhotosPaths();
        assertEquals(3, fm.getFilesCount());
        assertEquals(f[2].getAbsolutePath(), fm.getPath(0));
        assertEquals(f[1].getAbsolutePath(), fm.getPath(1));
        // b.jpg wins the tie on name order as the later one, so it is the last entry.
        assertEquals(Uri.fromFile(f[0]).toString(), fm.getLastPhotoUri());

        fm.fileDeleted = false;
        // Removing position 1 moves b.jpg from 2 to 1, while the file itself stays on disk.
        fm.deleteFile(1);
        assertTrue(fm.fileDeleted);
        assertEquals(f[0].getAbsolutePath(), fm.getPath(1));
    }
}
