package com.calrovio.live_show;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrovio.live.MainActivity;
import com.calrovio.util.AppConfig;
import com.calrovio.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as a remote control would, for the start launcher and the screen tests: it
 * builds the activity against the stand-in server, sends keys to the window that has focus, runs
 * the main looper while the app's background work answers, and reads what the screen shows.
 */
public class Screen {
    public final MainActivity activity;
    /** Every text that showed at some point of the looper's rounds, in order. */
    public final java.util.Set<String> seen = new java.util.LinkedHashSet<>();

    private Screen(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the stand-in server (proxy setting) and MainActivity, and lets the start-up run (5 s). With
     * ShadowTvResources in the test's config the windows are out of touch mode, as on a TV box.
     */
    public static Screen start() throws Exception {
        StubServer.start();
        // the app runs once per process: a static that an earlier start in this JVM left set goes back
        AppConfig.isStartPlay = false;
        if (Shadow.extract(RuntimeEnvironment.getApplication().getResources()) instanceof ShadowTvResources) {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
        Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup().get());
        screen.seen.addAll(screen.texts());
        screen.settle(100);
        return screen;
    }

    /** Runs the main looper for half a second on the clock (see settle(int)). */
    public void settle() throws InterruptedException {
        settle(10);
    }

    /** Runs the main looper for the given rounds of 50 ms on the clock, while the background work answers. */
    public void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            seen.addAll(texts());
        }
    }

    /** Lets the clock run the given time (timers such as the 10 s auto-hide fire). */
    public void waitFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** A key by name (OK, MENU, INFO, BACK, UP, DOWN, LEFT, RIGHT, 0-9, or any KEYCODE_ name) or number. */
    public static int keyCode(String name) {
        String n = name.toUpperCase();
        if (n.equals("OK")) n = "DPAD_CENTER";
        if (n.matches("UP|DOWN|LEFT|RIGHT")) n = "DPAD_" + n;
        if (n.matches("\\d+") && n.length() > 1) return Integer.parseInt(n);
        return KeyEvent.keyCodeFromString(n.startsWith("KEYCODE_") ? n : "KEYCODE_" + n);
    }

    /** Presses and releases a key on the focused window, then runs the looper (0.5 s). */
    public void press(String key) throws InterruptedException {
        int code = keyCode(key);
        long now = SystemClock.uptimeMillis();
        View target = focusedRoot();
        target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        target.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, code, 0));
        settle();
    }

    /** The texts that show, window by window, top window last. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    /** The newest toast text, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The URL the player last handed its video view (its "startPlay: realURL:" log line), or null. */
    public static String videoUrl() {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("startPlay: realURL:") && !item.msg.startsWith("startPlay: realURL:error")) url = item.msg.substring(19);
        }
        return url;
    }

    /** Draws every window (the activity, then popups and dialogs) into one PNG. */
    public void snapshot(File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        List<WindowManager.LayoutParams> params = rootParams();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) continue;
            int x = 0, y = 0;
            if (i < params.size() && (params.get(i).gravity & Gravity.CENTER) == Gravity.CENTER) {
                x = (bitmap.getWidth() - root.getWidth()) / 2;
                y = (bitmap.getHeight() - root.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public View focusedRoot() {
        List<View> roots = roots();
        List<WindowManager.LayoutParams> params = rootParams();
        for (int i = roots.size() - 1; i >= 0; i--) {
            boolean focusable = i >= params.size()
                    || (params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (roots.get(i).isShown() && focusable) return roots.get(i);
        }
        return activity.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        return new ArrayList<>((List<View>) globalField("mViews"));
    }

    @SuppressWarnings("unchecked")
    private static List<WindowManager.LayoutParams> rootParams() {
        return new ArrayList<>((List<WindowManager.LayoutParams>) globalField("mParams"));
    }

    private static Object globalField(String name) {
        try {
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Object global = c.getMethod("getInstance").invoke(null);
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(global);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
