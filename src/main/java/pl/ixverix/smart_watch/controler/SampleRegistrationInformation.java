package pl.ixverix.smart_watch.controler;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The sample registration information class is an implementation of an abstract
 * RegistrationInformation.
 * <p/>
 * It will provide the requirements of this extension, needed by the registration
 * helper to perform validation when doing such action.
 * <p/>
 * Furthermore it will also provide the specific contentValues which are needed
 * in order to perform an registration of the extension.
 */
public class SampleRegistrationInformation extends RegistrationInformation {

    final Context mContext;

    /**
     * Creates a sample registration information class.
     * 
     * @param context The context.
     */
    protected SampleRegistrationInformation(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return a integer.
     */
    @Override
    public int getRequiredControlApiVersion() {
        // Needs control API version 1; sensor, notification and widget APIs are not used, hence 0
        // for each.
        return 1;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return a integer.
     */
    @Override
    public int getRequiredSensorApiVersion() {
        return 0;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return a integer.
     */
    @Override
    public int getRequiredNotificationApiVersion() {
        return 0;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return a integer.
     */
    @Override
    public int getRequiredWidgetApiVersion() {
        return 0;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return the registration values.
     */
    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        // The same icon serves as the host app icon, the extension icon and the black and white
        // icon.
        final String iconHostapp = ExtensionUtils.getUriString(mContext,
                R.drawable.ikona_sw);

        final String iconExtension = ExtensionUtils.getUriString(mContext,
                R.drawable.ikona_sw);

        final String iconExtensionBw = ExtensionUtils.getUriString(mContext,
                R.drawable.ikona_sw);

        ContentValues values = new ContentValues();
        // The host offers ScreenSlideActivity as this extension's settings screen.
        values.put("configurationActivity",
                ScreenSlideActivity.class.getName());
        

        values.put("configurationText",
                mContext.getString(R.string.configuration_text));
        values.put("name", mContext.getString(R.string.extension_name));
        // The host uses this key to identify the extension's registration, so it must stay the
        // same for the extension to stay registered as the same entry.
        values.put("extension_key", "com.sonyericsson.extras.liveware.extension.samplecontrol.key"); 
        values.put("iconLargeUri", iconHostapp);
        values.put("extensionIconUri", iconExtension);
        values.put("extensionIconUriBlackWhite", iconExtensionBw);
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName()); 
        return values;
    }

    /**
     * See the {@link RegistrationInformation} for more information.
     * 
     * @return a boolean.
     */
    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // Only a display exactly the size of the smart_watch_2 control dimensions is accepted,
        // since the control always renders a bitmap of that size.
        return width == SampleControlSmartWatch.getSupportedControlWidth(mContext)
                && height == SampleControlSmartWatch.getSupportedControlHeight(mContext);
    }
}
