/*
 * Loads and saves the chosen screen theme, type_view, in the file type.data in the app's files
 * directory, through AESTranslator with the device's ANDROID_ID passed along. The constructor
 * reads the file and save writes it.
 */
package pl.ixverix.smart_watch.controler;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

public class Settings {
	public int type_view = 0;

	public Settings(Context context) {
		File connectData = new File(getOrCreatePathLocal(context), "type.data");
		String device_id = android.provider.Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// If getter returns null, or the text before the first '^' is not a number, type_view
		// stays 0; for example "2^x" gives 2.
		String data = AESTranslator.getter(connectData, device_id, true);
		if (data != null) {
			String[] ss = data.split("\\^");
			try {
				type_view = Integer.parseInt(ss[0]);
			} catch (Exception e) {

			}
		}

	}

	public void save(Context context) {
		File connectData = new File(getOrCreatePathLocal(context), "type.data");
		String device_id = android.provider.Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// Only the number is written, with no '^' fields after it.
		String data = "" + type_view;
		AESTranslator.saver(connectData, data, device_id, true,
				false);
		
	}

	public static String getOrCreatePathLocal(Context mContext) {
		ContextWrapper cw = new ContextWrapper(mContext);
		File file = cw.getFilesDir();
		return file.getAbsolutePath();
	}

}
