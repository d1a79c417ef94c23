/*
 * Hosts the Unity player and serves as its Android bridge. On creation it sets up a push
 * notification channel and Firebase, then runs a runtime-permission chain: phone state first, then
 * storage. The end of that chain calls init, which sets up purchases, device info and any push
 * package id. Methods that Unity calls mostly take one String argument; they return device data,
 * show dialogs and toasts, or start content playback, purchases, logins, speech input and web
 * pages, and they reply through unitySendMessage to one Unity object. Permission prompts share one
 * request code, and onRequestPermissionsResult picks the next step from the first permission
 * named; a trip to app settings resumes in onRestart.
 */
package com.norvilix.tomo2;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norvilix.tomo2.config.AppAgent;
import com.norvilix.tomo2.db.DBManager;
import com.norvilix.tomo2.login.FacebookLogin;
import com.norvilix.tomo2.login.KakaoLoginV2;
import com.norvilix.tomo2.login.NaverLogin;
import com.norvilix.unityext.IUnityAct;
import com.norvilix.unityext.config.AppConfig;
import com.norvilix.unityext.external.UnityExternal;
import com.norvilix.unityext.external.UnityMessage;
import com.norvilix.unityext.purchase.BasePurchase;
import com.norvilix.unityext.purchase.IPurchase;
import com.norvilix.unityext.util.AppUtil;
import com.norvilix.unityext.util.Constants;
import com.norvilix.unityext.util.ContentsPlayer;
import com.norvilix.unityext.util.DeviceUtil;
import com.norvilix.unityext.util.IconBadgeUtils;
import com.norvilix.unityext.util.SharedPref;
import com.norvilix.unityext.util.ULog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import kr.co.welrirex.viewer.Player4UxActivity;

import java.util.ArrayList;

public class MainActivity extends UnityPlayerActivity implements IUnityAct {
   /**
    * Request code shared by every permission prompt here. Results are told apart by
    * permissions[0], not by this code.
    */
   static final int PERMISSIONS_REQUEST = 0x000186a1;
   /**
    * Set in onCreate and handed out by getGlobalApplicationContext. Until then it stays null.
    */
   public static Application instance;
   /**
    * Topics that registerGCM subscribes to and unregisterGCM drops, one call per entry.
    */
   private final static String[] TOPICS = {"tomoKids"};
   /**
    * Request code that ties the speech recognizer started in showMic to its case in
    * onActivityResult.
    */
   final int REQUEST_STT = 101;


   IPurchase purchase;
   /**
    * Static flag for the double back-press exit. It is set by escapeKeyDown and cleared by
    * hndFinish after five seconds.
    */
   static boolean isfinish = false;

   /**
    * Comes from the launching intent's "pushTest" extra and may be null. init forwards it to Unity
    * only when it is non-null and non-empty.
    */
   String pushPackageId = "";
   AccountManager accountManager;
   boolean isCrema = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Runs before super.onCreate so the no-title feature is requested before any content is
      // added to the window, which Android requires.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);

      if(getIntent() != null) {
         // getStringExtra yields null when the extra is absent. init checks for that case before
         // use.
         pushPackageId = getIntent().getStringExtra("pushTest");
      }


      accountManager = AccountManager.get(this);

      getWindow().setFormat(PixelFormat.RGBX_8888);

      instance = getApplication();

      createNotificationPushChannel();
      FirebaseApp.initializeApp(this);
      pushRegist();

      // Starts the permission chain. init, and with it purchase setup, runs only once this chain
      // ends with every start permission held.
      setAppStartPermission();
   }

   private void createNotificationPushChannel() {
      // Notification channels exist only from Android O, so older devices skip this step.
      // Recreating a channel with the same id is allowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         String channelId = getString(R.string.notification_id_push);
         String channelName = getString(R.string.notification_channel_push);
         NotificationChannel channel = new NotificationChannel(channelId,
               channelName,
               NotificationManager.IMPORTANCE_DEFAULT);
         NotificationManager notificationManager = getSystemService(NotificationManager.class);
         notificationManager.createNotificationChannel(channel);

      }


   }

   private void pushRegist() {
      FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
         @Override
         public void onSuccess(InstanceIdResult instanceIdResult) {
            // Only logs the token on success. Nothing is sent to Unity or stored.
            Log.e("TEST", "main push token == " + instanceIdResult.getToken());
         }
      });
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   void startApp() {
      init();
   }

   /**
    * True from the start of the API 23+ permission check until init clears it.
    */
   boolean isPermissionCheck = false;

   public boolean checkGoogleAccount() {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
   }

   // start permission 체크 단계
   void setAppStartPermission() {
      // Below API 23, permissions are granted at install time, so the app starts right away.
      if (Build.VERSION.SDK_INT < 23) {
         startApp();
      }
      else {
         isPermissionCheck = true;
         setAppStartPermission(getAppStartPermissionsPhone() , getAppStartPermissionsStorage());
      }

   }

   /**
    * Checks the two groups in order. Missing phone permissions are asked for first, then missing
    * storage ones, and startApp runs only when both filtered lists are empty. For example, with
    * phone granted and storage denied, the storage message and request are shown.
    */
   void setAppStartPermission(String[] phonePermission ,String[] serviceAccountPermission) {
      String[] getPermission = getPermissions(phonePermission);
      if (getPermission == null || getPermission.length <= 0) {
         getPermission = getPermissions(serviceAccountPermission);
         if (getPermission == null || getPermission.length <= 0) {
            startApp();
            return;
         }
         else {
            String message = "[필수권환]\n콘텐츠 다운을 위해 저장공간이 필요합니다.\n다음 안내창에서 [허용]을 선택해주세요.";
            checkAppPermission(getPermission, message);
            return;
         }
      }

      String message = "[필수권환]\n전화 사용권한은 사용자의 기기 변경 및 사용상 이슈 등 발생하였을 때 해결하여 드리기 위하여 꼭 필요한 정보입니다.\n다음 안내창에서 [허용]을 선택해주세요.";
      checkAppPermission(getPermission,message);
   }

   /**
    * Per-request flag read later by onRequestPermissionsResult and openPermissionDialog. Each call
    * to checkAppPermission resets it, so only the latest request's value counts.
    */
   boolean checkDontAskAgain = false;
   void checkAppPermission(String[] getPermission ,String message) {
      checkDontAskAgain = false;
      SharedPref perf = new SharedPref(this);
      // Each branch makes the same request. The branches differ only in setting checkDontAskAgain:
      // it is true when Android shows no rationale but the preference says this permission was
      // asked before. For example, a second camera request after the user blocked further prompts
      // sets the flag, so the result handler shows the settings-oriented text.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, getPermission[0])) {
         requestPermissionsAndAlert(getPermission, message);
      }
      else {
         if(perf.getBooleanPref(getPermission[0],false)) {
            checkDontAskAgain=true;
            requestPermissionsAndAlert(getPermission,message);
         }
         else {
            requestPermissionsAndAlert(getPermission, message);
         }
      }
      perf.SetUpdateMode();
      // Records that a request was made, keyed by the first permission's name only. On API 33+,
      // for example, the storage group is recorded under READ_MEDIA_IMAGES.
      perf.setBooleanPref(getPermission[0],true);
      perf.UpdateFinish();

   }

   /**
    * Asks for one contents permission at a time, camera before microphone. It returns quietly when
    * both are already held. After a camera grant, onRequestPermissionsResult calls back here to
    * move on to the microphone.
    */
   void setContentsPermission() {
      String[] getPermission = getPermissions(getContentsPermissionsCamera());
      if (getPermission == null || getPermission.length <= 0) {
         getPermission = getPermissions(getContentsPermissionsRecord());
         if (getPermission == null || getPermission.length <= 0) {
            return;
         }
         else {
            String message = "콘텐츠 실행을 위한 마이크 사용권한이 필요합니다.\n다음 안내창에서 [허용]을 선택해 주세요.";
            checkAppPermission(getPermission, message);
            return;
         }
      }
      String message = "콘텐츠 실행을 위한 카메라 사용권한이 필요합니다.\n다음 안내창에서 [허용]을 선택해 주세요.";
      checkAppPermission(getPermission,message);
   }

   void requestPermissionsAndAlert(final String[] permissions, final String message) {
      // Posting with zero delay shows the dialog on the main looper after the current message
      // finishes. The dialog cannot be cancelled, so the only way out is the button that starts
      // the system request.
      Handler hnd = new Handler(getMainLooper());
      hnd.postDelayed(new Runnable() {
         @Override
         public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                  .setMessage(message).setCancelable(false)
                  .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSIONS_REQUEST);
                     }
                  });
            builder.show();
         }
      }, 0);
   }

   /**
    * Returns the permissions still denied, in their given order. The result is an empty array, not
    * null, when all are granted. For example, {CAMERA, RECORD_AUDIO} with camera granted gives
    * {RECORD_AUDIO}.
    */
   protected String[] getPermissions(String[] permissions) {
      ArrayList<String> lstPermissions = new ArrayList<>();
      for (String permission : permissions) {
         if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED)
            lstPermissions.add(permission);
      }
      String[] getPermission = new String[lstPermissions.size()];
      for (int i = 0; i < lstPermissions.size(); i++) {
         getPermission[i] = lstPermissions.get(i);
      }
      return getPermission;
   }

   protected String[] getAppStartPermissionsPhone() {
      return new String[] { Manifest.permission.READ_PHONE_STATE};
   }
   protected String[] getAppStartPermissionsAccount() {
      return new String[] {Manifest.permission.GET_ACCOUNTS};
   }

   protected String[] getAppStartPermissionsStorage() {
       // API 33 and above use the per-media read permissions. Older levels use external-storage
       // read and write.
       if (Build.VERSION.SDK_INT >= 33) {
           return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
       }
      return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
   }

   /**
    * Used only to test whether playback may start. The requests themselves go through
    * setContentsPermission one permission at a time.
    */
   protected String[] getContentsPermissions() {
      return new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
   }
   protected String[] getContentsPermissionsCamera() {
      return new String[] { Manifest.permission.CAMERA};
   }
   protected String[] getContentsPermissionsRecord() {
      return new String[] { Manifest.permission.RECORD_AUDIO};
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case PERMISSIONS_REQUEST: {
            // An interrupted request delivers empty arrays: it counts as cancelled.
            if (grantResults.length == 0) return;
            boolean isAppStartPermission = false;
            String message = "";
            // Only the first result is checked. A storage batch is judged by whichever of its
            // permissions comes first, for example READ_MEDIA_IMAGES on API 33+.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
               if(permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                  message = "콘텐츠 실행을 위한 카메라 사용권한이 필요합니다.\n다음 안내에 따라 권한 > 저장 메뉴를 활성화 해주세요.";
                  if(checkDontAskAgain) {
                     message = "콘텐츠 실행을 위한 카메라 사용권한이 필요합니다.\n사용을 원할경우 설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 카메라 메뉴를 활성화 해주세요.";
                  }
               }
               else if(permissions[0].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                  message = "콘텐츠 실행을 위한 마이크 사용권한이 필요합니다.\n다음 안내에 따라 권한 > 저장 메뉴를 활성화 해주세요.";
                  if(checkDontAskAgain) {
                     message = "콘텐츠 실행을 위한 마이크 사용권한이 필요합니다.\n사용을 원할경우 설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 마이크 메뉴를 활성화 해주세요.";
                  }
               }
               else if(permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                  message = "전화 사용 권한이 없으면 기기 변경 및 사용상 이슈 등 해결하여 드리기 어렵습니다. 토모키즈를 재실행 해주세요.";
                  message = message + "\n사용을 원할경우 설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 전화 메뉴를 활성화 해주세요.";
                  // Phone, accounts and storage count as start permissions. A denial of any of
                  // these leads to a dialog whose negative button closes the activity.
                  isAppStartPermission = true;
               }
               else if(permissions[0].equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)) {
                  message = "주소록의 사용권한이 없으면 이용할 수 없습니다.\n토모키즈를 종료합니다.";
                  if(checkDontAskAgain) {
                     message = "주소록의 사용권한이 없으면 이용할 수 없으므로 토모키즈를 종료합니다." +
                           "\n사용을 원할경우 설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 저장 메뉴를 활성화 해주세요.";
                  }
                  isAppStartPermission = true;
               }
               else {
                  // Every permission not matched above lands here, which in this class means the
                  // storage group.
                  message = "콘텐츠 다운을 위해 저장공간이 필요합니다.\n토모키즈를 재실행 해주세요.";
                  message +="\n사용을 원할경우 설정 > 애플리케이션 관리 > 토모키즈 > 권한 > 저장 메뉴를 활성화 해주세요.";
                  isAppStartPermission = true;
               }

               openPermissionDialog( message,isAppStartPermission);
            }
            else {
               // The chain runs camera, then microphone. Once both are held, setContentsPermission
               // ends it.
               if(permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                  // No content is started here. After the microphone is also granted, playContents
                  // or playContentsList must be called again.
                  setContentsPermission();
               }
               else if(permissions[0].equalsIgnoreCase(Manifest.permission.RECORD_AUDIO)) {
                  // last contents permission granted; nothing more to request
               }
               else if(permissions[0].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                  // Re-runs the start check. With the phone permission now held, it moves on to
                  // storage or, if storage is held too, to startApp.
                  setAppStartPermission(getAppStartPermissionsPhone() , getAppStartPermissionsStorage());
               }
               else {
                  // Reached for storage grants and any other permission not matched above, and it
                  // starts the app.
                  startApp();
               }

            }
            return;
         }
      }
   }

   /**
    * Set when a settings button is tapped. onRestart reads it to run the start permission check
    * again once the user comes back.
    */
   boolean moveSetting = false;
   void openPermissionDialog(String message , boolean isAppStartPemission) {
      AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
      builder
            .setCancelable(false)
            .setMessage(message);
      // Both positive buttons open this app's details page in system settings. Only the label
      // differs: "설정" for start permissions or a blocked request, "허용" otherwise.
      if(isAppStartPemission || checkDontAskAgain)
         builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  moveSetting = true;
                  Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + getPackageName()));
                  startActivity(intent);
               }
            });
       else
         builder.setPositiveButton("허용", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               moveSetting = true;
               Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                     .setData(Uri.parse("package:" + getPackageName()));
               startActivity(intent);
            }
         });
      builder
         .setNegativeButton(isAppStartPemission || checkDontAskAgain ? "종료" : "거부", new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog, int id) {
               // Closes the activity only for start permissions. For camera or microphone the
               // dialog just goes away and playback stays blocked.
               if (isAppStartPemission) {
                  finish();
               }
            }
         })
         .show();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // purchase stays null until init runs, so resumes before then skip it.
      if (purchase != null) {
         purchase.onResume();
      }

   }

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from settings re-runs only the start permission check. If everything is then
		// held it calls startApp, so init runs again, even when the trip was made for a camera or
		// microphone permission.
		if(moveSetting) {
         setAppStartPermission();
         moveSetting = false;
      }
	}
    
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      return super.dispatchKeyEvent(event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      return super.onKeyUp(keyCode, event);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
   }

   @Override
   public boolean onGenericMotionEvent(MotionEvent event) {
      return super.onGenericMotionEvent(event);
   }
   void init() {
      // Called only through startApp once start permissions are settled. It builds the purchase
      // object, which onResume, purchase, restore and onActivityResult rely on.
      AppConfig.init(true, false, AppAgent.Market);

      purchase = BasePurchase.init(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY"
            , "YOUR_STORE_APP_ID");
      // Fills the shared AppAgent fields that the getter methods below return.
      AppAgent.Locale = DeviceUtil.getLocale(this);
      AppAgent.DeviceId = DeviceUtil.getDeviceId(this);
      AppAgent.Version = DeviceUtil.getVersion(this);

      IconBadgeUtils.resetBadge(this);

      if(pushPackageId != null && pushPackageId.equals("")==false) {
         // Hands the id from the launching intent to Unity's native manager object under
         // SET_PUSH_PACKAGE_ID.
         UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, UnityMessage.SET_PUSH_PACKAGE_ID, pushPackageId);
      }


      isPermissionCheck = false;
   }

   /**
    * The argument is ignored. The value is whatever init stored in AppAgent.DeviceId.
    */
   public String getDeviceID(String none) {
      return AppAgent.DeviceId;
   }

   public String getMarket(String none) {
      return AppAgent.Market;
   }

   public String getVersion(String none) {
      return AppAgent.Version;
   }

   public String getLocale(String none) {
      return AppAgent.Locale;
   }

   /**
    * Like the other storage getters below, this ignores its argument and asks DeviceUtil on each
    * call.
    */
   public String GetExternalPath(String none) {
      return DeviceUtil.getExternalMemoryPath(this);
   }

   public long GetExternalMemorySize(String none) {
      return DeviceUtil.getAvailableExternalMemorySize(this);
   }

   public long GetMemorySize(String none) {
      return DeviceUtil.getAvailableSubMemorySize(this);
   }

   public long GetTotalExternalMemorySize(String none) {
      return DeviceUtil.getSDCardMemorySize(this);
   }

   public long GetTotalMemorySize(String none) {
      return DeviceUtil.getTotalInternalMemorySize(this);
   }

   public String getDeviceModel(String none) {
      return Build.MODEL;
   }

   /**
    * Below API 23 the viewer opens at once. Otherwise it opens only when camera and microphone are
    * both held; if not, it starts the permission chain and does not open the viewer, so the caller
    * must invoke this again.
    */
   public void playContents(String jsonData) {
      if (android.os.Build.VERSION.SDK_INT < 23) {
         ContentsPlayer.startViewer(this, jsonData);
      }
      else {
         String[] getPermission = getPermissions(getContentsPermissions());
         if (getPermission == null || getPermission.length <= 0) {
            ContentsPlayer.startViewer(this, jsonData);

         }
         else {
            ULog.e("TEST","play contents === permission!!!!!!!!!");
            setContentsPermission();
         }
      }
   }

   /**
    * Same permission gate as playContents, but the JSON is first turned into a path list by
    * ContentsPlayer and opened with no single-item data.
    */
   public void playContentsList(String jsonData) {
      if (android.os.Build.VERSION.SDK_INT < 23) {
         ContentsPlayer.startViewer(this, null, ContentsPlayer.makeContentsPathList(jsonData));
      }
      else {
         String[] getPermission = getPermissions(getContentsPermissions());
         if (getPermission == null || getPermission.length <= 0) {
            ContentsPlayer.startViewer(this, null, ContentsPlayer.makeContentsPathList(jsonData));
         } else {
            setContentsPermission();
         }
      }
   }

   public void dbMigration(String none) {
      DBManager db = new DBManager(this);
      String purchased = db.getPurchasedSingles();
      String history = db.getPurchaseHistory();
      // Joins the two strings with a comma inside braces, with no escaping. For example, "x" and
      // "y" become "{x,y}" and are sent as MIGRATION_END.
      unitySendMessage(UnityMessage.MIGRATION_END, String.format("{%s,%s}", purchased, history));
   }

   public void showMessage(String jsonData) {
      // Fields are separated by '%'. "Title%Body%x" gives three parts and a yes/no dialog; the
      // third part's text is not used. "Title%Body" gives an OK-only dialog. Java's split drops
      // trailing empty strings, so "Title%Body%" also has two parts. Any other count shows the
      // whole string under the default info title.
      String[] msgs = jsonData.split("%");
      if(msgs.length==3) {
         showMessage(msgs[0], msgs[1], true);
      }
      else if(msgs.length==2) {
         showMessage(msgs[0], msgs[1], false);
      }
      else {
         showMessage(getString(R.string.popup_info), jsonData, false);
      }
   }

   public void showMessage(final String message, final String positiveMsg) {
      Handler hnd = new Handler(this.getMainLooper());
      hnd.postDelayed(new Runnable() {
         public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                    .setTitle("알림")
                    .setMessage(message.replace("\\\\n", "\n")).setCancelable(true)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                          unitySendMessage(UnityMessage.DIALOG_YES, "");
                       }
                    });
            // Cancelling through back or an outside touch also reports DIALOG_YES, so Unity gets
            // the same reply whichever way the dialog closes.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialogInterface) {
                  unitySendMessage(UnityMessage.DIALOG_YES, "");
               }
            });
            builder.show();
         }
      }, 0);
   }
   public void showMessage(final String message, final String positiveMsg, final String negativeMsg) {
      Handler hnd = new Handler(this.getMainLooper());
      hnd.postDelayed(new Runnable() {
         public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                    .setTitle("알림")
                    .setMessage(message.replace("\\\\n", "\n")).setCancelable(true)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                          unitySendMessage(UnityMessage.DIALOG_YES, "");
                       }
                    });
            // The negative button only dismisses the dialog. With no cancel listener, neither it
            // nor a cancel sends anything to Unity.
            builder.setNegativeButton(negativeMsg, null);
            builder.show();
         }
      }, 0);
   }
   public void showMessage(final String title, final String message, final String positiveMsg, final String negativeMsg) {
      // An empty negative label means the dialog has only one button.
      final boolean useNegative = !negativeMsg.isEmpty();
      Handler hnd = new Handler(this.getMainLooper());
      hnd.postDelayed(new Runnable() {
         public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                    .setTitle(title)
                    .setMessage(message.replace("\\\\n", "\n")).setCancelable(true)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                          unitySendMessage(UnityMessage.DIALOG_YES, "");
                       }
                    });
            if(useNegative)
               builder.setNegativeButton(negativeMsg, null);
            builder.show();
         }
      }, 0);
   }

   void showMessage(String title,String message,boolean useNegative) {
      // DIALOG_YES is passed as the Unity method the positive button calls, not as a label.
      showMessage(title, message, useNegative, UnityMessage.DIALOG_YES,"",false);
   }

   /**
    * positiveMsg and negativeMsg are Unity method names, not labels, and an empty name sends
    * nothing. Button text comes from string resources: yes and no when a negative button or a
    * store jump is involved, OK otherwise.
    */
   void showMessage(final String title, final String message, final boolean useNegative, final String positiveMsg, final String negativeMsg, final boolean goToMarket) {
      Handler hnd = new Handler(this.getMainLooper());
      hnd.postDelayed(new Runnable() {
         public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                  .setTitle(title)
                  .setMessage(message.replace("\\\\n", "\n")).setCancelable(true)
                  .setPositiveButton(useNegative || goToMarket ? R.string.popup_yes : R.string.popup_ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                        if (positiveMsg.compareTo("") != 0)
                           unitySendMessage(positiveMsg, "");
                        if (goToMarket) {
                           // Opens the store page with an empty app id and then ends the process
                           // through quit.
                           goMarketLink("");
                           quit("");
                        }
                     }
                  });
            if (useNegative)
               builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     if (negativeMsg.compareTo("") != 0)
                        unitySendMessage(negativeMsg, "");
                  }
               });
            builder.show();
         }
      }, 0);
   }

   @Override
   public void unitySendMessage(final String method, final String message) {
      UnityPlayer.UnitySendMessage(UnityMessage.NATIVE_MANAGER, method, message);
   }

   public void goMarketLink(String appId) {
      UnityExternal.goMarketLink(this, appId);
   }

   public void openApp(String appId) {
      UnityExternal.openApp(this, appId);
   }

   public void escapeKeyDown(String none) {
      // Two presses within five seconds exit. For example, presses at 0 s and 3 s quit; presses at
      // 0 s and 6 s show the toast again, because hndFinish cleared the flag at 5 s.
      if (isfinish) {
         quit("");
      }
      else {
         isfinish = true;
         hndFinish.sendEmptyMessageDelayed(0, 5000);
         showToastMessage(R.string.msg_back_on_exit);
      }
   }

   public void showToastMessage(int resId) {
      showToastMessage(getString(resId));
   }

   public void showToastMessage(String message) {
      AppUtil.showToastMessage(this, message);
   }

   public void quit(String none) {
      // Drops the pending flag reset, then System.exit ends the whole process without the usual
      // activity shutdown callbacks.
      hndFinish.removeMessages(0);
      System.exit(0);
   }

   /**
    * purchase is assigned in init, so this and restore need init to have run first. The type
    * argument of restore is ignored.
    */
   public void purchase(String productId) {
      purchase.purchase(productId);
   }
   public void restore(String type) {
      purchase.restore();
   }

   public void openWeb(String url) {
      if (url.startsWith("market://")) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse(url));
         startActivity(intent);
      }
      else {
         Intent intent = new Intent(this, WebViewActivity.class);
         intent.putExtra("web_view_intent_key", url);
         startActivity(intent);
      }
   }

   public boolean isDevMode(String none) {
      return false;
   }

   public boolean isUsableSDCard(String none) {
      // DeviceUtil is queried twice, once for the log line and once for the return value.
      Log.e("TEST",  "DeviceUtil.isSupportExternalMemory(this) == " + DeviceUtil.isSupportExternalMemory(this));
      return DeviceUtil.isSupportExternalMemory(this);
   }

   public void showMic(String none) {
      // 음성인식을 위한 intent를 생성
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

      // intent에 각종 extra를 설정
      intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE ,MainActivity.this.getPackageName());
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE , "ko-KR");
      intent.putExtra(RecognizerIntent.EXTRA_PROMPT , "말을 하세요.");
      // Asks for a single best match in Korean. The result comes back through onActivityResult
      // under REQUEST_STT.
      intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS , 1);

       this.startActivityForResult(intent,REQUEST_STT);
   }

   public void registerGCM(String none) {
      for (String topic : TOPICS) {
         // One subscribe call per entry in TOPICS. The returned task is not awaited, so this
         // returns before the subscription finishes.
         FirebaseMessaging.getInstance().subscribeToTopic(topic);
      }
   }

   public void unregisterGCM(String none) {
      for (String topic : TOPICS) {
         FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
      }
   }

   public void naverLogin(String none) {
      NaverLogin.Login(this);
   }

   public void kakaoLogin(String none) {
      // A new KakaoLoginV2 object is created for each login attempt.
      KakaoLoginV2 v2 = new KakaoLoginV2();
      v2.login(this);
   }

   public void facebookLogin(String none) {
      FacebookLogin.Login(this, new FacebookLogin.LoginSuccess() {
         @Override
         public void OnSuccess() {
            // Only success is reported to Unity, as SOCIAL_LOGIN with a fixed payload. Failure
            // sends nothing.
            unitySendMessage(UnityMessage.SOCIAL_LOGIN, "123456");
         }
      });
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);

      switch (requestCode) {
         case Constants.REQUESTCODE_WELRIREX_PLAYER:
         case Constants.REQUESTCODE_ANGEL_PLAYER:
            // Playback is closed through ContentsPlayer before any result code is looked at.
            ContentsPlayer.endPlay(this);
            // RESULT_CONTINUE, or RESULT_OK for the angel player only, is a plain end.
            // RESULT_CODE_JSON carries a "result" string extra that is passed on as JSON; every
            // other code is a plain end as well.
            if (resultCode == Player4UxActivity.RESULT_CONTINUE || (resultCode == RESULT_OK && requestCode == Constants.REQUESTCODE_ANGEL_PLAYER)) {
               unitySendMessage(UnityMessage.END_CONTENTS_PLAY, "");
            }
            else {
               if (resultCode == Player4UxActivity.RESULT_CODE_JSON) {
                  // The string extra is forwarded to Unity as it is, even when it is missing and
                  // therefore null.
                  String result = intent.getStringExtra(Player4UxActivity.EXTRA_RESULT);

                  unitySendMessage(UnityMessage.END_CONTENTS_PLAY_JSON, result);
               }
               else {
                  unitySendMessage(UnityMessage.END_CONTENTS_PLAY, "");
               }

            }

            break;

         case Constants.REQUEST_CODE_PURCHASE:
         case Constants.REQUEST_CODE_SUBSCRIPTION:
         case Constants.REQUEST_CODE_RESTORE:
            // All three store request codes go to the purchase object, which init must have
            // created.
            purchase.onActivityResult(requestCode, resultCode, intent);

            break;

         case REQUEST_STT:
            if(resultCode==RESULT_OK) {
               // intent로부터 RecognizerIntent.EXTRA_RESULTS로 전달된 ArrayList<String>을 얻는다.
               ArrayList<String> mResult = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

               // ArrayList<String>을 String[]으로 변환
               String[] result_arr = new String[mResult.size()];
               mResult.toArray(result_arr);

               // Only the first recognition result is used. It is shown as a toast and sent to
               // Unity as STT_RESULT. Cancelled or failed recognition sends nothing.
               Toast.makeText(this,result_arr[0],Toast.LENGTH_SHORT).show();
               unitySendMessage(UnityMessage.STT_RESULT,result_arr[0]);

            }
            break;


         default: {
            // Any other request code goes to the Facebook callback manager, but only after a
            // Facebook login has set it up.
            if (FacebookLogin.callbackManager != null) {
               FacebookLogin.callbackManager.onActivityResult(requestCode, resultCode, intent);
            }
            break;
         }
      }
   }

   /**
    * Static access to the Application saved in onCreate. It throws IllegalStateException when
    * called before any MainActivity has been created.
    */
   public static Context getGlobalApplicationContext() {
      if(instance == null)
         throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");
      return instance;
   }

   @Override
   public void ostorePurchase(boolean isBeginPurchase, String PID, int purchasePrice) {
      //do nothing
   }

   @Override
   public Activity getActivity() {
      return this;
   }



   /**
    * Static, and bound to the looper of the thread that first loads the class. Because it
    * overrides dispatchMessage, any message it receives, whatever its content, clears isfinish.
    */
   static Handler hndFinish = new Handler()
   {
      @Override
      public void dispatchMessage(@NonNull Message msg) {
         isfinish = false;
      }
   };
}
