/*
 * Host side of the start command (scripts/start.sh): starts the stand-in server and runs the app in
 * Robolectric, Android's host here, as Android does: the Application from the manifest, the launcher
 * activity, then each activity and service that the app starts. It prints each screen's text when it
 * changes and turns each line of standard input into a remote key (DPAD_UP, DPAD_DOWN, DPAD_LEFT,
 * DPAD_RIGHT, DPAD_CENTER, ENTER, BACK) or into text typed into the focused field. The overlay-permission
 * settings screen is answered by granting the permission and returning, as a person would. The
 * display is a landscape 1080p television's, and the video decoder stand-in is installed.
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSettings;
import stubs.keystore.AndroidKeyStoreProvider;
import stubs.media.VideoDecoder;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {
    private static final String END = "\u0000end";

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsAppServer();
        boolean ok = new JUnitCore().run(StartApp.class).wasSuccessful();
        server.close();
        System.exit(ok ? 0 : 1);
    }

    private ActivityController<? extends Activity> current;
    private ServiceController<? extends Service> service;

    @Test
    public void run() throws Exception {
        AndroidKeyStoreProvider.install();
        VideoDecoder.install();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        Application app = RuntimeEnvironment.getApplication();
        // A TV is driven by keys, so its views are not in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        current = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                    ShadowSettings.setCanDrawOverlays(true);
                    current.pause().stop().restart().start().resume();
                } else {
                    if (current.get().isFinishing()) current.pause().stop().destroy(); else current.pause().stop();
                    current = start(next);
                }
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) service = startService(next); else service.withIntent(next).startCommand(0, 1);
            }
            String text = screen(current.get());
            if (!text.equals(shown)) {
                System.out.println("==== " + current.get().getClass().getSimpleName() + "\n" + text);
                shown = text;
            }
            String line = input.poll();
            if (END.equals(line)) break;
            if (line != null) handle(current.get(), line.trim());
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> startService(Intent intent) throws Exception {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        controller.startCommand(0, 1);
        return controller;
    }

    private static void handle(Activity activity, String line) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + line);
        View root = activity.getWindow().getDecorView();
        View focused = root.findFocus();
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            if (focused instanceof EditText) ((EditText) focused).append(line);
            return;
        }
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        handled |= activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Focus moves by the D-pad are Android's ViewRootImpl's part, which a dispatched key skips.
        if (!handled && direction != 0) {
            View next = focused == null ? null : FocusFinder.getInstance().findNextFocus((ViewGroup) root, focused, direction);
            if (next != null) next.requestFocus(direction); else if (focused == null) root.restoreDefaultFocus();
        }
    }

    private static boolean isInside(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) if (v == ancestor) return true;
        return false;
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collect(root, root.findFocus(), out);
        return out.toString();
    }

    private static void collect(View view, View focused, StringBuilder out) {
        if (!view.isShown()) return;
        // The focused view, or the texts inside a focused card, are marked with ">".
        String mark = focused != null && isInside(view, focused) ? "> " : "  ";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getTransformationMethod() != null
                    ? text.getTransformationMethod().getTransformation(text.getText(), text) : text.getText();
            if (shown.length() > 0) out.append(mark).append(shown).append('\n');
            else if (view == focused) out.append(mark).append("[").append(text.getHint()).append("]\n");
        }
        if (view instanceof PlayerView) {
            Player player = ((PlayerView) view).getPlayer();
            MediaItem item = player != null ? player.getCurrentMediaItem() : null;
            if (item != null && item.localConfiguration != null) {
                out.append("  playing ").append(item.localConfiguration.uri.getLastPathSegment()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), focused, out);
        }
    }
}
