/*
 * Keeps setStream's decoded picture in the static wallpaper field, and no device wallpaper
 * changes.
 */
package device;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service, listed in robolectric.properties: Robolectric
 * 4.18.1's own shadow needs an SDK 36 class and cannot load on SDK 35. It keeps the last picture
 * set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	public static Bitmap wallpaper;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return org.robolectric.util.ReflectionHelpers.callConstructor(WallpaperManager.class);
	}

	@Implementation
	protected void setStream(InputStream data) {
		wallpaper = BitmapFactory.decodeStream(data);
	}
}
