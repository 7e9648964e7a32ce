/*
 * Stand-in for the watch API library's RegistrationInformation (no registry serves that library):
 * what an extension tells the host when it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

	public abstract int getRequiredControlApiVersion();

	public abstract int getRequiredSensorApiVersion();

	public abstract int getRequiredNotificationApiVersion();

	public abstract int getRequiredWidgetApiVersion();

	public abstract ContentValues getExtensionRegistrationConfiguration();

	public abstract boolean isDisplaySizeSupported(int width, int height);
}
