package com.norvilix.tomo2;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as Android does, with Unity's messages read back from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void clearUnity() {
		app = RuntimeEnvironment.getApplication();
		UnityPlayer.messages.clear();
		// A device always has its ANDROID_ID; Robolectric's starts empty.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	protected void grantStartPermissions() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.READ_MEDIA_VIDEO);
	}

	/** MainActivity through its lifecycle; with the start permissions held, init has run. */
	protected MainActivity startMain() {
		grantStartPermissions();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** What Unity heard, as "method(message)". */
	protected static List<String> unity() {
		List<String> out = new ArrayList<>();
		for (String[] m : UnityPlayer.messages) out.add(m[1] + "(" + m[2] + ")");
		return out;
	}
}
