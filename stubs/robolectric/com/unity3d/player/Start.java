package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;

import kr.co.welrirex.playercore.ShadowCoreLib;

import signin.SocialSignIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a stand-in for the two hosts that run this app. As Android it launches MainActivity
 * through its lifecycle, answers permission requests, presses dialog buttons, back and the screen,
 * runs the app's activities started on top and hands their results back, and covers the app with
 * the outside screens it starts (settings, recogniser, mail, market, browser) until they return. As
 * Unity it calls MainActivity's public methods by name with one String, and the app's other
 * classes through `call`; as the viewer's engine it hands over the requests of `engine`. Commands
 * come from standard input, one a line (see README); after each it prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {Start.Caller.class, Start.WebFrame.class, Start.Lens.class})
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
	/** An outside screen covering the app: the intent, its request code and its caller. */
	ShadowActivity.IntentForResult outside;
	Activity outsideCaller;
	/** The objects Unity made for `call`, and its listeners, one of each class. */
	final Map<Class<?>, Object> objects = new HashMap<>();
	final Map<Class<?>, Object> listeners = new HashMap<>();
	final java.util.Set<android.app.Notification> notifications =
			java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	/** Extras that Android hands back as a list of strings. */
	static final List<String> LIST_EXTRAS = Arrays.asList(android.speech.RecognizerIntent.EXTRA_RESULTS);
	static final String[] PACKAGES = {"com.norvilix.tomo2", "com.norvilix.unityext.external", "com.norvilix.unityext.util",
			"com.norvilix.unityext.downloader", "com.norvilix.unityext.purchase", "com.norvilix.angelplayer",
			"com.norvilix.angelplayer.progressivedownload", "com.norvilix.angelplayer.widevine",
			"kr.co.welrirex.playercore", "kr.co.welrirex.viewer"};

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The device's shared storage is a folder that the start's user can see and fill.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("target", "sdcard").toAbsolutePath());
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		device(app);
		cameras(app);
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
		MediaStore.scanner(app);
		// The display's frames come with the clock, rather than each moving the clock on.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		playMedia = true;
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(player, true));
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// A medium that does not open never prepares; its player hears the error instead.
			String path = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
			boolean opens = opens(path);
			System.out.println("media: " + path + (opens ? " opens" : " does not open"));
			org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info =
					new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(mediaDuration < 0 ? Integer.MAX_VALUE : mediaDuration, opens ? 0 : -1);
			if (mediaDuration < 0) info.duration = -1;
			if (!opens) refused.put(info, true);
			return info;
		});
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class);
		String line;
		boolean launched = false;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 2);
			if (!launched && w[0].equals("extra")) {
				String[] kv = w[1].split(" ", 2);
				launch.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
				continue;
			}
			if (!launched) {
				launch(launch);
				launched = true;
			}
			if (line.trim().isEmpty() || stack.isEmpty()) continue;
			System.out.println("> " + line);
			try {
				command(w[0], w.length > 1 ? w[1] : "");
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				System.out.println("error: " + cause);
				if (cause.getStackTrace().length > 0) System.out.println("  at " + cause.getStackTrace()[0]);
			}
			settle();
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("the app's process was killed");
				return;
			}
			if (stack.isEmpty()) return;
		}
		if (!launched) launch(launch);
	}

	/** What a device has and Robolectric starts without: an ANDROID_ID and sized storage (every folder on a volume). */
	public static void device(Application app) {
		// The same fixed ANDROID_ID is given on every run, where a real device has its own value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).mkdirs();
		for (java.io.File dir : new java.io.File[] {new java.io.File("/"), android.os.Environment.getDataDirectory(),
				android.os.Environment.getExternalStorageDirectory(), app.getExternalFilesDir("")}) {
			ShadowStatFs.registerStats(dir, 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
		}
		// Android's URL.getContent() hands back the stream, where this JVM would decode an image.
		try {
			java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
				@Override
				public Object getContent(java.net.URLConnection connection) throws java.io.IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// Set once per process; it does the same for every later sandbox.
		}
	}

	/** The device's media store: the scanner indexes each file it is told of, and rows go by their path. */
	public static class MediaStore extends android.content.ContentProvider {
		static final java.util.Set<String> files = new java.util.LinkedHashSet<>();

		static void scanner(Application app) {
			android.content.IntentFilter scan = new android.content.IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scan.addDataScheme("file");
			app.registerReceiver(new android.content.BroadcastReceiver() {
				@Override
				public void onReceive(android.content.Context context, Intent intent) {
					files.add(intent.getData().getPath());
				}
			}, scan);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every known path comes back in one _data column whatever the uri, projection,
			// selection, arguments or order, unlike Android's MediaStore, which filters and shapes
			// its rows by them.
			android.database.MatrixCursor rows = new android.database.MatrixCursor(new String[] {"_data"});
			for (String file : files) rows.addRow(new Object[] {file});
			return rows;
		}

		@Override
		public String getType(android.net.Uri uri) {
			// No MIME type is given for any uri, where Android's MediaStore names one for its
			// media uris.
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			// The uri and every value but _data are ignored, and the id handed back is the set's
			// size rather than a row id as Android's MediaStore gives: after inserting paths a and
			// b the id is 2, and inserting a again gives 2 once more.
			files.add(values.getAsString("_data"));
			return android.content.ContentUris.withAppendedId(uri, files.size());
		}

		/** Takes the one selection the app makes, `_data = ?`. */
		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			// The uri and the selection text are not read, so any selection removes the path in
			// args[0].
			return files.remove(args[0]) ? 1 : 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			// Always 0 here and nothing changes, unlike Android's MediaStore, which updates the
			// rows the selection matches.
			return 0;
		}
	}

	/** The phone's back and front cameras. */
	static void cameras(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		int[] facings = {android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT};
		for (int id = 0; id < facings.length; id++) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			info.facing = facings[id];
			info.orientation = id == 0 ? 90 : 270;
			org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
		}
	}

	/** A camera's lens focuses a moment after it is asked, and a picture is a JPEG of a plain grey scene. */
	@org.robolectric.annotation.Implements(android.hardware.Camera.class)
	public static class Lens extends org.robolectric.shadows.ShadowCamera {
		@org.robolectric.annotation.RealObject
		android.hardware.Camera camera;

		@org.robolectric.annotation.Implementation
		@Override
		protected void autoFocus(android.hardware.Camera.AutoFocusCallback callback) {
			super.autoFocus(callback);
			// The focus always succeeds, 300 ms of the main looper's clock later, where a device's
			// lens can fail to focus.
			new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> invokeAutoFocusCallback(true, camera), 300);
		}

		@org.robolectric.annotation.Implementation
		@Override
		protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
				android.hardware.Camera.PictureCallback jpeg) {
			android.hardware.Camera.Size size = camera.getParameters().getPictureSize();
			android.graphics.Bitmap scene = android.graphics.Bitmap.createBitmap(size.width, size.height, android.graphics.Bitmap.Config.ARGB_8888);
			scene.eraseColor(android.graphics.Color.GRAY);
			java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
			scene.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, picture);
			stopPreview();
			// All three callbacks run together in one posted task, where on a device the shutter
			// comes first and the JPEG arrives later.
			new android.os.Handler(Looper.getMainLooper()).post(() -> {
				if (shutter != null) shutter.onShutter();
				if (raw != null) raw.onPictureTaken(null, camera);
				if (jpeg != null) jpeg.onPictureTaken(picture.toByteArray(), camera);
			});
		}
	}

	void launch(Intent launch) throws Exception {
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
				if (outside != null) {
					returnFromOutside(Activity.RESULT_CANCELED, null);
					return;
				}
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
				// With a second point the finger moves there in a few steps before it lifts.
				if (xy.length > 3) {
					float x2 = Float.parseFloat(xy[2]), y2 = Float.parseFloat(xy[3]);
					for (int step = 1; step <= 4; step++) {
						x += (x2 - x) / (5 - step);
						y += (y2 - y) / (5 - step);
						top().dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x, y, 0));
					}
				}
				top().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
			case "type":
			case "done": {
				// The keyboard writes into the focused text field of the top-most window that has one.
				List<android.view.View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
				for (int i = windows.size() - 1; i >= 0; i--) {
					android.view.View field = windows.get(i).findFocus();
					if (field == null || !field.onCheckIsTextEditor()) continue;
					android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
					android.view.inputmethod.InputConnection connection = field.onCreateInputConnection(info);
					if (name.equals("type"))
						connection.commitText(arg, 1);
					else
						connection.performEditorAction(info.actionLabel != null ? info.actionId
								: info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
					return;
				}
				System.out.println("no text field has the focus");
				return;
			}
			case "signin": {
				String[] sa = arg.split(" ", 2);
				SocialSignIn.signIn(sa[0], sa[1]);
				return;
			}
			case "result": {
				if (outside == null) {
					System.out.println("no outside screen is showing");
					return;
				}
				String[] ra = arg.split(" ", 3);
				// With nothing to hand back there is no data, as Android's setResult(code) gives.
				Intent data = ra.length > 2 ? new Intent() : null;
				if (ra.length > 2 && ra[1].equals("data"))
					data.setData(android.net.Uri.parse(ra[2]));
				else if (ra.length > 2 && LIST_EXTRAS.contains(ra[1]))
					data.putStringArrayListExtra(ra[1], new ArrayList<>(Arrays.asList(ra[2])));
				else if (ra.length > 2)
					data.putExtra(ra[1], ra[2]);
				returnFromOutside(Integer.parseInt(ra[0]), data);
				return;
			}
			case "call":
				call(arg);
				return;
			case "engine": {
				String[] ea = arg.split(" ", 2);
				engine(Class.forName("kr.co.welrirex.playercore." + ea[0]), ea.length > 1 ? ea[1] : "");
				return;
			}
			case "wait":
				run((long) (Float.parseFloat(arg) * 1000));
				return;
			case "duration":
				mediaDuration = (int) (Float.parseFloat(arg) * 1000);
				return;
			case "rotate":
				// The device turns in the hand; the display follows unless the top activity locks it.
				heldLandscape = !heldLandscape;
				return;
			default:
				callUnity(name, arg);
		}
	}

	/** The way the device is held: portrait at launch, and each `rotate` turns it. */
	boolean heldLandscape;

	/**
	 * The display takes the orientation that the top activity asks for where it locks one, else the
	 * way the device is held; it turns when it is not so.
	 */
	boolean orient() throws Exception {
		if (stack.isEmpty() || outside != null) return false;
		int requested = top().getRequestedOrientation();
		boolean landscape = android.content.pm.ActivityInfo.isFixedOrientationLandscape(requested)
				|| !android.content.pm.ActivityInfo.isFixedOrientationPortrait(requested) && heldLandscape;
		if (landscape == (app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) return false;
		turn();
		return true;
	}

	/**
	 * The display turns: its configuration swaps sides. (Robolectric's own ways wait for an idle
	 * looper, which a viewer's main loop never leaves.)
	 */
	void turn() throws Exception {
		Configuration config = new Configuration(app.getResources().getConfiguration());
		config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		int widthDp = config.screenWidthDp;
		config.screenWidthDp = config.screenHeightDp;
		config.screenHeightDp = widthDp;
		// The display's sides swap, and each window is laid out again at the new size.
		android.view.Display display = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay();
		android.util.DisplayMetrics real = new android.util.DisplayMetrics();
		display.getRealMetrics(real);
		org.robolectric.shadows.ShadowDisplay turned = shadowOf(display);
		int width = display.getWidth(), height = display.getHeight();
		turned.setWidth(height);
		turned.setHeight(width);
		turned.setRealWidth(real.heightPixels);
		turned.setRealHeight(real.widthPixels);
		turned.setRotation(display.getRotation() == android.view.Surface.ROTATION_0 ? android.view.Surface.ROTATION_90 : android.view.Surface.ROTATION_0);
		config.windowConfiguration.setBounds(new android.graphics.Rect(0, 0, real.heightPixels, real.widthPixels));
		config.windowConfiguration.setMaxBounds(new android.graphics.Rect(0, 0, real.heightPixels, real.widthPixels));
		config.windowConfiguration.setAppBounds(new android.graphics.Rect(0, 0, height, width));
		android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		metrics.widthPixels = height;
		metrics.heightPixels = width;
		app.getResources().updateConfiguration(config, metrics);
		System.out.println("display: " + (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape " : "portrait ") + height + "x" + width);
		for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(root.getViewRootImpl())).callDispatchResized();
			root.requestLayout();
		}
		ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
		int declared = app.getPackageManager().getActivityInfo(controller.get().getComponentName(), 0).configChanges;
		int rotation = android.content.pm.ActivityInfo.CONFIG_ORIENTATION | android.content.pm.ActivityInfo.CONFIG_SCREEN_SIZE;
		// An activity that declares the change hears it; another is made anew.
		if ((declared & rotation) == rotation)
			controller.get().onConfigurationChanged(config);
		else
			controller.configurationChange(config);
	}

	/** The outside screen ends: the app comes back to the front, and its caller hears the result. */
	void returnFromOutside(int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = outside;
		outside = null;
		ActivityController<? extends Activity> topController = stack.get(stack.size() - 1);
		topController.restart();
		if (started.requestCode >= 0) shadowOf(outsideCaller).receiveResult(started.intent, resultCode, data);
		topController.resume();
	}

	/**
	 * Unity's call of another class: `call <class> <method> <words…>`. A static method is called on
	 * the class; for an instance method one object of the class is made and kept.
	 */
	void call(String line) throws Exception {
		String[] w = line.split(" ", 3);
		Class<?> cls = appClass(w[0]);
		String rest = w.length > 2 ? w[2] : "";
		List<String> words = rest.isEmpty() ? new ArrayList<>() : Arrays.asList(rest.split(" "));
		for (Method method : cls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int taken = wordsTaken(types);
			// A String last takes the rest of the line, spaces included.
			List<String> given = taken > 0 && types[types.length - 1] == String.class && words.size() > taken
					? Arrays.asList(rest.split(" ", taken)) : words;
			if (!method.getName().equals(w[1]) || taken != given.size()) continue;
			Object[] args;
			try {
				args = arguments(types, given.iterator());
			} catch (IllegalArgumentException notThisOne) {
				continue;
			}
			Object target = Modifier.isStatic(method.getModifiers()) ? null : instance(cls);
			Object ret = method.invoke(target, args);
			if (method.getReturnType() != void.class) System.out.println("returns " + show(ret));
			return;
		}
		System.out.println("no method " + w[1] + " of " + cls.getSimpleName() + " takes " + words.size() + " words");
	}

	Object instance(Class<?> cls) throws Exception {
		if (!objects.containsKey(cls)) {
			for (java.lang.reflect.Constructor<?> c : cls.getConstructors()) {
				if (wordsTaken(c.getParameterTypes()) == 0) {
					objects.put(cls, c.newInstance(arguments(c.getParameterTypes(), java.util.Collections.emptyIterator())));
					break;
				}
			}
		}
		return objects.get(cls);
	}

	static Class<?> appClass(String name) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(pkg + "." + name);
			} catch (ClassNotFoundException notHere) {
				// the next package
			}
		}
		return Class.forName(name);
	}

	/** Parameters that the top activity or a listener fills take no word. */
	static boolean takesWord(Class<?> t) {
		return !android.content.Context.class.isAssignableFrom(t)
				&& (List.class.isAssignableFrom(t) || !(t.isInterface() || t == ProgressiveDownloadListener.class));
	}

	static int wordsTaken(Class<?>[] types) {
		int n = 0;
		for (Class<?> t : types) if (takesWord(t)) n++;
		return n;
	}

	Object[] arguments(Class<?>[] types, Iterator<String> words) throws Exception {
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (!takesWord(t)) {
				args[i] = android.content.Context.class.isAssignableFrom(t) ? top() : listener(t);
				continue;
			}
			String word = words.next();
			if (t == String.class || t.isPrimitive()) args[i] = value(t, word);
			else if (t == Class.class) args[i] = appClass(word);
			else if (List.class.isAssignableFrom(t)) args[i] = new ArrayList<>(Arrays.asList(word.split(",")));
			else if (t == Intent.class) {
				Intent intent = new Intent();
				for (Map.Entry<String, String> e : pairs(word).entrySet()) intent.putExtra(e.getKey(), e.getValue());
				args[i] = intent;
			} else {
				args[i] = t.getConstructor().newInstance();
				setFields(args[i], t, pairs(word));
			}
		}
		return args;
	}

	/** A word as a value of a String or primitive type. */
	static Object value(Class<?> t, String word) {
		return t == int.class ? Integer.valueOf(word) : t == long.class ? Long.valueOf(word) : t == float.class ? Float.valueOf(word)
				: t == double.class ? Double.valueOf(word) : t == boolean.class ? (Object) bool(word) : word;
	}

	static boolean bool(String word) {
		if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
		return word.equals("true");
	}

	/** Unity's proxy: one listener of each type, printing each call. */
	Object listener(Class<?> t) {
		return listeners.computeIfAbsent(t, type -> type == ProgressiveDownloadListener.class ? new ProgressiveDownloadListener() {
			public void onProgressiveDownloadStart(String url) {
				heard("onProgressiveDownloadStart", url);
			}

			public void onProgressiveDownloadComplete(String url, int resultCode) {
				heard("onProgressiveDownloadComplete", url, resultCode);
			}

			public void onProgressiveDownloadCancel(String url, int resultCode) {
				heard("onProgressiveDownloadCancel", url, resultCode);
			}
		} : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class)
				return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
			heard(method.getName(), args == null ? new Object[0] : args);
			return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
		}));
	}

	static void heard(String method, Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object a : args) sb.append(sb.length() > 0 ? ", " : "").append(show(a));
		System.out.println("listener <- " + method + "(" + sb + ")");
	}

	/** A value as printed: the app's plain objects show their public fields. */
	static String show(Object o) {
		if (o == null || o.getClass().getPackage() == null || !o.getClass().getPackage().getName().startsWith("com.norvilix"))
			return String.valueOf(o);
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append("{");
		for (Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			try {
				sb.append(f.getName()).append("=").append(f.get(o)).append(" ");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString().trim() + "}";
	}

	/** `field=value&…`; a value may hold spaces. */
	static Map<String, String> pairs(String text) {
		Map<String, String> map = new java.util.LinkedHashMap<>();
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) map.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		return map;
	}

	static void setFields(Object target, Class<?> type, Map<String, String> values) throws Exception {
		for (Map.Entry<String, String> e : values.entrySet()) {
			Field f;
			try {
				f = type.getDeclaredField(e.getKey());
			} catch (NoSuchFieldException notAField) {
				continue;
			}
			f.setAccessible(true);
			f.set(target, value(f.getType(), e.getValue()));
		}
	}

	/**
	 * The viewer's engine makes a request: an object of its package, handed to the engine's
	 * stand-in. An info's `id` names the object it describes; the stand-in's own type sets its
	 * fields (the selected text's position).
	 */
	static void engine(Class<?> type, String fields) throws Exception {
		Map<String, String> values = pairs(fields);
		if (type == ShadowCoreLib.class) {
			setFields(null, type, values);
			return;
		}
		java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object request = constructor.newInstance();
		setFields(request, type, values);
		ShadowCoreLib.hand(request, values.containsKey("id") ? Long.parseLong(values.get("id")) : 0);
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
		// Else a shown button of that label on the top screen.
		List<Button> found = new ArrayList<>();
		walk(top().getWindow().getDecorView(), view -> {
			if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText())) found.add((Button) view);
		});
		if (!found.isEmpty())
			found.get(0).performClick();
		else
			System.out.println("no button " + label);
	}

	/** Runs a second of the main looper's clock, with the app's threads, then shows the screen. */
	void settle() throws Exception {
		boolean changed = true;
		for (int round = 0; changed && round < 20; round++) {
			run(1000);
			changed = runStartedActivities() | endFinishedActivities() | orient();
		}
		show();
	}

	/**
	 * Runs the main looper for the given time of its clock, 100 ms at a time. A viewer's main loop
	 * posts itself again at once, so the looper is never idle: each step runs its due tasks for a
	 * bounded time.
	 */
	public static void run(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < millis; t += 100) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			// The tasks that are due run, for at most 25 ms of this machine's time.
			long until = System.nanoTime() + 25_000_000;
			while (!looper.isIdle() && System.nanoTime() < until) looper.runOneTask();
			// The device's display: each window's surface views get their surfaces, a changed window
			// is drawn, and (in the start) its video views play.
			for (android.view.View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
				walk(root, Start::giveSurface);
				if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0)
					root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
							android.graphics.Bitmap.Config.ARGB_8888)));
				if (playMedia) walk(root, Start::playVideo);
			}
			if (playMedia) failRefused();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Whether the start plays the device's media engine; tests play its part themselves. */
	static boolean playMedia;
	/** How long the media opened from now on last, in ms; until it is given they play on without end (-1). */
	static int mediaDuration = -1;
	static final Map<android.media.MediaPlayer, Boolean> players = new java.util.WeakHashMap<>();
	static final Map<org.robolectric.shadows.ShadowMediaPlayer.MediaInfo, Boolean> refused = new java.util.WeakHashMap<>();
	static final Map<android.widget.VideoView, String> opened = new java.util.WeakHashMap<>();

	/** Whether the device's player opens a source: a file that holds something, or a URL that answers 2xx with a body. */
	static boolean opens(String source) {
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(source).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(10000);
				try {
					if (connection.getResponseCode() / 100 != 2) return false;
					return connection.getInputStream().read() != -1;
				} finally {
					connection.disconnect();
				}
			}
			java.io.File file = new java.io.File(source.startsWith("file:") ? android.net.Uri.parse(source).getPath() : source);
			return file.isFile() && file.canRead() && file.length() > 0;
		} catch (java.io.IOException unreachable) {
			return false;
		}
	}

	/** A player preparing a source that did not open hears the error, as on a device. */
	static void failRefused() {
		for (android.media.MediaPlayer player : new ArrayList<>(players.keySet())) {
			org.robolectric.shadows.ShadowMediaPlayer shadow = shadowOf(player);
			if (shadow.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING && refused.containsKey(shadow.getMediaInfo()))
				shadow.invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	/**
	 * A video view opens what it is given once (per prepared listener): it prepares, or its error
	 * listener hears that it did not open. A playing one moves on with the clock and, with a
	 * duration, completes at its end.
	 */
	static void playVideo(android.view.View view) {
		if (!(view instanceof android.widget.VideoView)) return;
		android.widget.VideoView video = (android.widget.VideoView) view;
		org.robolectric.shadows.ShadowVideoView shadow = shadowOf(video);
		String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
		android.media.MediaPlayer.OnPreparedListener listener = shadow.getOnPreparedListener();
		String given = System.identityHashCode(listener) + " " + source;
		if (source != null && listener != null && !given.equals(opened.put(video, given))) {
			boolean opens = opens(source);
			System.out.println("video: " + source + (opens ? " opens" : " does not open"));
			org.robolectric.util.ReflectionHelpers.setField(shadow, "currentPosition", 0);
			if (opens) {
				shadow.setDuration(mediaDuration);
				// The prepared listener gets a null player here, as do the error and completion
				// listeners below, where Android's VideoView hands over its MediaPlayer.
				listener.onPrepared(null);
				return;
			}
			// As Android's video view: an error its listener leaves unhandled is shown, and OK completes.
			org.robolectric.util.ReflectionHelpers.setField(shadow, "currentState", org.robolectric.shadows.ShadowVideoView.STOP);
			android.media.MediaPlayer.OnErrorListener error = shadow.getOnErrorListener();
			android.media.MediaPlayer.OnCompletionListener completion = shadow.getOnCompletionListener();
			if (error == null || !error.onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO))
				new AlertDialog.Builder(video.getContext()).setMessage("Can't play this video.").setCancelable(false)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							if (completion != null) completion.onCompletion(null);
						}).show();
			return;
		}
		if (!video.isPlaying()) return;
		int position = video.getCurrentPosition() + 100;
		int duration = video.getDuration();
		boolean ends = duration > 0 && position >= duration;
		org.robolectric.util.ReflectionHelpers.setField(shadow, "currentPosition", ends ? duration : position);
		if (ends) {
			System.out.println("video: " + source + " ends");
			org.robolectric.util.ReflectionHelpers.setField(shadow, "currentState", org.robolectric.shadows.ShadowVideoView.STOP);
			if (shadow.getOnCompletionListener() != null) shadow.getOnCompletionListener().onCompletion(null);
		}
	}

	static final java.util.Map<android.view.SurfaceView, String> surfaces = new java.util.WeakHashMap<>();

	/** A laid-out surface view gets its surface once, as the device's compositor gives it, and hears each new size. */
	static void giveSurface(android.view.View view) {
		if (!(view instanceof android.view.SurfaceView) || view instanceof android.widget.VideoView || view.getWidth() <= 0) return;
		String size = view.getWidth() + "x" + view.getHeight();
		String was = surfaces.put((android.view.SurfaceView) view, size);
		if (size.equals(was)) return;
		android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
		for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
			if (was == null) callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Visits a view and every view below it. */
	static void walk(android.view.View view, java.util.function.Consumer<android.view.View> visit) {
		visit.accept(view);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), visit);
		}
	}

	/** Android's record of which activity started each screen. */
	@org.robolectric.annotation.Implements(android.app.Instrumentation.class)
	public static class Caller extends org.robolectric.shadows.ShadowInstrumentation {
		static final Map<Intent, Activity> callers = new java.util.IdentityHashMap<>();

		@org.robolectric.annotation.Implementation
		@Override
		protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who, android.os.IBinder thread,
				android.os.IBinder token, Activity target, Intent intent, int requestCode, android.os.Bundle options) {
			if (who instanceof Activity) callers.put(intent, (Activity) who);
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}

		@org.robolectric.annotation.Implementation
		@Override
		protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who, android.os.IBinder thread,
				android.os.IBinder token, String target, Intent intent, int requestCode, android.os.Bundle options) {
			if (who instanceof Activity) callers.put(intent, (Activity) who);
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}
	}

	/** Android's web view takes the frame it is laid out at, which Robolectric's drops. */
	@org.robolectric.annotation.Implements(android.webkit.WebView.class)
	public static class WebFrame extends org.robolectric.shadows.ShadowWebView {
		@org.robolectric.annotation.RealObject
		android.webkit.WebView web;

		@org.robolectric.annotation.Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			return org.robolectric.shadow.api.Shadow.directlyOn(web, android.view.View.class, "setFrame",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, left),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, top),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, right),
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, bottom));
		}
	}

	/** Opens an activity as Android does; it is shown before it resumes, so no idling is needed. */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume();
	}

	boolean runStartedActivities() {
		boolean changed = false;
		// Robolectric keeps one queue of started screens; each is credited to the activity that started it.
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			Activity activity = Caller.callers.containsKey(intent) ? Caller.callers.remove(intent) : top();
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
			} else if (outside == null) {
				// Another app's screen covers this one, which pauses and stops under it.
				stack.get(stack.size() - 1).pause().stop();
				outside = started;
				outsideCaller = activity;
			}
		}
		return changed;
	}

	boolean endFinishedActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) continue;
			ShadowActivity shadow = shadowOf(activity);
			System.out.println("finished " + activity.getClass().getSimpleName() + " result " + shadow.getResultCode()
					+ (shadow.getResultIntent() != null ? " " + shadow.getResultIntent().getExtras() : ""));
			stack.remove(i).pause().stop().destroy();
			int requestCode = requestCodes.remove(i);
			if (i == 0) return false;
			Activity caller = stack.get(i - 1).get();
			if (requestCode >= 0)
				shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			if (i == stack.size()) stack.get(i - 1).resume();
			changed = true;
		}
		return changed;
	}

	static String describe(Intent intent) {
		String text = intent.getAction() + " " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : "")
				+ " " + intent.getDataString() + " " + intent.getExtras();
		Intent nested = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		return nested != null ? text + "\n  with " + describe(nested) : text;
	}

	void show() {
		android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
		for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
			if (notifications.add(n))
				System.out.println("notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
						+ " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		org.robolectric.shadows.ShadowVibrator vibrator = shadowOf(app.getSystemService(android.os.Vibrator.class));
		if (vibrator.getMilliseconds() > 0) {
			System.out.println("vibrated " + vibrator.getMilliseconds() + " ms");
			org.robolectric.shadows.ShadowVibrator.reset();
		}
		android.content.ClipData clip = app.getSystemService(android.content.ClipboardManager.class).getPrimaryClip();
		String copied = clip != null && clip.getItemCount() > 0 ? String.valueOf(clip.getItemAt(0).getText()) : null;
		if (copied != null && !copied.equals(clipboard)) System.out.println("clipboard: " + (clipboard = copied));
		synchronized (ShadowCoreLib.class) {
			for (; engineCalls < ShadowCoreLib.calls.size(); engineCalls++) {
				String call = ShadowCoreLib.calls.get(engineCalls);
				if (!call.equals("update")) System.out.println("engine <- " + call);
			}
		}
		if (stack.isEmpty()) {
			System.out.println("the app has ended");
			return;
		}
		showWebViews();
		walk(top().getWindow().getDecorView(), view -> {
			if (!(view instanceof android.widget.SeekBar) || !view.isShown()) return;
			android.widget.SeekBar bar = (android.widget.SeekBar) view;
			String at = bar.getProgress() + "/" + bar.getMax() + (bar.getSecondaryProgress() > 0 ? " secondary " + bar.getSecondaryProgress() : "");
			if (!at.equals(seekBars.put(bar, at))) System.out.println("seek bar: " + at);
		});
		System.out.println("top: " + (outside != null ? "outside screen " + outside.intent.getAction() : top().getClass().getSimpleName()));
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

	String clipboard;
	final Map<android.widget.SeekBar, String> seekBars = new java.util.WeakHashMap<>();
	int engineCalls;
	/** The web views on the screen, each with where it was last seen. */
	Map<android.webkit.WebView, String> webViews = new java.util.WeakHashMap<>();

	/** A web view that appears, moves, hides or goes, with what it shows. */
	void showWebViews() {
		Map<android.webkit.WebView, String> seen = new java.util.WeakHashMap<>();
		walk(top().getWindow().getDecorView(), view -> {
			if (!(view instanceof android.webkit.WebView)) return;
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			seen.put((android.webkit.WebView) view, view.isShown()
					? "at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() : "hidden");
		});
		for (android.webkit.WebView web : webViews.keySet())
			if (!seen.containsKey(web)) System.out.println("web view: " + shows(web) + " gone");
		for (Map.Entry<android.webkit.WebView, String> e : seen.entrySet())
			if (!e.getValue().equals(webViews.get(e.getKey()))) System.out.println("web view: " + shows(e.getKey()) + " " + e.getValue());
		webViews = seen;
	}

	static String shows(android.webkit.WebView view) {
		org.robolectric.shadows.ShadowWebView web = shadowOf(view);
		return web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : web.getLastLoadData() != null ? web.getLastLoadData().data : "";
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
