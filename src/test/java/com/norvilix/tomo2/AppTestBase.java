/*
 * Base class for the MainActivity tests. Each test starts from an empty UnityPlayer.messages list
 * and a prepared device, drives the activity through Robolectric, and reads back what reached
 * Unity. Permission screens are answered by finding the started permission request and feeding its
 * result back. Dialog clicks idle the main looper so that posted work runs before the next
 * assertion.
 */
package com.norvilix.tomo2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;

import com.unity3d.player.Start;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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
		// messages is static, so it is emptied before each test; otherwise earlier tests' messages
		// would show up in unity().
		UnityPlayer.messages.clear();
		Start.device(app);
	}

	protected void grantStartPermissions() {
		// With these permissions held, startMain skips the phone and storage permission dialogs.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.READ_MEDIA_VIDEO);
	}

	/** Answers the system's permission screen through the activity's result, as Android does. */
	protected static void answerPermissions(Activity activity, boolean grant) {
		ShadowActivity.IntentForResult request;
		// Other activities started for a result are skipped and discarded until the permission
		// request is reached.
		do {
			request = shadowOf(activity).getNextStartedActivityForResult();
		} while (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
		Start.answerPermissions(activity, request.intent, grant);
		idle();
	}

	/** The showing alert dialog. */
	protected static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that has been dismissed counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** MainActivity through its lifecycle; with the start permissions held, init has run. */
	protected MainActivity startMain() {
		grantStartPermissions();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets work posted during setup, such as init, finish before the activity is returned.
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** What Unity heard, as "method(message)". */
	protected static List<String> unity() {
		List<String> out = new ArrayList<>();
		// Index 1 of each message is the method and index 2 the argument; index 0 is left out.
		for (String[] m : UnityPlayer.messages) out.add(m[1] + "(" + m[2] + ")");
		return out;
	}
}
