/*
 * Plays a script of host requests against the extension service in one Robolectric test. run sets
 * up the phone and registers two receivers: one keeps the registration values, and one writes each
 * bitmap to a numbered PNG. It then turns each script line into a service intent, a battery
 * broadcast or a session with the configuration activity. After every line it waits in settle
 * until bitmaps stop arriving. configure depends on values kept from an earlier register line.
 */
package pl.ixverix.smart_watch.controler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: does the host app's part under Robolectric (the phone). It reads the host's
 * requests, one a line, from the file named by -Drequests, hands each to the extension service,
 * prints the registration answer and the log, and saves each bitmap that the watch would show as
 * target/watch-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchHostExample {

	static final String HOST = "com.example.watch.host";

	final Application app = RuntimeEnvironment.getApplication();
	final List<byte[]> shown = new ArrayList<byte[]>();
	/**
	 * This is set by the registration receiver and stays null until a register line has run.
	 */
	ContentValues registration;

	@Test
	public void run() throws Exception {
		// Sends log output to the console, which is how the log gets printed.
		ShadowLog.stream = System.out;
		// The phone has an ANDROID_ID and a SIM with mobile data on.
		android.provider.Settings.Secure.putString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
		TelephonyManager sim = app.getSystemService(TelephonyManager.class);
		shadowOf(sim).setDataEnabled(true);
		// Maps subscription 1 to this same manager and makes it the default data subscription, so
		// a lookup through the default data subscription finds data enabled.
		shadowOf(sim).setTelephonyManagerForSubscriptionId(1, sim);
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);

		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				registration = intent.getParcelableExtra(ExtensionService.EXTRA_REGISTRATION_VALUES);
				int[] api = intent.getIntArrayExtra(ExtensionService.EXTRA_API_VERSIONS);
				System.out.println("registration: control API " + api[0] + ", sensor " + api[1]
						+ ", notification " + api[2] + ", widget " + api[3] + "; display supported: "
						+ intent.getBooleanExtra(ExtensionService.EXTRA_DISPLAY_SUPPORTED, false)
						+ "; values: " + registration);
			}
		}, new IntentFilter(ExtensionService.ACTION_REGISTRATION));
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(intent.getByteArrayExtra(ControlExtension.EXTRA_PNG));
				// The name is chosen after adding, so the first bitmap is watch-1.png. The target
				// directory must exist, otherwise the write fails and the RuntimeException stops
				// the run.
				File png = new File("target/watch-" + shown.size() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					out.write(shown.get(shown.size() - 1));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				System.out.println("watch shows " + png.getAbsolutePath());
			}
		}, new IntentFilter(ControlExtension.ACTION_SHOW_BITMAP));

		ServiceController<SampleExtensionService> service =
				Robolectric.buildService(SampleExtensionService.class).create();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
			// Splitting after trimming means a blank line gives one empty word and is skipped, as
			// is a line starting with #.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			Intent request = new Intent(ExtensionService.ACTION_CONTROL)
					.putExtra(ExtensionService.EXTRA_HOST_PACKAGE, HOST)
					.putExtra(ExtensionService.EXTRA_REQUEST, w[0]);
			// The first word is the request name. Words not handled below, such as start, resume,
			// pause, stop or destroy, are sent as ACTION_CONTROL unchanged.
			switch (w[0]) {
			case "register":
				// A register line switches the action. The request extra stays on, but
				// ExtensionService reads it only for ACTION_CONTROL.
				request.setAction(ExtensionService.ACTION_REGISTER)
						.putExtra(ExtensionService.EXTRA_WIDTH, Integer.parseInt(w[1]))
						.putExtra(ExtensionService.EXTRA_HEIGHT, Integer.parseInt(w[2]));
				break;
			case "touch":
				// press and long map to their own actions, and any other word gives a release.
				request.putExtra(ExtensionService.EXTRA_TOUCH_ACTION,
						w[1].equals("press") ? Control.Intents.TOUCH_ACTION_PRESS
								: w[1].equals("long") ? Control.Intents.TOUCH_ACTION_LONGPRESS
										: Control.Intents.TOUCH_ACTION_RELEASE)
						.putExtra(ExtensionService.EXTRA_X, Integer.parseInt(w[2]))
						.putExtra(ExtensionService.EXTRA_Y, Integer.parseInt(w[3]));
				break;
			case "swipe":
				request.putExtra(ExtensionService.EXTRA_DIRECTION, Integer.parseInt(w[1]));
				break;
			case "battery":
				app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(w[1]))
						.putExtra(BatteryManager.EXTRA_SCALE, Integer.parseInt(w[2])));
				// A battery line is a broadcast, not a service request, so clearing request skips
				// startCommand.
				request = null;
				break;
			case "configure":
				configure(w);
				request = null;
				break;
			}
			if (request != null) {
				service.withIntent(request).startCommand(0, 0);
			}
			// This runs after every line, including battery and configure lines, so bitmaps from
			// later redraws are saved before the next line.
			settle();
		}
	}

	/** Opens the configuration activity that the registration names and clicks its menu. */
	@SuppressWarnings("unchecked")
	void configure(String[] w) throws Exception {
		// Launches whichever class the registration named. A register line must come first,
		// otherwise registration is null and this throws.
		ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class
				.forName(registration.getAsString("configurationActivity"))).setup();
		for (int i = 1; i < w.length; i++) {
			// next clicks Next, and any other word clicks Previous. Each click moves the page and
			// so saves the style.
			shadowOf(screen.get()).clickMenuItem(
					w[i].equals("next") ? R.id.action_next : R.id.action_previous);
		}
		screen.pause().stop().destroy();
	}

	/** Waits out the control's 500 ms redraws, which run on a Timer thread. */
	void settle() throws InterruptedException {
		// Waits until a full second passes with no new bitmap. Each new bitmap restarts the
		// second, so a run of redraws is waited out completely.
		long quiet = System.currentTimeMillis() + 1000;
		int seen = shown.size();
		while (System.currentTimeMillis() < quiet) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shown.size() != seen) {
				seen = shown.size();
				quiet = System.currentTimeMillis() + 1000;
			}
			Thread.sleep(50);
		}
	}
}
