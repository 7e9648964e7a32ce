/*
 * Stand-in for the watch API library's extension service base (no registry serves that library).
 * The host app sends its requests as intents to this service, each naming the host's package: it
 * registers the extension, answering with a broadcast to the host, and drives one control a host.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

	/** Request: register, with the host's display size in EXTRA_WIDTH and EXTRA_HEIGHT. */
	public static final String ACTION_REGISTER = "com.sonyericsson.extras.liveware.extension.REGISTER";
	/** Request: EXTRA_REQUEST is start, resume, pause, stop, destroy, touch or swipe. */
	public static final String ACTION_CONTROL = "com.sonyericsson.extras.liveware.extension.CONTROL";
	/** Answer to ACTION_REGISTER, sent to the host's package. */
	public static final String ACTION_REGISTRATION = "com.sonyericsson.extras.liveware.extension.REGISTRATION";

	public static final String EXTRA_HOST_PACKAGE = "host_package";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_REQUEST = "request";
	public static final String EXTRA_TOUCH_ACTION = "touch_action";
	public static final String EXTRA_X = "x";
	public static final String EXTRA_Y = "y";
	public static final String EXTRA_DIRECTION = "direction";
	/** Control, sensor, notification and widget API versions. */
	public static final String EXTRA_API_VERSIONS = "api_versions";
	public static final String EXTRA_REGISTRATION_VALUES = "registration_values";
	public static final String EXTRA_DISPLAY_SUPPORTED = "display_supported";

	private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

	protected abstract RegistrationInformation getRegistrationInformation();

	public abstract ControlExtension createControlExtension(String hostAppPackageName);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
		if (ACTION_REGISTER.equals(intent.getAction())) {
			RegistrationInformation info = getRegistrationInformation();
			sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(host)
					.putExtra(EXTRA_API_VERSIONS, new int[] { info.getRequiredControlApiVersion(),
							info.getRequiredSensorApiVersion(), info.getRequiredNotificationApiVersion(),
							info.getRequiredWidgetApiVersion() })
					.putExtra(EXTRA_REGISTRATION_VALUES, info.getExtensionRegistrationConfiguration())
					.putExtra(EXTRA_DISPLAY_SUPPORTED, info.isDisplaySizeSupported(
							intent.getIntExtra(EXTRA_WIDTH, 0), intent.getIntExtra(EXTRA_HEIGHT, 0))));
		} else if (ACTION_CONTROL.equals(intent.getAction())) {
			String request = intent.getStringExtra(EXTRA_REQUEST);
			if ("start".equals(request)) {
				mControls.put(host, createControlExtension(host));
			}
			ControlExtension control = mControls.get(host);
			switch (request) {
			case "start":
				control.onStart();
				break;
			case "resume":
				control.onResume();
				break;
			case "pause":
				control.onPause();
				break;
			case "stop":
				control.onStop();
				break;
			case "destroy":
				control.onDestroy();
				mControls.remove(host);
				break;
			case "touch":
				control.onTouch(new ControlTouchEvent(intent.getIntExtra(EXTRA_TOUCH_ACTION, 0),
						intent.getIntExtra(EXTRA_X, 0), intent.getIntExtra(EXTRA_Y, 0)));
				break;
			case "swipe":
				control.onSwipe(intent.getIntExtra(EXTRA_DIRECTION, 0));
				break;
			}
		}
		return START_NOT_STICKY;
	}
}
