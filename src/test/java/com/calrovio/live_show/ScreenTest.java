/*
 * Checks the main screen through remote keys and touch: start-up texts, the channel list, the menu
 * rows for source, favourite, scale and boot start, the info bar, the touch source panel, key
 * routing while the menu shows, and typed channel numbers. Each test gets a fresh Screen from
 * start with ShadowTvResources, so windows are out of touch mode and lists select rows on focus. A
 * popup is read as the top focusable window root. The number of roots tells whether a popup is
 * open.
 */
package com.calrovio.live_show;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovio.live.MainActivity;
import com.calrovio.live.R;
import com.calrovio.live_data.model.ConnectionInfo;

import org.junit.Before;
import org.song.videoplayer.DemoQSVideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen's jobs, each through MainActivity as it starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowTvResources.class)
public class ScreenTest {
    private Screen s;

    @Before
    public void start() throws Exception {
        s = Screen.start();
    }

    /**
     * Read again after each step, since keys change the channel.
     */
    private ConnectionInfo current() {
        return s.activity.liveShowView.getCurrentChannel();
    }

    /**
     * Any window beyond the activity's own counts as the popup, and focusedRoot picks the topmost
     * focusable one.
     */
    private View popup() {
        return Screen.roots().size() > 1 ? s.focusedRoot() : null;
    }

    @Test
    public void startShowsLoadingThenPlaysWithChannelInfo() {
        // seen holds texts from every looper round since start, so a message that has since gone
        // still counts.
        assertTrue(s.seen.contains("正在加载节目列表"));
        assertNotNull(s.videoUrl());
        ConnectionInfo c = current();
        assertTrue(s.seen.contains(c.getTitle()));
        // The number shows zero-padded to four digits, so 7 reads 0007.
        assertTrue(s.texts().contains(String.format("%04d", c.getNum())));
        assertTrue(s.texts().contains(c.getTitle()));
    }

    @Test
    public void okListOpensOnCurrentCategoryMovesAndPlays() throws Exception {
        ConnectionInfo before = current();
        s.press("OK");
        ListView classes = (ListView) popup().findViewById(R.id.lvClass);
        // The class list opens on the playing channel's category.
        assertEquals(before.getTypeIndex(), classes.getSelectedItemPosition());
        // Left, Down, Right and OK move one class down and play a channel from it, which closes
        // the list.
        s.press("LEFT");
        s.press("DOWN");
        s.press("RIGHT");
        s.press("OK");
        assertEquals(1, Screen.roots().size());
        assertEquals(before.getTypeIndex() + 1, current().getTypeIndex());
        assertNotEquals(before.getEpgId(), current().getEpgId());

        // Reopened, the list closes by itself after 10 s of clock.
        s.press("OK");
        assertEquals(2, Screen.roots().size());
        s.waitFor(10000);
        assertEquals(1, Screen.roots().size());
    }

    @Test
    public void okListOpenedOnAnotherCategoryShowsTheFirstOneWhenItIsClicked() throws Exception {
        // MENU, Down and OK mark the current channel favourite on the menu's second row; the list
        // is then used to switch to a channel in the next class.
        ConnectionInfo favourite = current();
        s.press("MENU");
        s.press("DOWN");
        s.press("OK");
        s.press("BACK");
        s.press("OK");
        s.press("LEFT");
        s.press("DOWN");
        s.press("RIGHT");
        s.press("OK");
        s.press("OK");
        ListView classes = (ListView) popup().findViewById(R.id.lvClass);
        ListView channels = (ListView) popup().findViewById(R.id.lvChannels);
        // Opened on that other class, the first row is not the favourite; after a click on class
        // 0, the first row is the channel that was marked.
        assertNotEquals(favourite.getEpgId(), ((ConnectionInfo) channels.getAdapter().getItem(0)).getEpgId());
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        s.settle();
        assertEquals(favourite.getEpgId(), ((ConnectionInfo) channels.getAdapter().getItem(0)).getEpgId());
    }

    @Test
    public void menuSourceFavouriteScaleBackAndTripleMenu() throws Exception {
        String firstSource = s.videoUrl();
        s.press("MENU");
        ListView menu = (ListView) popup().findViewById(R.id.menu_list);
        // The menu has six rows; Right on the first row changes the source, so the URL differs.
        assertEquals(6, menu.getCount());
        s.press("RIGHT");
        assertNotEquals(firstSource, s.videoUrl());
        s.press("DOWN");
        s.press("OK");
        assertTrue(current().isFavorite());
        s.press("DOWN");
        s.press("RIGHT");
        // Two Downs from the source row reach the scale row; Right stores zoom 0 (read with 2 as
        // the default) and sizes the video 4:3 to the 720-high screen, 960 wide.
        assertEquals(0, com.calrovio.live_data.prefs.PreferenceStore.getInstance()
                .getInt(com.calrovio.util.AppConfig.zoomInfoKey, 2));
        assertEquals(720 * 4 / 3, Screen.find(s.activity.getWindow().getDecorView(), DemoQSVideoView.class)
                .getLayoutParams().width);
        s.press("BACK");
        assertEquals(1, Screen.roots().size());

        // Opening the menu and pressing MENU twice more finishes the activity.
        s.press("MENU");
        s.press("MENU");
        s.press("MENU");
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void bootStartRowOnOpensTheScreenWhenTheBoxStartsAndOffDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        s.press("MENU");
        // Five Downs reach the sixth row; OK turns boot start on, so a BOOT_COMPLETED broadcast
        // starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
        for (int i = 0; i < 5; i++) s.press("DOWN");
        s.press("OK");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        s.settle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second OK turns it off, and the same broadcast starts nothing.
        s.press("OK");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        s.settle(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void infoShowsNumberNameAndProgrammesThenHides() throws Exception {
        // 11 s of clock lets the start-up info bar hide before INFO is tested.
        s.waitFor(11000);
        TextView num = (TextView) s.activity.findViewById(R.id.info_channel_num_new);
        assertFalse(num.isShown());
        s.press("INFO");
        ConnectionInfo c = current();
        assertEquals(String.format("%04d", c.getNum()), num.getText().toString());
        assertTrue(s.texts().contains(c.getTitle()));
        String now = ((TextView) s.activity.findViewById(R.id.current_program_name_new)).getText().toString();
        String next = ((TextView) s.activity.findViewById(R.id.next_program_name_new)).getText().toString();
        // The current programme name must be set, must differ from the next one and must not be
        // the waiting text.
        assertFalse(now.isEmpty() || now.equals(next) || now.equals(s.activity.getString(R.string.waiting)));
        s.waitFor(10000);
        assertFalse(num.isShown());
    }

    @Test
    public void touchOnTheRightOpensSourcesAndPicksOne() throws Exception {
        String firstSource = s.videoUrl();
        long t = SystemClock.uptimeMillis();
        // A touch release at x 1200 of the 1280-wide screen, at mid height, opens the source panel
        // with one row for each URL of the channel.
        s.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1200, 360, 0));
        s.settle(10);
        View panel = s.activity.findViewById(R.id.ll_select_channel);
        assertTrue(panel.isShown());
        RecyclerView rows = (RecyclerView) s.activity.findViewById(R.id.lv_channel);
        assertEquals(current().getUrls().size(), rows.getAdapter().getItemCount());
        // Clicking the second row plays another source.
        rows.getChildAt(1).performClick();
        s.settle(10);
        assertNotEquals(firstSource, s.videoUrl());
    }

    @Test
    public void keyGateKeepsKeysFromTheActivityWhileTheMenuShows() throws Exception {
        ConnectionInfo before = current();
        s.press("MENU");
        long t = SystemClock.uptimeMillis();
        View decor = s.activity.getWindow().getDecorView();
        // Keys sent to the activity's decor view while the menu window is up must not change the
        // channel.
        decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0));
        decor.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0));
        s.settle(10);
        assertEquals(before.getEpgId(), current().getEpgId());
    }

    @Test
    public void typedNumberWithoutChannelShowsNoSuchChannel() throws Exception {
        // Two presses of 1 type channel 11; with no such channel, the top bar shows the number,
        // two spaces and the no-channel text.
        s.press("1");
        s.press("1");
        TextView top = (TextView) s.activity.findViewById(R.id.top_programname);
        assertEquals("11  " + s.activity.getString(R.string.no_channel), top.getText().toString());
    }
}
