package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.norvilix.tomo2.MainActivity;
import com.norvilix.unityext.downloader.DownloadService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import signin.SocialSignIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a stand-in for the two hosts that run this app. As Android it launches MainActivity
 * through its lifecycle, answers permission requests, presses dialog buttons, back and the screen,
 * runs the app's activities started on top and hands their results back. As Unity it calls
 * MainActivity's public methods by name with one String. Commands come from standard input, one a
 * line (see README); after each it prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		if (!result.wasSuccessful()) result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	Application app;
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Integer> requestCodes = new ArrayList<>();
	int toasts;
	static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
	Intent permissionRequest;
	Activity permissionRequester;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		device(app);
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 2);
			if (stack.isEmpty() && w[0].equals("extra")) {
				String[] kv = w[1].split(" ", 2);
				launch.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
				continue;
			}
			if (stack.isEmpty()) launch(launch);
			if (line.trim().isEmpty()) continue;
			System.out.println("> " + line);
			try {
				command(w[0], w.length > 1 ? w[1] : "");
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("the app's process was killed");
				return;
			}
		}
		if (stack.isEmpty()) launch(launch);
	}

	/** What a device has and Robolectric starts without: an ANDROID_ID and sized storage. */
	public static void device(Application app) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).mkdirs();
		for (java.io.File dir : new java.io.File[] {android.os.Environment.getDataDirectory(),
				android.os.Environment.getExternalStorageDirectory(), app.getExternalFilesDir("")}) {
			ShadowStatFs.registerStats(dir, 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
		}
	}

	void launch(Intent launch) {
		System.out.println("> launch " + launch.getExtras());
		push(MainActivity.class, launch, -1);
		settle();
	}

	/** A new activity on top: the one below pauses first, as on a device. */
	void push(Class<? extends Activity> cls, Intent intent, int requestCode) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		stack.add(open(cls, intent));
		requestCodes.add(requestCode);
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	void command(String name, String arg) throws Exception {
		switch (name) {
			case "grant":
			case "deny":
				answerPermissions(name.equals("grant"));
				return;
			case "click":
				click(arg);
				return;
			case "back": {
				// A showing dialog has the focus, as on a device.
				Dialog dialog = ShadowDialog.getLatestDialog();
				android.view.Window.Callback target = dialog != null && dialog.isShowing() ? dialog : top();
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				return;
			}
			case "touch": {
				String[] xy = arg.split(" ");
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				long now = SystemClock.uptimeMillis();
				top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				top().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
			case "signin": {
				String[] sa = arg.split(" ", 2);
				SocialSignIn.signIn(sa[0], sa[1]);
				return;
			}
			default:
				callUnity(name, arg);
		}
	}

	void callUnity(String name, String arg) throws Exception {
		Activity main = stack.get(0).get();
		Method method = MainActivity.class.getMethod(name, String.class);
		Object ret = method.invoke(main, arg);
		if (method.getReturnType() != void.class) System.out.println("returns " + ret);
	}

	void answerPermissions(boolean grant) {
		if (permissionRequest == null) {
			System.out.println("no permission request is pending");
			return;
		}
		Intent request = permissionRequest;
		permissionRequest = null;
		answerPermissions(permissionRequester, request, grant);
	}

	/** Answers the system's permission screen as Android does, through the activity's result. */
	public static void answerPermissions(Activity requester, Intent request, boolean grant) {
		String[] names = request.getStringArrayExtra(EXTRA_NAMES);
		int[] results = new int[names.length];
		java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant)
			shadowOf(requester.getApplication()).grantPermissions(names);
		else
			shadowOf(requester.getApplication()).denyPermissions(names);
		Intent data = new Intent().putExtra(EXTRA_NAMES, names).putExtra(EXTRA_RESULTS, results);
		shadowOf(requester).receiveResult(request, Activity.RESULT_OK, data);
	}

	void click(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.isShown() && label.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
		}
		System.out.println("no button " + label);
	}

	/** Runs a second of the main looper's clock, with the app's threads, then shows the screen. */
	void settle() {
		boolean changed = true;
		for (int round = 0; changed && round < 20; round++) {
			run(1000);
			changed = runStartedActivities() | endFinishedActivities();
		}
		show();
	}

	/**
	 * Runs the main looper for the given time of its clock, 100 ms at a time. A viewer's main loop
	 * posts itself again at once, so the looper is never idle: each step runs at most a few tasks.
	 */
	public static void run(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < millis; t += 100) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			for (int i = 0; i < 4 && !looper.isIdle(); i++) looper.runOneTask();
			giveSurfaces();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static final java.util.Map<android.view.SurfaceView, Boolean> surfaces = new java.util.WeakHashMap<>();

	/** Each laid-out surface view gets its surface once, as the device's compositor gives it. */
	static void giveSurfaces() {
		for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews())
			giveSurfaces(root);
	}

	static void giveSurfaces(android.view.View view) {
		if (view instanceof android.view.SurfaceView && !(view instanceof android.widget.VideoView)
				&& view.getWidth() > 0 && surfaces.put((android.view.SurfaceView) view, true) == null) {
			android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
			for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) giveSurfaces(group.getChildAt(i));
		}
	}

	/** Opens an activity as Android does; it is shown before it resumes, so no idling is needed. */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume();
	}

	boolean runStartedActivities() {
		boolean changed = false;
		for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
			Activity activity = controller.get();
			org.robolectric.shadows.ShadowActivity.IntentForResult started;
			while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
				Intent intent = started.intent;
				ComponentName component = intent.getComponent();
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					permissionRequest = intent;
					permissionRequester = activity;
					System.out.println("permission request: " + String.join(", ", intent.getStringArrayExtra(EXTRA_NAMES)));
					continue;
				}
				System.out.println("started " + describe(intent));
				if (component != null && component.getPackageName().equals(app.getPackageName())) {
					try {
						Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
						push(cls, intent, started.requestCode);
						changed = true;
					} catch (ClassNotFoundException e) {
						System.out.println("error: " + e);
					}
				}
			}
		}
		return changed;
	}

	boolean endFinishedActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i > 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) continue;
			ShadowActivity shadow = shadowOf(activity);
			System.out.println("finished " + activity.getClass().getSimpleName() + " result " + shadow.getResultCode()
					+ (shadow.getResultIntent() != null ? " " + shadow.getResultIntent().getExtras() : ""));
			stack.remove(i).pause().stop().destroy();
			int requestCode = requestCodes.remove(i);
			Activity caller = stack.get(i - 1).get();
			if (requestCode >= 0)
				shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			if (i == stack.size()) stack.get(i - 1).resume();
			changed = true;
		}
		return changed;
	}

	static String describe(Intent intent) {
		return intent.getAction() + " " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : "")
				+ " " + intent.getDataString() + " " + intent.getExtras();
	}

	void show() {
		System.out.println("top: " + top().getClass().getSimpleName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder sb = new StringBuilder("dialog:");
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				if (title != null && title.length() > 0) sb.append(" [").append(title).append("]");
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				if (message != null) sb.append(" ").append(message);
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.isShown()) sb.append(" (").append(button.getText()).append(")");
				}
			} else {
				sb.append(" ").append(dialog.getClass().getSimpleName());
				TextView text = find(dialog.getWindow().getDecorView(), TextView.class);
				if (text != null) sb.append(" ").append(text.getText());
			}
			System.out.println(sb);
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The first view of the given type in a view tree. */
	public static <T> T find(android.view.View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
