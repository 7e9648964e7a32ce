/*
 * Stand-in for the watch API library's ControlExtension (no registry serves that library): the
 * base of a control that the host app drives, and that shows its screens on the watch through the
 * host.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class ControlExtension {

	/** Sent to the host app's package with the bitmap to show, as PNG bytes. */
	public static final String ACTION_SHOW_BITMAP =
			"com.sonyericsson.extras.liveware.extension.util.control.SHOW_BITMAP";
	public static final String EXTRA_PNG = "png";

	protected final Context mContext;
	private final String mHostAppPackageName;

	public ControlExtension(Context context, String hostAppPackageName) {
		mContext = context;
		mHostAppPackageName = hostAppPackageName;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onTouch(ControlTouchEvent event) {
	}

	public void onSwipe(int direction) {
	}

	/** Hands the bitmap to the host app, which shows it on the watch. */
	protected void showBitmap(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		mContext.sendBroadcast(new Intent(ACTION_SHOW_BITMAP).setPackage(mHostAppPackageName)
				.putExtra(EXTRA_PNG, png.toByteArray()));
	}
}
