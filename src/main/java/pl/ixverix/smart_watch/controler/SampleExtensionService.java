package pl.ixverix.smart_watch.controler;

import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The extension service that the host app calls: it registers the extension and creates the
 * control for each host that starts one.
 */
public class SampleExtensionService extends ExtensionService {

	@Override
	protected RegistrationInformation getRegistrationInformation() {
		return new SampleRegistrationInformation(this);
	}

	@Override
	public ControlExtension createControlExtension(String hostAppPackageName) {
		// Each start gets a new control. new Handler() binds to the looper of the thread that
		// calls this.
		return new SampleControlSmartWatch(hostAppPackageName, this, new Handler());
	}
}
