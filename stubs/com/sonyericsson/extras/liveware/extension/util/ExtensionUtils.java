/*
 * Stand-in for the watch API library's ExtensionUtils (no registry serves that library).
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils {

	/** The android.resource URI of a resource of the extension's own package. */
	public static String getUriString(Context context, int resourceId) {
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
				+ resourceId;
	}
}
