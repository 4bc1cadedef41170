/*
 * Exercises the signed-in main screen's media tab under Robolectric, against real files written
 * under the user's snapshot root. put writes the files before openMediaTab switches tabs. list
 * then finds the image or video page's RecyclerView through nested fragment managers, and rows
 * flattens the shown rows into a string such as "<user> 2, photo, photo" for tests to compare.
 * Long presses and dialog answers go through confirmLongPress and confirm.
 */
package com.jalvofen.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.activity.IjkPlayerActivity;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaFragmentTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private Activity main;
    private String me;

    @Before
    public void signIn() throws Exception {
        main = ProgramStart.signedIn("13800000001");
        // The stored user id, or an empty string if none is stored; the expected group titles
        // begin with it.
        me = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USRID", "");
    }

    @Test
    public void groupsThePhotosAndVideosOfTheUsersFolderThatExpandAndCollapse() throws Exception {
        put("2024-01-10_08_00_00.jpg");
        put("2024-01-10_08_01_00.jpg");
        // The text file is not expected to show up: the group count below is 2, for the two jpg
        // files only.
        put("notes.txt");
        openMediaTab(main);

        RecyclerView photos = list(main, "image");
        assertEquals(me + " 2, photo, photo", rows(photos));
        // Clicking the group header at row 0 collapses its cells, and a second click brings them
        // back.
        photos.getChildAt(0).performClick();
        assertEquals(me + " 2", rows(photos));
        photos.getChildAt(0).performClick();
        assertEquals(me + " 2, photo, photo", rows(photos));
        assertEquals(text(R.string.label_no_media), rows(list(main, "video")));
    }

    @Test
    public void aVideoPlaysUnderATitleMadeFromItsName() throws Exception {
        File video = put("recs/2024-01-10/2024-01-10_08_02_00.mp4");
        openMediaTab(main);
        RecyclerView videos = list(main, "video");
        assertEquals(me + " 1, video", rows(videos));

        // Row 0 is the group header, so row 1 is the video cell.
        videos.getChildAt(1).performClick();
        Activity player = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        assertEquals(video.getPath(), player.getIntent().getStringExtra(IjkPlayerActivity.VIDEO_URL));
        // The title comes from the file name: 2024-01-10_08_02_00.mp4 is expected as "2024-01-10
        // 08:02:00".
        assertEquals("2024-01-10 08:02:00", ((TextView) player.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertTrue(ProgramStart.describe(player).contains("Playing  " + video.getPath()));
    }

    @Test
    public void longPressDeletesAPhotoAWholeGroupOrAVideoAfterConfirming() throws Exception {
        File[] photos = {put("2024-01-10_08_00_00.jpg"), put("2024-01-10_08_01_00.jpg")};
        File video = put("recs/2024-01-10/2024-01-10_08_02_00.mp4");
        openMediaTab(main);
        RecyclerView photoList = list(main, "image");

        // Row 1 is the first photo cell; which of the two files goes is not fixed, only that
        // exactly one is removed.
        confirmLongPress(photoList, 1);
        assertTrue(photos[0].exists() != photos[1].exists());
        assertEquals(me + " 1, photo", rows(photoList));

        photoList.getChildAt(0).performClick(); // a collapsed group goes with its files
        // Long-pressing a group header deletes every file of the group, leaving only the
        // empty-media row.
        confirmLongPress(photoList, 0);
        assertFalse(photos[0].exists() || photos[1].exists());
        assertEquals(text(R.string.label_no_media), rows(photoList));

        RecyclerView videos = list(main, "video");
        confirmLongPress(videos, 1);
        assertFalse(video.exists());
        assertFalse(rows(videos).contains("video"));
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A file where the live view keeps the signed-in user's snapshots and recordings. */
    public static File put(String name) throws Exception {
        String user = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USRID", "");
        // The folder lies under the snapshot root for that user id; missing parent folders such as
        // recs/<date> are created.
        File f = new File(SDCardUtil.getScreenshotSaveRootPath(user), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // One byte is enough for the file to exist and be listed.
            out.write(1);
        }
        return f;
    }

    /** Goes to the main screen's media tab. */
    public static void openMediaTab(Activity main) throws Exception {
        main.findViewById(R.id.ll_media_list).performClick();
        // The empty-media row also counts as a child, so this wait ends even when one of the pages
        // has no files.
        ProgramStart.waitFor("the media lists", () -> list(main, "image").getChildCount() > 0
                && list(main, "video").getChildCount() > 0);
    }

    /** The list of the media tab's page for "image" or "video". */
    public static RecyclerView list(Activity main, String type) {
        // Each fragment of the activity is searched, and then each of its child fragments, for a
        // FolderFragment whose "type" argument matches and whose view exists.
        for (Fragment tab : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof FolderFragment && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                    return f.getView().findViewById(R.id.recycler_view__multimedia_image_list);
                }
            }
        }
        // Fails the calling test when no matching page has a view yet.
        throw new AssertionError("no " + type + " page");
    }

    /** The rows as shown: "folder count" for a group, then "photo" or "video" for each of its cells. */
    public static String rows(RecyclerView list) {
        // Runs the main looper for 100 ms so that pending list updates are shown before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.titleName);
            View play = row.findViewById(R.id.media_play);
            // A row with a title is a group header; a row with a play icon is a video cell when
            // the icon is visible and a photo cell otherwise; any other row is described by its
            // text.
            rows.append(i > 0 ? ", " : "").append(name != null
                    ? name.getText() + " " + ((TextView) row.findViewById(R.id.titleCount)).getText()
                    : play != null ? (play.getVisibility() == View.VISIBLE ? "video" : "photo")
                    : ProgramStart.describe(row).trim());
        }
        return rows.toString();
    }

    static void confirmLongPress(RecyclerView list, int row) {
        list.getChildAt(row).performLongClick();
        confirm();
    }

    /** Says yes to the question asked. */
    public static void confirm() {
        // Clicks the sure button of the most recently shown dialog, so that dialog must be the one
        // that was just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }
}
