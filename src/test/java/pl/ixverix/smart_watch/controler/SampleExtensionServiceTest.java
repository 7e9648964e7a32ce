/*
 * Runs the extension service under Robolectric in place of a host app. Each test sends register or
 * control intents through send, which adds the host package and drains the main looper. One
 * receiver collects what comes back: registration answers go into answers, and shown bitmaps,
 * decoded from PNG, go into shown. The tests check the registration values, the style drawn at
 * resume, redraws after a battery broadcast or a release, and that pause stops both the pending
 * redraw and the battery receiver.
 */
package pl.ixverix.smart_watch.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Drives the extension service as the host app does, and reads the bitmaps it hands the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleExtensionServiceTest {

	final Application app = RuntimeEnvironment.getApplication();
	final List<Intent> answers = new ArrayList<Intent>();
	final List<Bitmap> shown = new ArrayList<Bitmap>();
	ServiceController<SampleExtensionService> service;

	@Before
	public void host() {
		// Settings reads a value back only under the ANDROID_ID it was saved with (see
		// SettingsTest), so every test sets the same one before anything is saved.
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "1111aaaa2222bbbb");
		// One receiver handles both actions: anything that is not a registration answer is taken
		// as a bitmap to show.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ExtensionService.ACTION_REGISTRATION)) {
					answers.add(intent);
				} else {
					byte[] png = intent.getByteArrayExtra(ControlExtension.EXTRA_PNG);
					shown.add(BitmapFactory.decodeByteArray(png, 0, png.length));
				}
			}
		}, filter(ExtensionService.ACTION_REGISTRATION, ControlExtension.ACTION_SHOW_BITMAP));
		service = Robolectric.buildService(SampleExtensionService.class).create();
	}

	@Test
	public void registrationGivesTheValuesAndAcceptsOnlyTheControlSize() {
		// 220 by 176 is expected to be accepted. 128 by 128 is expected to be refused, which is
		// checked on the second answer.
		register(220, 176);
		register(128, 128);
		assertEquals(2, answers.size());
		int[] api = answers.get(0).getIntArrayExtra(ExtensionService.EXTRA_API_VERSIONS);
		assertEquals(1, api[0]);
		assertEquals(0, api[1] + api[2] + api[3]);
		ContentValues values = answers.get(0).getParcelableExtra(ExtensionService.EXTRA_REGISTRATION_VALUES);
		assertEquals(ScreenSlideActivity.class.getName(), values.getAsString("configurationActivity"));
		assertEquals(app.getPackageName(), values.getAsString("packageName"));
		// The expected icon URI is built the same way as ExtensionUtils.getUriString: scheme,
		// package, then the resource id.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.drawable.ikona_sw,
				values.getAsString("iconLargeUri"));
		assertTrue(answers.get(0).getBooleanExtra(ExtensionService.EXTRA_DISPLAY_SUPPORTED, false));
		assertFalse(answers.get(1).getBooleanExtra(ExtensionService.EXTRA_DISPLAY_SUPPORTED, true));
	}

	@Test
	public void resumeShowsTheSavedStyle() {
		Settings settings = new Settings(app);
		// The style is saved before start, so the control created by start finds style 2 already
		// stored.
		settings.type_view = 2;
		settings.save(app);
		control("start");
		control("resume");
		Bitmap screen = shown.get(0);
		assertEquals(220, screen.getWidth());
		assertEquals(176, screen.getHeight());
		assertColor(0xECEFF1, screen, 2, 2); // s_background
		assertColor(0x0277BD, screen, 25, 20); // s_wifi_on
		assertColor(0x424242, screen, 135, 128); // s_batery, with no bar below 0.15
	}

	@Test
	public void batteryBroadcastRedrawsWithItsBar() throws Exception {
		control("start");
		control("resume");
		// 57 of 100 is a level of 0.57. Index 1 is taken because index 0 is the bitmap drawn at
		// resume.
		battery(57, 100);
		Bitmap screen = nextBitmap(1);
		assertColor(0xFFD600, screen, 150, 128); // batery_50 reaches past batery_25
		assertColor(0x9E9E9E, screen, 175, 128); // but not as far as batery_75
	}

	@Test
	public void releaseTogglesTheTappedQuarterAndRedraws() throws Exception {
		WifiManager wifi = app.getSystemService(WifiManager.class);
		AudioManager audio = app.getSystemService(AudioManager.class);
		control("start");
		control("resume");

		// Neither this press nor the release at 160,130 is expected to change wifi or the ringer.
		// The next two releases are expected to switch wifi off at 50,40 and the ringer to silent
		// at 50,130.
		touch(Control.Intents.TOUCH_ACTION_PRESS, 50, 40);
		touch(Control.Intents.TOUCH_ACTION_RELEASE, 160, 130);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		touch(Control.Intents.TOUCH_ACTION_RELEASE, 50, 40);
		touch(Control.Intents.TOUCH_ACTION_RELEASE, 50, 130);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertColor(0x757575, nextBitmap(1), 25, 20); // wifi_off

		// The swipe is sent without EXTRA_DIRECTION, so the service passes the default 0, which
		// the second log line under the tag is expected to show.
		control("swipe");
		assertEquals("onSwipe() 0", ShadowLog.getLogsForTag("SampleControlExtension").get(1).msg);
	}

	@Test
	public void pauseCancelsTheRedrawAndUnregistersTheBatteryReceiver() throws Exception {
		control("start");
		control("resume");
		touch(Control.Intents.TOUCH_ACTION_RELEASE, 50, 40);
		control("pause");
		// A full second and a drained looper give any leftover redraw time to appear, so a size of
		// 1 means only the resume bitmap was sent.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
	}

	static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}

	void register(int width, int height) {
		send(new Intent(ExtensionService.ACTION_REGISTER).putExtra(ExtensionService.EXTRA_WIDTH, width)
				.putExtra(ExtensionService.EXTRA_HEIGHT, height));
	}

	void control(String request) {
		send(new Intent(ExtensionService.ACTION_CONTROL).putExtra(ExtensionService.EXTRA_REQUEST, request));
	}

	void touch(int action, int x, int y) {
		send(new Intent(ExtensionService.ACTION_CONTROL).putExtra(ExtensionService.EXTRA_REQUEST, "touch")
				.putExtra(ExtensionService.EXTRA_TOUCH_ACTION, action).putExtra(ExtensionService.EXTRA_X, x)
				.putExtra(ExtensionService.EXTRA_Y, y));
	}

	/**
	 * This is sent to the app as the system's battery broadcast would be, carrying only level and
	 * scale.
	 */
	void battery(int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
	}

	void send(Intent request) {
		// Every request needs the host package, because the service keeps one control per host and
		// addresses its broadcasts to that package.
		service.withIntent(request.putExtra(ExtensionService.EXTRA_HOST_PACKAGE, "com.example.watch.host"))
				.startCommand(0, 0);
		// Draining the main looper delivers the service's broadcasts to the receiver before send
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the control's delayed redraw, which runs on a Timer thread. */
	Bitmap nextBitmap(int index) throws InterruptedException {
		// This makes up to 100 waits of 50 ms, about 5 seconds. If the bitmap still has not come,
		// shown.get throws and the test fails.
		for (int i = 0; i < 100 && shown.size() <= index; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shown.get(index);
	}

	static void assertColor(int rgb, Bitmap bitmap, int x, int y) {
		int pixel = bitmap.getPixel(x, y);
		// Each channel may differ by at most 8. For 0x0277BD, a pixel of 0x0A77BD passes on red
		// (10 minus 2 is 8), but 0x0B77BD fails (9).
		assertTrue(String.format("%06x at %d,%d, not %06x", pixel & 0xffffff, x, y, rgb),
				Math.abs(Color.red(pixel) - (rgb >> 16 & 0xff)) < 9
						&& Math.abs(Color.green(pixel) - (rgb >> 8 & 0xff)) < 9
						&& Math.abs(Color.blue(pixel) - (rgb & 0xff)) < 9);
	}
}
