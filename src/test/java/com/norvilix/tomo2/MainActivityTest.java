/*
 * Drives MainActivity through the calls Unity makes, and checks what comes back through
 * UnityPlayer.messages, dialogs, toasts, started activities and notifications. Most tests call
 * startMain, so the start permissions are held and init has run. The permission tests build the
 * activity bare so they can see the dialogs. Static state in the billing, messaging and sign-in
 * classes (BillingClient.addPurchase, FirebaseMessaging.getTopics, SocialSignIn.signIn) is filled
 * or read directly by the tests.
 */
package com.norvilix.tomo2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvilix.tomo2.db.DBManager;
import com.norvilix.unityext.config.AppConfig;
import com.norvilix.unityext.external.UnityExternal;
import com.norvilix.unityext.purchase.BasePurchase;
import com.norvilix.unityext.util.DeviceUtil;
import com.norvilix.unityext.util.IconBadgeUtils;
import com.norvilix.unityext.util.PushUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import signin.SocialSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startAsksPhoneThenStorageThenRunsInit() {
		// The pushTest extra is what init later sends on as SetPushPackageID.
		Intent launch = new Intent(app, MainActivity.class).putExtra("pushTest", "com.norvilix.push");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle();
		// An interrupted request (empty arrays) is a cancellation, not a crash.
		main.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST, new String[0], new int[0]);
		// The phone permission is asked for first. A positive click starts the system request,
		// which is answered as granted.
		assertTrue(message(dialog()).contains("전화 사용권한"));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, true);
		assertTrue(message(dialog()).contains("저장공간"));
		// Nothing reaches Unity until both phone and storage are granted, because init waits for
		// both.
		assertEquals(Collections.emptyList(), unity());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, true);

		// After the second grant, init runs and forwards the launch extra.
		assertEquals(Collections.singletonList("SetPushPackageID(com.norvilix.push)"), unity());
		// The ID is the market letter G followed by DeviceUtil.getMD5 of the device id string
		// given here, and getMarket returns the same letter.
		assertEquals("G" + DeviceUtil.getMD5("9774d56d682e549c"), main.getDeviceID(""));
		assertEquals("1.0", main.getVersion(""));
		assertEquals("G", main.getMarket(""));
		// init also creates the push notification channel.
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.notification_id_push)));
	}

	@Test
	public void refusedStartPermissionOffersSettingsAndRechecksOnReturn() {
		// Built without grantStartPermissions, so the phone dialog appears at start.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, false);
		// After a refusal, the dialog offers settings and shows 종료 on the negative button.
		AlertDialog refused = dialog();
		assertTrue(message(refused).contains("토모키즈를 재실행"));
		assertEquals("종료", refused.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(refused, AlertDialog.BUTTON_POSITIVE);
		// The positive button opens this app's details page in system settings.
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.norvilix.tomo2", settings.getDataString());

		// Coming back from settings runs the lifecycle again, and the start check asks for the
		// phone permission anew.
		controller.pause().stop().restart().start().resume();
		idle();
		assertTrue(message(dialog()).contains("전화 사용권한"));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, false);
		// Refusing again and choosing the negative button finishes the activity.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void deviceAndStorageInfo() {
		MainActivity main = startMain();
		assertEquals(Build.MODEL, main.getDeviceModel(""));
		assertEquals(app.getResources().getConfiguration().locale.getLanguage(), main.getLocale(""));
		// The start's device: 4 Mi blocks of 4 KiB, 1 Mi of them free, on every volume.
		assertEquals(16L << 30, main.GetTotalMemorySize(""));
		// Free space is 1 Mi blocks of 4 KiB, which is 4 GiB, against a 16 GiB total.
		assertEquals(4L << 30, main.GetMemorySize(""));
		assertEquals(16L << 30, main.GetTotalExternalMemorySize(""));
		// The external free size is reported only when isUsableSDCard holds; otherwise it is -1.
		assertEquals(main.isUsableSDCard("") ? 4L << 30 : -1, main.GetExternalMemorySize(""));
		assertNotNull(main.GetExternalPath(""));
		// This device has no second volume: the empty path found is no SD card.
		assertFalse(DeviceUtil.isExternalMemory(main));
		// Above 500 MB a download needs 1.2 times its size free.
		assertTrue(DeviceUtil.isAvailableUseSDcard(main, (long) ((4L << 30) / 1.2)));
		// 4 GiB / 1.2 truncates to 3,579,139,413 bytes, which times 1.2 stays just under the
		// 4,294,967,296 bytes free. Ten bytes more needs about 4,294,967,308 and is refused.
		assertFalse(DeviceUtil.isAvailableUseSDcard(main, (long) ((4L << 30) / 1.2) + 10));
	}

	@Test
	public void dbMigrationSendsPurchasedSinglesAndHistory() {
		MainActivity main = startMain();
		// Opening and closing DBManager creates the tables that the raw inserts below fill.
		new DBManager(main).open().close();
		SQLiteDatabase db = app.openOrCreateDatabase("data.db", 0, null);
		// Only rows with isPurchased 1 should migrate, so id 9 is the control.
		db.execSQL("insert into single_state (id, isPurchased) values (3, 1), (7, 1), (9, 0)");
		db.execSQL("insert into purchaces_history (Store, UDID, packageId, receipt) values ('G', 'u1', 5, 'r1')");
		db.close();

		// The history row comes back with packageid as the string "5", next to the purchased ids 3
		// and 7.
		main.dbMigration("");
		assertEquals(Collections.singletonList(
				"MigrationEnd({\"singles\":[3,7],\"receipt\":[{\"store\":\"G\",\"udid\":\"u1\",\"packageid\":\"5\",\"receipt\":\"r1\"}]})"), unity());
	}

	@Test
	public void showMessageSplitsTitleMessageAndButtons() {
		MainActivity main = startMain();
		// The argument splits on % into title, message and a third part. A non-empty third part
		// gives a yes/no dialog.
		main.showMessage("제목%본문%x");
		idle();
		AlertDialog yesNo = dialog();
		assertEquals("본문", message(yesNo));
		assertEquals("제목", String.valueOf(shadowOf(yesNo).getTitle()));
		assertEquals("아니오", yesNo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button sends nothing to Unity.
		click(yesNo, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Collections.emptyList(), unity());

		// An empty third part leaves a single button, and clicking it sends DialogYes.
		main.showMessage("제목%본문%");
		idle();
		AlertDialog ok = dialog();
		assertFalse(ok.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		click(ok, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("DialogYes()"), unity());

		// Four parts fall back to the default title 알림, with the whole string as the message.
		main.showMessage("한%둘%셋%넷");
		idle();
		assertEquals("알림", String.valueOf(shadowOf(dialog()).getTitle()));
		assertEquals("한%둘%셋%넷", message(dialog()));

		// At run time the text holds two backslashes before n. The four-argument form turns that
		// into one line break, and an empty last argument hides the negative button.
		main.showMessage("title", "줄\\\\n바꿈", "좋아", "");
		idle();
		assertEquals("줄\n바꿈", message(dialog()));
		assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
	}

	@Test
	public void escapeKeyDownToastsThenQuitsWithinFiveSeconds() {
		MainActivity main = startMain();
		// The first press only shows the exit toast.
		main.escapeKeyDown("");
		assertEquals(app.getString(R.string.msg_back_on_exit), ShadowToast.getTextOfLatestToast());
		// Six seconds pass, more than the five-second window, so the next press shows the toast
		// again instead of quitting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		main.escapeKeyDown("");
		assertEquals(2, ShadowToast.shownToastCount());

		SecurityManager previous = System.getSecurityManager();
		final int[] status = {-1};
		// checkExit records the exit status and throws, so System.exit does not end the test JVM.
		// checkPermission allows everything else, including restoring the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			// A third press inside the window calls System.exit, and the SecurityException thrown
			// by checkExit is expected here.
			main.escapeKeyDown("");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		// Status 0 shows the exit was requested with code 0.
		assertEquals(0, status[0]);
	}

	@Test
	public void linksOpenMarketAppOrWebView() {
		MainActivity main = startMain();
		main.goMarketLink("");
		// The market link uses this app's own package name.
		assertEquals("market://details?id=com.norvilix.tomo2", shadowOf(main).getNextStartedActivity().getDataString());
		// The part before % names a package absent from this device, so the store page for it
		// opens.
		main.openApp("com.other.app%com.other.app");
		assertEquals("market://details?id=com.other.app", shadowOf(main).getNextStartedActivity().getDataString());
		// A market URL is handed to the system as a view intent.
		main.openWeb("market://details?id=x");
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

		// An http URL opens the in-app WebViewActivity, which loads it into its webView.
		main.openWeb("http://localhost/page");
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("http://localhost/page", shadowOf(page.webView).getLastLoadedUrl());
	}

	/**
	 * Builds a purchase from JSON with product p1, token t- plus the order id, and the given
	 * acknowledged flag.
	 */
	static Purchase purchase(String orderId, boolean acknowledged) throws Exception {
		return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"p1\",\"purchaseToken\":\"t-" + orderId
				+ "\",\"purchaseState\":0,\"acknowledged\":" + acknowledged + "}", "sig");
	}

	@Test
	public void googlePurchaseIsUnpaidUntilTheStoreHoldsOne() throws Exception {
		MainActivity main = startMain();
		// With no purchase in the store, nothing reaches Unity and isBill is stored as false. The
		// default of true in the read shows that false was actually written.
		main.purchase("p1%meta%설명%N");
		idle();
		assertEquals(Collections.emptyList(), unity());
		assertFalse(app.getSharedPreferences("option", 0).getBoolean("isBill", true));
		// A restore with nothing held sends an empty RestoreEnd.
		main.restore("");
		assertEquals(Collections.singletonList("RestoreEnd()"), unity());

		Purchase bought = purchase("GPA.1", false);
		// Adds an unacknowledged purchase to the store's held purchases.
		BillingClient.addPurchase(BillingClient.ProductType.INAPP, bought);
		UnityPlayer().clear();
		main.purchase("p1");
		// The pending purchase is checked on resume, sent to Unity as PurchaseSuccess, and
		// acknowledged.
		main.onResume();
		assertTrue(unity().toString(), unity().get(0).startsWith("PurchaseSuccess({\"result\":[{\"data\":{\"orderId\":\"GPA.1\""));
		assertTrue(bought.isAcknowledged());

		UnityPlayer().clear();
		// Restore now lists the held purchase.
		main.restore("");
		assertTrue(unity().toString(), unity().get(0).startsWith("RestoreEnd({\"result\":[{\"data\":{\"orderId\":\"GPA.1\""));
	}

	/**
	 * The live list that unity() reads. Clearing it starts a new recording within a test.
	 */
	static java.util.List<String[]> UnityPlayer() {
		return com.unity3d.player.UnityPlayer.messages;
	}

	@Test
	public void oneStorePurchaseAnswersThroughActivityResults() {
		MainActivity main = startMain();
		// Switches the market letter to T. The last line puts G back for the tests that follow.
		AppConfig.init(true, false, "T");
		// Replaces the activity's purchase object with one built for the T market.
		main.purchase = BasePurchase.init(main, "", "store");
		String restore = "{\"result\":{\"product\":[{\"id\":\"A1\",\"name\":\"a\",\"kind\":\"k\",\"status\":{\"code\":\"PH00\"}},"
				+ "{\"id\":\"B2\",\"name\":\"b\",\"kind\":\"k\",\"status\":{\"code\":\"PH01\"}}]}}";
		// Request 10003 carries the restore list. Only A1, whose status code is PH00, is
		// forwarded; B2, with PH01, is left out.
		main.onActivityResult(10003, Activity.RESULT_OK, new Intent().putExtra("RESULT", restore));
		assertEquals(Collections.singletonList("PurchaseRestore({\"restore\":[{\"receipt\":{\"productId\":\"A1\"}}]})"), unity());

		UnityPlayer().clear();
		// The fourth %-part starts the confirmation dialog's message, and the second part, meta,
		// comes back as metaId.
		main.purchase.purchase("pid%meta%설명%상품");
		idle();
		assertTrue(message(dialog()).startsWith("상품"));
		String bought = "{\"product\":[{\"appid\":\"store\",\"log_time\":\"t\",\"bp_info\":\"b\",\"tid\":\"1\",\"detail_pname\":\"n\",\"product_id\":\"pid\"}]}";
		// Request 10001 returns the bought product.
		main.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESULT", bought));
		assertTrue(unity().toString(), unity().get(0).startsWith("PurchaseSuccess({") && unity().get(0).contains("\"metaId\":\"meta\""));
		// A cancelled restore still answers Unity, with an empty PurchaseRestore.
		main.onActivityResult(10003, Activity.RESULT_CANCELED, null);
		assertEquals("PurchaseRestore()", unity().get(1));
		AppConfig.init(true, false, "G");
	}

	@Test
	public void speechResultReachesUnity() {
		MainActivity main = startMain();
		// showMic starts the speech recognizer for a result.
		main.showMic("");
		ShadowActivity.IntentForResult stt = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, stt.intent.getAction());
		ArrayList<String> heard = new ArrayList<>(Collections.singletonList("안녕"));
		// The first recognized phrase is passed on as SetSTTResult.
		shadowOf(main).receiveResult(stt.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals(Collections.singletonList("SetSTTResult(안녕)"), unity());
	}

	@Test
	public void pushTopicsAndNotification() throws Exception {
		MainActivity main = startMain();
		// registerGCM subscribes to the topic checked here, and unregisterGCM removes it.
		main.registerGCM("");
		assertTrue(FirebaseMessaging.getTopics().contains("tomoKids"));
		main.unregisterGCM("");
		assertFalse(FirebaseMessaging.getTopics().contains("tomoKids"));

		// One push posts one notification and raises the icon badge to 1.
		PushUtil.showNotificationPush(main, MainActivity.class, new Intent().putExtra("msg", "새 콘텐츠"),
				android.R.drawable.ic_dialog_info, "토모키즈");
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertEquals(1, IconBadgeUtils.getBadgeCount(app));

		// A push with a picture shows it in the notification.
		try (com.norvilix.TestHttpServer server = new com.norvilix.TestHttpServer()) {
			// The local server returns these bytes for the picture URL.
			server.files.put("/p.png", new byte[] {1, 2, 3});
			PushUtil.showNotificationPush(main, MainActivity.class, new Intent().putExtra("msg", "그림")
					.putExtra("pictureURL", server.url("/p.png")), android.R.drawable.ic_dialog_info, "토모키즈");
			// The test reads index 0 of the posted notifications as the one just shown.
			android.app.Notification pictured = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
			assertNotNull(pictured.extras.get(android.app.Notification.EXTRA_PICTURE));
		}
		// A secure link opens as it is.
		PushUtil.showNotificationPush(main, MainActivity.class, new Intent().putExtra("msg", "링크")
				.putExtra("target", "https://example.com/a"), android.R.drawable.ic_dialog_info, "토모키즈");
		// The https target is kept as the content intent's data.
		android.app.PendingIntent link = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent;
		assertEquals("https://example.com/a", shadowOf(link).getSavedIntent().getDataString());
	}

	@Test
	public void socialLoginReachesUnityOnlyAfterSignIn() {
		MainActivity main = startMain();
		// Before sign-in, the three login calls send nothing to Unity.
		main.naverLogin("");
		main.kakaoLogin("");
		main.facebookLogin("");
		assertEquals(Collections.emptyList(), unity());
		// Once signed in, each login call sends SocialLogin with the id the test expects. For
		// Facebook that is 123456, not the id given here.
		SocialSignIn.signIn(SocialSignIn.NAVER, "naver-1");
		SocialSignIn.signIn(SocialSignIn.KAKAO, "kakao-1");
		SocialSignIn.signIn(SocialSignIn.FACEBOOK, "fb-1");
		main.naverLogin("");
		main.kakaoLogin("");
		main.facebookLogin("");
		assertEquals(java.util.Arrays.asList("SocialLogin(naver-1)", "SocialLogin(kakao-1)", "SocialLogin(123456)"), unity());
		// A result for request 64206 is delivered with no data; the test only requires that it
		// does not throw.
		main.onActivityResult(64206, Activity.RESULT_OK, null);
	}

	@Test
	public void mailChooserCarriesTheFilledTexts() {
		MainActivity main = startMain();
		// sendEmail wraps a mail intent in a chooser. The subject puts the version in brackets,
		// and the body puts the text before the version line.
		UnityExternal.sendEmail(main, "문의", "2.5");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[토모키즈 2.5] 문의하기", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("문의\n\n앱 버전: 2.5"));
		// sendEvent uses the same form, with the report subject.
		UnityExternal.sendEvent(main, "오류", "2.5");
		mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[토모키즈 2.5] 오류 신고", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void playContentsAsksCameraAndMicThenHandsOverAndHearsTheEnd() throws Exception {
		MainActivity main = startMain();
		// A 1024-byte .mpu file that exists, so the movie path plays.
		java.io.File movie = new java.io.File(app.getFilesDir(), "m.mpu");
		java.nio.file.Files.write(movie.toPath(), new byte[1024]);
		main.playContents(movie.getPath());
		idle();
		// Playing first asks for the camera, then for the microphone, and both are granted.
		assertTrue(message(dialog()).contains("카메라"));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, true);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, true);

		// A path that does not exist plays nothing and does not block the next play.
		main.playContents(new java.io.File(app.getFilesDir(), "none.mpu").getPath());
		// Advances the main looper's clock by 600 ms so that delayed play work runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		main.playContents(movie.getPath());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		ShadowActivity.IntentForResult angel = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.norvilix.angelplayer.AngelPlayerAct", angel.intent.getComponent().getClassName());
		// The movie opens the player with request 1009, and an OK result sends EndContentsPlay.
		assertEquals(1009, angel.requestCode);
		shadowOf(main).receiveResult(angel.intent, Activity.RESULT_OK, null);
		assertEquals(Collections.singletonList("EndContentsPlay()"), unity());

		java.io.File book = new java.io.File(app.getFilesDir(), "book");
		book.mkdirs();
		// A directory path opens the viewer instead, with the path in contents_path.
		main.playContents(book.getPath());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		ShadowActivity.IntentForResult viewer = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("kr.co.welrirex.viewer.Player4UxActivity", viewer.intent.getComponent().getClassName());
		assertEquals(book.getPath(), viewer.intent.getStringExtra("contents_path"));
		// Result code 1003 with a result extra is passed on as EndContentsPlayJson.
		shadowOf(main).receiveResult(viewer.intent, 1003, new Intent().putExtra("result", "{\"score\":3}"));
		assertEquals("EndContentsPlayJson({\"score\":3})", unity().get(1));

		// Of the three %-separated paths, only the existing movie file makes the list. The
		// directory and the missing file are dropped, and PLAYTYPE is 2.
		main.playContentsList(movie.getPath() + "%" + book.getPath() + "%/missing.mpu");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(2, list.getIntExtra("com.norvilix.angelplayer.PLAYTYPE", 0));
		assertEquals(Collections.singletonList(movie.getPath()),
				list.getStringArrayListExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH"));
	}

	@Test
	public void refusedCameraIsAskedAgainThenPointsToSettings() {
		MainActivity main = startMain();
		// The path does not matter here, because the camera permission is asked for before
		// anything plays.
		main.playContents("/missing");
		idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		answerPermissions(main, false);
		// The first refusal explains the request and offers 거부. Choosing it leaves the activity
		// running.
		AlertDialog first = dialog();
		assertTrue(message(first).startsWith("콘텐츠 실행을 위한 카메라 사용권한이 필요합니다.\n다음 안내에 따라"));
		assertEquals("거부", first.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(first, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.playContents("/missing");
		idle();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		// A second refusal points to the app's camera setting in system settings, with a 설정
		// button.
		answerPermissions(main, false);
		AlertDialog again = dialog();
		assertTrue(message(again).contains("설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 카메라"));
		assertEquals("설정", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Nothing played, so Unity heard nothing.
		assertEquals(Collections.emptyList(), unity());
	}
}
