/*
 * Expects the default style 0 before any save. It then saves style 2 and reads it back under the
 * same ANDROID_ID, and expects 0 again after switching to another ANDROID_ID.
 */
package pl.ixverix.smart_watch.controler;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings.Secure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void styleReadsBackOnTheSameDeviceOnly() {
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "1111aaaa2222bbbb");
		assertEquals(0, new Settings(app).type_view);

		Settings settings = new Settings(app);
		settings.type_view = 2;
		settings.save(app);
		assertEquals(2, new Settings(app).type_view);

		// A different ANDROID_ID here plays the part of another device.
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "3333cccc4444dddd");
		assertEquals(0, new Settings(app).type_view);
	}
}
