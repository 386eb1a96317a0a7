/*
 * Covers the list of downloaded files in its video and audio tabs, opening a file in another app
 * or in the app's own preview, and the row menu's share and delete. It also covers the storage
 * permission flow. Before each test, setup writes two files: clip.mp4, which the tests expect
 * under the video tab, and song.m4a, which they expect under audio. openVideos() grants storage
 * and opens the videos screen, while the permission tests start without it and go through
 * PermissionRequester. row() lays out the list before it takes a view holder, and menu() taps an
 * entry in the popup opened by a row's options button.
 */
package com.ali.nooreddine.videodownloader.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.agapps.videodownloader.R;
import com.ali.nooreddine.videodownloader.AppTest;
import com.ali.nooreddine.videodownloader.MainActivity;
import com.ali.nooreddine.videodownloader.PermissionRequester;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideosTest extends AppTest {

    /**
     * Both storage permissions, granted together so the videos screen lists files without asking.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    private File folder;

    /**
     * Writes both files and registers metadata for each with the retriever shadow. Both files are
     * marked as having audio and a 125 second duration, and only the mp4 is marked as having
     * video.
     */
    @Before
    public void downloads() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "Video Downloader");
        folder.mkdirs();
        for (String name : new String[]{"clip.mp4", "song.m4a"}) {
            File file = new File(folder, name);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("media");
            }
            DataSource source = DataSource.toDataSource(app, Uri.parse(file.getAbsolutePath()));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            // 125000 milliseconds is 2 minutes 5 seconds.
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
            if (name.endsWith(".mp4")) {
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            }
        }
        // FileProvider keeps the roots it found first, and each test has its own external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private MainActivity openVideos() {
        shadowOf(app).grantPermissions(STORAGE);
        return startOn(R.id.nav_videos);
    }

    private View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.videos_list);
        // The list is measured and laid out at 1000x2000 so that holders are bound. Without a
        // layout, findViewHolderForAdapterPosition would find none to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowName(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.name)).getText().toString();
    }

    private int rows(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.videos_list)).getAdapter().getItemCount();
    }

    /** Taps an entry of the row's options menu. */
    private void menu(MainActivity activity, int position, int entry) {
        row(activity, position).findViewById(R.id.options).performClick();
        idle();
        // The options popup's content is a ListView. The tests use entry 0 to share and entry 1 to
        // delete.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(null, entry, 0);
        idle();
    }

    @Test
    public void downloadsAreListedInTheirTabs() {
        MainActivity activity = openVideos();
        assertEquals(1, rows(activity));
        assertEquals("clip.mp4", rowName(activity, 0));
        ((RadioButton) activity.findViewById(R.id.audio_btn)).setChecked(true);
        assertEquals(1, rows(activity));
        assertEquals("song.m4a", rowName(activity, 0));
    }

    @Test
    public void emptyTabShowsTheEmptyView() {
        new File(folder, "song.m4a").delete();
        MainActivity activity = openVideos();
        ((RadioButton) activity.findViewById(R.id.audio_btn)).setChecked(true);
        TextView empty = activity.findViewById(R.id.empty_view_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No audio downloaded yet.", empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.videos_list).getVisibility());
    }

    @Test
    public void tapPlaysTheFileInAnotherApp() {
        MainActivity activity = openVideos();
        row(activity, 0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The file is exposed through the app's FileProvider authority under the video_downloader
        // path, not as a file URI.
        assertEquals("content://com.agapps.videodownloader.provider/video_downloader/clip.mp4", play.getData().toString());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void withoutAPlayerTheVideoPlaysInTheApp() {
        MainActivity activity = openVideos();
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // and the app then opens its own preview.
        shadowOf(app).checkActivities(true);
        row(activity, 0).performClick();
        idle();
        assertTrue(screen(activity) instanceof MediaPreviewFragment);
    }

    /** Taps the audio file, with no app to play it. */
    private AudioPreviewFragment playAudio(MainActivity activity) {
        // Media info for the audio file lets the player shadow prepare it with a 125 second
        // duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, "song.m4a").getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        shadowOf(app).checkActivities(true);
        ((RadioButton) activity.findViewById(R.id.audio_btn)).setChecked(true);
        row(activity, 0).performClick();
        idle();
        return (AudioPreviewFragment) screen(activity);
    }

    @Test
    public void tapOnTheAudioPreviewShowsItsControlsAgain() throws Exception {
        MainActivity activity = openVideos();
        AudioPreviewFragment preview = playAudio(activity);
        assertTrue(preview.isPlaying());
        // The controller is private, so it is read through reflection.
        Field field = AudioPreviewFragment.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        MediaController controls = (MediaController) field.get(preview);
        // Four idle seconds let the controller hide, and a tap on the container must show it
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(controls.isShowing());
        activity.findViewById(R.id.container).performClick();
        assertTrue(controls.isShowing());
    }

    @Test
    public void audioPreviewPlaysAgainAfterTheAppComesBack() {
        // a released player throws, as a device's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        shadowOf(app).grantPermissions(STORAGE);
        // Built through a controller, unlike start(), so the activity can be taken through its
        // lifecycle below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.nav_videos);
        AudioPreviewFragment preview = playAudio(controller.get());
        // The app is paused, stopped and brought back. The preview must then be idle, and start()
        // must play, so the player cannot be the released one.
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(preview.isPlaying());
        preview.start();
        assertTrue(preview.isPlaying());
    }

    @Test
    public void shareSendsTheFile() {
        MainActivity activity = openVideos();
        menu(activity, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream URI must end with the row's file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/clip.mp4"));
    }

    /** The device's media store, as far as the delete uses it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so entries persist across tests in the same JVM. The delete test reads only
         * index 0.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri + " " + selectionArgs[0]);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void deleteAfterConfirmingRemovesTheFile() {
        // Registered under the media authority, so the app's media store delete reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainActivity activity = openVideos();
        menu(activity, 0, 1);
        assertEquals("Delete clip.mp4?", alertMessage());
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "clip.mp4").exists());
        // The media store delete targets the external video URI, with the file path as the
        // selection argument.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + " " + new File(folder, "clip.mp4").getPath(), MediaStoreProvider.deleted.get(0));
        assertEquals(0, rows(activity));
        // With the only video removed, the list empties and the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view_text).getVisibility());
    }

    private PermissionRequester askForStorage(MainActivity activity) {
        open(activity, R.id.nav_videos);
        // Without the permission, opening the videos screen starts PermissionRequester instead of
        // listing files.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequester.class.getName(), ask.getComponent().getClassName());
        // The requester is built from the started intent so that it gets the same extras.
        return Robolectric.buildActivity(PermissionRequester.class, ask).setup().get();
    }

    @Test
    public void grantingStorageListsTheDownloads() {
        MainActivity activity = start(null);
        PermissionRequester requester = askForStorage(activity);
        requester.findViewById(R.id.grant_btn).performClick();
        // The grant button asks for WRITE_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(requester).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        // Both permissions come back granted, so the requester finishes and the list fills with
        // the one video.
        requester.onRequestPermissionsResult(0x13, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(requester.isFinishing());
        assertEquals(1, rows(activity));
    }

    @Test
    public void denyingStorageClosesTheApp() {
        MainActivity activity = start(null);
        askForStorage(activity).findViewById(R.id.deny_btn).performClick();
        // Denying storage finishes MainActivity as well as the requester.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromThePermissionScreenDenies() {
        MainActivity activity = start(null);
        askForStorage(activity).onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askedBeforeGoesThroughTheAppSettings() {
        // A stored flag for the write permission marks it as asked before. In that case the
        // requester shows the disabled text and the grant button opens the app's details settings.
        app.getSharedPreferences("PERMISSIONS_PREFERENCES", Activity.MODE_PRIVATE).edit()
                .putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).commit();
        MainActivity activity = start(null);
        PermissionRequester requester = askForStorage(activity);
        assertEquals(app.getString(R.string.desc_storage_disabled),
                ((TextView) requester.findViewById(R.id.permissionDescription)).getText().toString());
        requester.findViewById(R.id.grant_btn).performClick();
        Intent settings = shadowOf(requester).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(STORAGE);
        // A result from the settings screen, with the permission now granted, finishes the
        // requester and lets the list load.
        shadowOf(requester).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(requester.isFinishing());
        assertEquals(1, rows(activity));
    }
}
