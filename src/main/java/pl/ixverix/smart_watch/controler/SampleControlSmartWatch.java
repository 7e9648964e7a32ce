/*
 * Renders a status screen for the watch and sends it with showBitmap. onResume inflates a layout
 * off-screen, sets each indicator's drawable from the current wifi, mobile data, ringer and
 * battery state, and draws the layout into a bitmap. The battery receiver and the touch handler
 * each schedule a one-shot Timer that calls onResume after 500 ms, so the screen is redrawn after
 * a state change. The timer field is shared by these paths and guarded by the control's monitor.
 * onPause, onStop and onDestroy cancel the timer and unregister the receiver, while onResume
 * registers it again.
 */
package pl.ixverix.smart_watch.controler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The control for SmartWatch draws a status screen with wifi, mobile data,
 * sound and battery indicators and toggles them on touch.
 */
class SampleControlSmartWatch extends ControlExtension {

	/**
	 * The width
	 */
	private final int width;

	/**
	 * The height
	 */
	private final int height;

	/**
	 * Bitmap configuration to use
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

	/**
	 * Used for system services, receiver registration and Settings, while layout inflation uses
	 * the inherited mContext.
	 */
	Context context = null;
	/**
	 * The pending one-shot redraw, or null when none is scheduled; every path that cancels it also
	 * sets it to null so the next event can schedule a new one.
	 */
	private Timer timer = null;

	/**
	 * Battery fraction from the last broadcast, level divided by scale, so 45 of 100 gives 0.45;
	 * it stays 0.0 until a broadcast arrives, so a render before that shows no bars.
	 */
	private Double batery_value = 0.0;

	/**
	 * Theme index, reloaded from Settings on every onResume; 0, 1 and 2 pick drawable sets and any
	 * other value falls back to the same drawables as 0.
	 */
	int type_view = 1;

	/**
	 * Create sample control.
	 * 
	 * @param hostAppPackageName
	 *            Package name of host application.
	 * @param context
	 *            The context.
	 * @param handler
	 *            The handler to use
	 */
	SampleControlSmartWatch(String hostAppPackageName, Context context,
			Handler handler) {
		super(context, hostAppPackageName);
		if (handler == null) {
			throw new IllegalArgumentException("handler == null");
		}
		// Width and height are read once from dimension resources and size both the bitmap and the
		// layout.
		width = getSupportedControlWidth(context);
		height = getSupportedControlHeight(context);

		this.context = context;
	}

	/**
	 * Returns the control width in pixels; isDisplaySizeSupported compares the watch display
	 * against this value and the height below.
	 */
	public static int getSupportedControlWidth(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_width);
	}

	/**
	 * Get supported control height.
	 * 
	 * @param context
	 *            The context.
	 * @return the height.
	 */
	public static int getSupportedControlHeight(Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_height);
	}

	@Override
	public synchronized void onDestroy() {
		// Cancels any pending redraw before unregistering, so no timer thread calls onResume after
		// the control is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		stopReceiver();
	}

	@Override
	public void onStart() {
	}

	@Override
	public synchronized void onStop() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;

		stopReceiver();
	}
	
	/**
	 * Tracks whether batteryReceiver is registered so that repeated onResume calls register it
	 * only once.
	 */
	boolean reciver_on = false;

	void stopReceiver() {
		reciver_on = false;
		// unregisterReceiver throws when the receiver is not registered; catching that makes
		// repeated stops harmless.
		try {
			context.unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
	}

	void startReceiver() {
		if (reciver_on == false) {
			try {
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED);
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
				// current battery state at once and the receiver schedules a redraw with real
				// data.
				context.registerReceiver(batteryReceiver, filter);
				// The flag is set only after registration succeeds, so a failed attempt is retried
				// on the next onResume.
				reciver_on = true;
			} catch (Exception e) {
			}
		}
	}

	/** Stores the battery level and schedules a redraw. */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to -1 when missing from the intent.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// The cast happens before the division so that 45/100 gives 0.45 instead of integer 0.
			batery_value = (double) level / scale;
			synchronized (SampleControlSmartWatch.this) {
				// A redraw is scheduled only when none is pending, so a burst of broadcasts
				// produces a single redraw 500 ms later.
				if (timer == null) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer's own thread, not the handler's, so onResume and
							// the timer field are locked on the control.
							onResume();
						}
					}, 500);
				}
			}
		}
	};

	@Override
	public synchronized void onResume() {
		// The pending redraw is cancelled because this call redraws now.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;

		startReceiver();

		// The stored theme is read on every redraw, so a change saved by the configuration screen
		// shows up on the next render.
		Settings settings = new Settings(context);
		type_view = settings.type_view;

		Bitmap mBackground = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
		mBackground.setDensity(DisplayMetrics.DENSITY_DEFAULT);

		FrameLayout root = new FrameLayout(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
		root.setLayoutParams(lp);

		// Inflating with a non-null root attaches the layout to root and returns root, so
		// sampleLayout is the root FrameLayout.
		FrameLayout sampleLayout = (FrameLayout) FrameLayout.inflate(mContext,
				R.layout.sample_control_2, root);

		// The layout must be measured and laid out before draw; otherwise its views have no size
		// and nothing is painted.
		sampleLayout.measure(width, height);

		sampleLayout.layout(0, 0, sampleLayout.getMeasuredWidth(),
				sampleLayout.getMeasuredHeight());

		FrameLayout back = (FrameLayout) sampleLayout.findViewById(R.id.back);
		View wifi = sampleLayout.findViewById(R.id.wifi);
		View network = sampleLayout.findViewById(R.id.network);
		View sound = sampleLayout.findViewById(R.id.sound);
		View batery = sampleLayout.findViewById(R.id.batery);

		switch (type_view) {
		case 0:
			back.setBackgroundResource(R.drawable.background);
			batery.setBackgroundResource(R.drawable.batery);
			break;

		case 1:
			back.setBackgroundResource(R.drawable.a_background);
			batery.setBackgroundResource(R.drawable.batery);
			break;

		case 2:
			back.setBackgroundResource(R.drawable.s_background);
			batery.setBackgroundResource(R.drawable.s_batery);
			break;

		default:
			back.setBackgroundResource(R.drawable.background);
			batery.setBackgroundResource(R.drawable.batery);
			break;
		}

		// Wifi
		try {
			// Each indicator is set in its own try block, so a failure in one leaves the others
			// set and the failed one keeps the layout's default drawable.
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			switch (type_view) {
			case 0:
				wifi.setBackgroundResource(wifiManager.isWifiEnabled() ? R.drawable.wifi_on
						: R.drawable.wifi_off);
				break;

			case 1:
				// Theme 1 shares the "on" drawable with theme 0 and differs only in the "off"
				// drawable; the same holds for network and sound.
				wifi.setBackgroundResource(wifiManager.isWifiEnabled() ? R.drawable.wifi_on
						: R.drawable.a_wifi_off);
				break;

			case 2:
				wifi.setBackgroundResource(wifiManager.isWifiEnabled() ? R.drawable.s_wifi_on
						: R.drawable.s_wifi_off);
				break;

			default:
				wifi.setBackgroundResource(wifiManager.isWifiEnabled() ? R.drawable.wifi_on
						: R.drawable.wifi_off);
				break;
			}

		} catch (Exception e) {
		}

		try {
			// network
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Mobile data state comes from calling the hidden getMobileDataEnabled method by
			// reflection on the manager's runtime class; if that method is missing, the network
			// icon keeps its default.
			Class<?> cmClass = Class.forName(mConnectivity.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			boolean mobile_on = (Boolean) (method.invoke(mConnectivity));

			switch (type_view) {
			case 0:
				network.setBackgroundResource(mobile_on ? R.drawable.network_on
						: R.drawable.network_off);
				break;

			case 1:
				network.setBackgroundResource(mobile_on ? R.drawable.network_on
						: R.drawable.a_network_off);
				break;

			case 2:
				network.setBackgroundResource(mobile_on ? R.drawable.s_network_on
						: R.drawable.s_network_off);
				break;

			default:
				network.setBackgroundResource(mobile_on ? R.drawable.network_on
						: R.drawable.network_off);
				break;
			}

		} catch (Exception e) {
		}

		try {
			boolean isAudio = false;
			AudioManager manager = (AudioManager) context
					.getApplicationContext().getSystemService(
							Context.AUDIO_SERVICE);
			// Only silent counts as sound off, so vibrate mode counts as sound on.
			isAudio = manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;

			switch (type_view) {
			case 0:
				sound.setBackgroundResource(isAudio ? R.drawable.sound_on
						: R.drawable.sound_off);
				break;

			case 1:
				sound.setBackgroundResource(isAudio ? R.drawable.sound_on
						: R.drawable.a_sound_off);
				break;

			case 2:
				sound.setBackgroundResource(isAudio ? R.drawable.s_sound_on
						: R.drawable.s_sound_off);
				break;

			default:
				sound.setBackgroundResource(isAudio ? R.drawable.sound_on
						: R.drawable.sound_off);
				break;
			}

		} catch (Exception e) {
		}

		try {

			View batery_25 = sampleLayout.findViewById(R.id.batery_25);
			View batery_50 = sampleLayout.findViewById(R.id.batery_50);
			View batery_75 = sampleLayout.findViewById(R.id.batery_75);
			View batery_100 = sampleLayout.findViewById(R.id.batery_100);

			// Only theme 2 uses its own bar drawable; every other theme uses batery_status.
			switch (type_view) {
			case 2:
				batery_25.setBackgroundResource(R.drawable.s_batery_status);
				batery_50.setBackgroundResource(R.drawable.s_batery_status);
				batery_75.setBackgroundResource(R.drawable.s_batery_status);
				batery_100.setBackgroundResource(R.drawable.s_batery_status);
				break;

			default:
				batery_25.setBackgroundResource(R.drawable.batery_status);
				batery_50.setBackgroundResource(R.drawable.batery_status);
				batery_75.setBackgroundResource(R.drawable.batery_status);
				batery_100.setBackgroundResource(R.drawable.batery_status);
				break;
			}

			// At most one bar is shown: under 0.15 none, then 25, 50, 75 and 100 at the cutoffs
			// 0.4, 0.65 and 0.9; for example 0.45 shows batery_50 and exactly 0.9 shows
			// batery_100.
			if (batery_value < 0.15) {
				batery_25.setVisibility(View.GONE);
				batery_50.setVisibility(View.GONE);
				batery_75.setVisibility(View.GONE);
				batery_100.setVisibility(View.GONE);

			} else if (batery_value < 0.4) {
				batery_25.setVisibility(View.VISIBLE);
				batery_50.setVisibility(View.GONE);
				batery_75.setVisibility(View.GONE);
				batery_100.setVisibility(View.GONE);

			} else if (batery_value < 0.65) {
				batery_25.setVisibility(View.GONE);
				batery_50.setVisibility(View.VISIBLE);
				batery_75.setVisibility(View.GONE);
				batery_100.setVisibility(View.GONE);

			} else if (batery_value < 0.9) {
				batery_25.setVisibility(View.GONE);
				batery_50.setVisibility(View.GONE);
				batery_75.setVisibility(View.VISIBLE);
				batery_100.setVisibility(View.GONE);

			} else {
				batery_25.setVisibility(View.GONE);
				batery_50.setVisibility(View.GONE);
				batery_75.setVisibility(View.GONE);
				batery_100.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
		}

		// The laid-out views are painted into the bitmap, and the finished bitmap is handed to
		// showBitmap.
		Canvas canvas = new Canvas(mBackground);
		sampleLayout.draw(canvas);
		showBitmap(mBackground);
	}

	public static void setMargins(View v, int l, int t, int r, int b) {
		// The margins change only when the view's params support them; otherwise the call does
		// nothing.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	@Override
	public synchronized void onPause() {
		// Pausing behaves like onStop: the pending redraw is dropped and battery updates stop
		// until the next onResume.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		stopReceiver();
	}

	/**
	 * Switches mobile data by reading the manager's private mService field and invoking its
	 * setMobileDataEnabled(boolean) by reflection; any reflection failure propagates to the
	 * caller.
	 */
	private void setMobileDataEnabled(Context context, boolean enabled)
			throws Exception {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass = Class
				.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);

		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	@Override
	public synchronized void onTouch(final ControlTouchEvent event) {
		// Only release events act. The screen splits at x 110 and y 88: top-left toggles wifi,
		// top-right toggles mobile data and bottom-left toggles the ringer. A point on either
		// split line or in the bottom-right toggles nothing and only schedules the redraw.
		if (event.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
			int x = event.getX();
			int y = event.getY();

			if (x < 110 && y < 88) {
				Log.d("SampleControlExtension", "action = "
						+ event.getAction() + "; x = " + x + "; y = " + y);

				// wifi
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// Wifi is set to the opposite of its current state.
				wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
			}

			else if (x > 110 && y < 88) {
				// network
				try {
					ConnectivityManager mConnectivity = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					Class<?> cmClass = Class.forName(mConnectivity.getClass()
							.getName());
					Method method = cmClass
							.getDeclaredMethod("getMobileDataEnabled");
					method.setAccessible(true);
					boolean mobile_on = (Boolean) (method
							.invoke(mConnectivity));

					// Mobile data is set to the opposite of the state just read.
					setMobileDataEnabled(context, !mobile_on);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (x < 110 && y > 88) {
				// sound
				try {
					boolean isAudio = false;
					AudioManager manager = (AudioManager) context
							.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
					isAudio = manager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
					// The ringer goes from silent to normal, or from any other mode to silent, so
					// vibrate mode goes to silent.
					manager.setRingerMode(isAudio ? AudioManager.RINGER_MODE_SILENT
							: AudioManager.RINGER_MODE_NORMAL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A redraw is scheduled 500 ms later on the Timer thread; it calls the synchronized
			// onResume, which shows the toggled state.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						onResume();
					}
				}, 500);
			}
		}
	}

	@Override
	public void onSwipe(int direction) {
		// Swipes are logged and then passed to the superclass unchanged.
		Log.d("SampleControlExtension", "onSwipe() " + direction);
		super.onSwipe(direction);
	}
}
