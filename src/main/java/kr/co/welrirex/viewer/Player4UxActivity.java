/*
 * Hosts the content player: it finds a content document, extracts it from a zip when needed, loads
 * it into CoreLib and shows it in an MTopLayout that fills the main frame. onCreate picks one of
 * three sources: a test folder on external storage, the bundled asset zip extracted into the app's
 * files folder, or a zip in the folder named by the launching intent. Extraction runs on an
 * AsyncTask that reports progress to the progress layout, then calls startContent, which loads the
 * document and hands its ContentInfo to repositionContent. While resumed, a self-reposting
 * Runnable on the main handler keeps redrawing or updating the layout, and messages from the
 * layout become activity results or end the activity. The activity also answers the audio popups
 * that IAudioPopup asks for.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kr.co.welrirex.playercore.ContentInfo;
import kr.co.welrirex.playercore.CoreLib;
import kr.co.welrirex.playercore.IActionListener;
import kr.co.welrirex.playercore.IAudioPopup;
import kr.co.welrirex.playercore.MTopLayout;
import kr.co.welrirex.playercore.VideoManager;
import kr.co.welrirex.playerres.R;

import org.xmlpull.v1.XmlSerializer;

public class Player4UxActivity extends Activity implements IAudioPopup {
	/**
	 * Intent extra keys: the content folder, a flag whose presence alone hides the system bars,
	 * the remote read server passed to CoreLib, and a Bundle of strings written out as
	 * xmlConfig.xml.
	 */
	public static final String EXTRA_CONTENTS_PATH = "contents_path";
	public static final String EXTRA_HIDE_NAVIGATOION = "hide_navigation";
	public static final String EXTRA_REMOTE_READ_SERVER = "remote_read_server";
	public static final String EXTRA_XML_CONFIG = "xml_config";
	public static final String EXTRA_RESULT = "result";
	/**
	 * Result codes set from layout messages; TEXT, XML and JSON come with the payload under
	 * EXTRA_RESULT.
	 */
	public static final int RESULT_CODE_TEXT = 1001;
	public static final int RESULT_CODE_XML = 1002;
	public static final int RESULT_CODE_JSON = 1003;
	public static final int RESULT_CONTINUE = 1004;
	public static final String TRACKER_ID = "tracker_id";


	/**
	 * Name of the zip expected inside the folder given by EXTRA_CONTENTS_PATH.
	 */
	public static final String ZIP_FILE = "content.zip";
	
	static final String mContentName = "2pm_sample_video";
	
	/**
	 * The document CoreLib loads, and the asset zip that holds the bundled copy of it.
	 */
	private static final String DOC_FILE = "document.st";
	private static final String ASSET_FILE = "document.zip";
	

	

	/**
	 * Only set in checkExpansionFiles, as a sub-folder of the expansion path named after the file
	 * without ".obb".
	 */
	private String mContentsDir;

	/**
	 * Null means the bundled content in the files folder is played; otherwise the folder that
	 * holds the zip and its extracted document.
	 */
	private String mContentsPath;	
	boolean mIsLocalFilePlaying;
	boolean mIsTestMode = false;
	boolean mDeleteImages = false;
	

	MTopLayout mLayout;

	ProgressBar mProgressBar;

	Dialog mProgressDlg;

	TextView mProgressText;

	/**
	 * Read by HandlerCallback: while true it keeps posting itself; onPause clears it so the chain
	 * stops after its next run.
	 */
	boolean mRunMainLoop = true;

	Handler mMainLoopHandler = new Handler();
	HandlerCallback mMainLoopCallback = new HandlerCallback();
	
	/**
	 * Starts empty, so the check in onCreate always lets the intent's value replace it; it may
	 * then be null.
	 */
	private String mTrackerID = "";

	
	
	/**
	 * The hardware-UI property check comes first and returns before CoreLib.init or
	 * setContentView, so declining leaves only the settings button. With no property set, the
	 * branches run in order: test mode overrides any path; a null path plays the bundled asset,
	 * extracting it again when the installed version is newer or the document is missing; a given
	 * path extracts its zip only when document.st is missing next to it. Extraction ends in
	 * startContent from onPostExecute; otherwise startContent is called here directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(SystemProperties.getBoolean("persist.sys.ui.hw", false) == true)
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.notification)
			.setMessage(R.string.force_gpu_notify)
			.setPositiveButton(R.string.go_to_developer_option,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
							Player4UxActivity.this.finish();
						}
					}).setCancelable(false).show();
			return;
		}

		CoreLib.init();

		setContentView(R.layout.main);

		File externalBaseUrl = Environment.getExternalStorageDirectory();
		


		Intent intent = getIntent();

		mContentsPath = intent.getStringExtra(EXTRA_CONTENTS_PATH);
		
		if(intent.hasExtra(EXTRA_HIDE_NAVIGATOION) == true) {
			hideNavigationBar = true;
			// The field is set first so onPause and onResume hide the bars again after they come
			// back.
			hideNavigationBar(0);	// hide navigation bar.
		}
		

		mRemoteReadServer = intent.getStringExtra(EXTRA_REMOTE_READ_SERVER);
		
		// 기존 커멘드가 추가되어, mTrackerID에 아무런 값이 지정되지 않았을때만 설정됨
		// 단, Player4UX에서는 intent로 받은 값 이외의 다른 값을 설정할 수 없음.
		if(mTrackerID == null || mTrackerID.equals("")) {
			mTrackerID = intent.getStringExtra(TRACKER_ID);
		}

		// Written before the test-mode branch changes mContentsPath, so in test mode the file goes
		// to the intent's folder or the files folder.
		Bundle xmlConfig = intent.getBundleExtra(EXTRA_XML_CONFIG);
		if (xmlConfig != null)
			writeXmlConfig(xmlConfig);

		if (mIsTestMode) {
			File testBaseUrl = new File(externalBaseUrl.getAbsolutePath() + "/Player4UX" + "/" + mContentName);
			mContentsPath = testBaseUrl.getAbsolutePath();

			if (mDeleteImages)
			{
				// delete images.
				for (File f : testBaseUrl.listFiles())
				{
					String filename = f.getName();
					// Text after the last dot: "a.PNG" gives "PNG", and a name without a dot gives
					// the whole name, which matches neither extension.
					String ext = filename.substring(filename.lastIndexOf('.') + 1);
					if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png"))
						f.delete();

				}
			}

			Log.e("Log", "startContent start");
			startContent(false);
			Log.e("Log", "startContent end");
		}
		else if (mContentsPath == null)
		{
			// isVersionUpdated stores the new version as it reports it, so the next launch takes
			// the else branch and relies on the document check.
			if (isVersionUpdated()) {
				
				findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

				new ExtractZipFileTaskInLocal().execute();
	
			} else {
	
			
				File f = getFileStreamPath(DOC_FILE);
	
				if (f.exists() == false) {
					
					findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
	
					new ExtractZipFileTaskInLocal().execute();
					
				} else {
					
					startContent(true);
				}
			}
		}
		else {
			// The document is looked up beside the zip, the same folder ExtractZipFileTaskInSdcard
			// extracts into.
			File zipFile = new File(mContentsPath, ZIP_FILE);
			// 압축 해제한 Directory 존재여부 확인
			String contentsFilePath = zipFile.getParent() + "/" + DOC_FILE;
			File document = new File(contentsFilePath);

			if (document.exists() == false) {
				findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

				new ExtractZipFileTaskInSdcard(zipFile).execute();
			} else {
				startContent(false);
			}
			
			

		}
	}
	
	
	private String mRemoteReadServer;
	
	/**
	 * Posted on a new Handler so it can run after a delay; onKeyDown uses 100 ms after a volume
	 * key, since the volume panel can bring the bars back. Honeycomb up to, but not including, Ice
	 * Cream Sandwich only dims the bars with low profile; later levels hide both bars with
	 * immersive sticky flags. Below Honeycomb nothing changes.
	 */
	private void hideNavigationBar(long delay) {
		new Handler().postDelayed(new Runnable() {
         
         @Override
         public void run() {
        	 int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        	 
        	  View decorView;
        	  if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		  decorView = getWindow().getDecorView(); 
            		 // Dim the system bars.
            		 int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; 
            		 decorView.setSystemUiVisibility(uiOptions);
            		 
        	  }else if(currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        	  {
        		  decorView = getWindow().getDecorView(); 
        		  // Hide both the navigation bar and the status bar. 
        		  // SYSTEM_UI_FLAG_FULLSCREEN is only available on Android 4.1 and higher, but as 
        		  // a general rule, you should design your app to hide the status bar whenever you 
        		  // hide the navigation bar. 
        		  int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
        				  View.SYSTEM_UI_FLAG_FULLSCREEN | 
        				  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
        				  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
        				  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        				  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        				  ; 
        		  decorView.setSystemUiVisibility(uiOptions);
        		 
        	  }

         }
     }, delay);
}
	
	/**
	 * 주문형 API 적용된 apk 확장파일(xAPK) 존재 확인
	 */
	private void checkExpansionFiles() {
		try {
			// The expansion is described as the main file for the app's own version code with size
			// 0; if the package lookup fails, xAPK stays null.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			xAPK = new XAPKFile(true, packInfo.versionCode, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		boolean isDelivered = expansionFilesDelivered();
		
		if (isDelivered) {
			// 압축 파일이 해제될 실제 경로를 설정한다.
			// 즉, 보통 PC에서 Document 폴더에 압축을 푸는것을 말함.
			File externalBaseUrl = Environment.getExternalStorageDirectory();
			
			// The content path is the expansion folder for this package on external storage, and
			// the zip is looked up there by the resolved file name.
			mContentsPath = externalBaseUrl.toString() + ExpansionHelper.EXP_PATH + getPackageName();
			mContentsDir = externalBaseUrl.toString() + ExpansionHelper.EXP_PATH + getPackageName() + File.separator + xAPKFileName.split(".obb")[0];
			
			// Expansion 폴더가 존재하지 않을 경우 폴더 생성			
			File contentsFile = new File(mContentsDir);
			contentsFile.mkdirs();

			// An empty .nomedia file in the content folder; a failure to create it is only logged.
			File nomedia = new File(mContentsDir, ".nomedia");
			if(!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			
			String path = mContentsPath + File.separator + xAPKFileName;
			File zipFile = new File(path);
			
			// 압축 해제한 Directory 존재여부 확인
			String contentsFilePath = mContentsDir + "/" + DOC_FILE;
			File document = new File(contentsFilePath);

			// Same rule as for an intent path: extract only when document.st is missing in the
			// folder checked.
			if (document.exists() == false) {
				findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

				new ExtractZipFileTaskInSdcard(zipFile).execute();
			} else {
				startContent(false);
			}
		} else {
			// Without the expansion file there is nothing to play, so the only button closes the
			// activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notification);
			builder.setMessage(R.string.expansion_file_not_found);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {           
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Player4UxActivity.this.finish();
				}
			});
			
			builder.create();
			builder.show();			            
		}
	}
	
  /**
   * Resolves the expansion APK file name and checks that the file exists.
   *
   * @return true if the expansion file exists
   */
  private boolean expansionFilesDelivered() {
		// The name is kept in xAPKFileName for checkExpansionFiles to build paths with; size 0 and
		// false go to doesFileExist as they stand.
		xAPKFileName = ExpansionHelper.getExpansionAPKFileName(this,
				xAPK.mIsMain, xAPK.mFileVersion);
	  if(ExpansionHelper.doesFileExist(this, xAPKFileName, xAPK.mFileSize, false)) {
		  return true;
	  } else {
		  return false;
	  }	
  }
  
private XAPKFile xAPK;
private String xAPKFileName;


/**
 * Immutable description of one expansion file: main or patch flag, version code and expected size.
 */
private static class XAPKFile {
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	XAPKFile(boolean isMain, int fileVersion, long fileSize) {
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
	}
}

	/**
	 * Builds <root> with one child per Bundle key, each holding getString(key) as text, indented
	 * with a tab and one per line. For keys "a" and "b" with values "1" and "2" the text is
	 * <root>, then <a>1</a> and <b>2</b> on their own lines, then </root>. Any failure becomes a
	 * RuntimeException, which ends onCreate.
	 */
	private void writeXmlConfig(Bundle xmlConfig)
	{
		Set<String> keys = xmlConfig.keySet();

		XmlSerializer serializer = Xml.newSerializer();

		try {

			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startTag("", "root");
			serializer.text("\n");

			for (String key : keys)
			{
				serializer.text("\t");
				serializer.startTag("", key);
				serializer.text(xmlConfig.getString(key));
				serializer.endTag("", key);
				serializer.text("\n");
			}

			serializer.endTag("", "root");
			serializer.endDocument();

			// Without a contents path the document is the app's own, in its files folder.
			String xmlPath = (mContentsPath != null ? mContentsPath : getFilesDir().getAbsolutePath()) + "/" + "xmlConfig.xml";

			File xmlFile = new File(xmlPath);
			FileOutputStream fos = new FileOutputStream(xmlFile);
			// getBytes uses the platform default charset, and the stream is closed only when the
			// write succeeds.
			fos.write(writer.toString().getBytes());
			fos.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	
	/**
	 * screenCapture returns the path of the captured image, which is streamed straight into the
	 * system wallpaper; an IOException is only logged.
	 */
	private void setWallpaper()
	{
		  String path = mLayout.screenCapture(true);
          Log.i("test", "path = " + path);



          WallpaperManager instance = WallpaperManager.getInstance(getApplicationContext());

          try {
        	  
              instance.setStream(new FileInputStream(path));
          } catch (IOException e) {
              e.printStackTrace();
          }
	}
	
	/**
	 * Copies a file of the given name from the content folder, or the files folder when there is
	 * none, into the public DCIM folder with 1 KB reads. The media scan broadcast and the dialog
	 * run even when the copy failed.
	 */
	private void saveCaptureImage(String filename)
	{
		String contentPath = mContentsPath;
		if (contentPath == null) {
			contentPath = getFilesDir().getAbsolutePath();
		}

		File scrShot = new File(contentPath + "/" + filename);

		File file = new File(Environment.getExternalStoragePublicDirectory(
		        Environment.DIRECTORY_DCIM), filename);


		try 
		{
			InputStream is = new FileInputStream(scrShot);
			OutputStream fOut = new FileOutputStream(file);
			
			byte [] buf = new byte[1024];
			int len;
			
			while ((len = is.read(buf)) > 0)
				fOut.write(buf, 0, len);

			is.close();
			fOut.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
   	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
   	    
   	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.alert_capture_title);
	    	alert.setMessage(R.string.alert_capture_message);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {	    		
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			alert.create();
			alert.show();
	}

	/**
	 * Back uses a two-press rule: the first press shows a toast and posts a message delayed by
	 * FINISH_TIMER, and a second press while that message is still queued, within 2000 ms, exits.
	 * With a layout a fullscreen video is stopped first and exiting kills the process; without one
	 * the activity just finishes. Back is always consumed; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mLayout != null) {
				
				if(VideoManager.isPlayingFullscreenVideo()) {
					mLayout.stopVideo();
					
					return true;
				}
				
				if(  handlerExitToast.hasMessages(HANDLER_BACKPRESS_TOASTEND)  )
				{
					android.os.Process.killProcess(android.os.Process.myPid() );
				} 
				else
				{
					Toast.makeText(this, R.string.net_back_exit, Toast.LENGTH_SHORT).show();
					handlerExitToast.sendEmptyMessageDelayed(HANDLER_BACKPRESS_TOASTEND, FINISH_TIMER);
				}

				
			}
			else {
				if(  handlerExitToast.hasMessages(HANDLER_BACKPRESS_TOASTEND)  )
				{
					finish();
				} 
				else
				{
					Toast.makeText(this, R.string.net_back_exit, Toast.LENGTH_SHORT).show();
					handlerExitToast.sendEmptyMessageDelayed(HANDLER_BACKPRESS_TOASTEND, FINISH_TIMER);
				}
				

			}
			
			return true;
		} else {
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				hideNavigationBar(100);
			}
		    return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * What is queued in handlerExitToast; hasMessages with it serves as the two-second timer and
	 * the handler does nothing with it.
	 */
	private final int HANDLER_BACKPRESS_TOASTEND = 0;

	private final int FINISH_TIMER = 2000;
	
	boolean hideNavigationBar = false;

	/**
	 * Only the orientation is forwarded; the layout adapts itself without the activity being
	 * recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (mLayout != null)
			mLayout.notifyOrientationChanged(newConfig.orientation);
	}

    Handler handlerExitToast = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

        }

    };

	/**
	 * docFileBaseUrl is the files folder for bundled content and mContentsPath otherwise. A
	 * missing document ends in a dialog whose button finishes. CoreLib.loadContent returns
	 * "NO_ERROR" on success; the object-version message gets its own dialog, and any other text is
	 * shown in a toast before finishing. Only after a successful load is ContentInfo filled and
	 * passed on.
	 */
	public void startContent(boolean isLocalFilePlaying) {
		mIsLocalFilePlaying = isLocalFilePlaying;
		
		String docFileBaseUrl = isLocalFilePlaying == true ? getFilesDir().getAbsolutePath() : mContentsPath;

		String docPath = docFileBaseUrl + "/" + DOC_FILE;

		File document = new File(docPath);

		if (document.exists() == false)
		{
			String msg = getString(R.string.file_not_found);
			msg += "( " + docPath + " )";

			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage(msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
			return;
		}


		String errorMsg = CoreLib.loadContent(docPath, 0, 0, mRemoteReadServer);
		if (errorMsg.contentEquals("Could not open file: Object version mismatch"))
		{
			String msg = getString(R.string.object_version_mismatch);

			new AlertDialog.Builder(this)
					.setTitle(R.string.warning)
					.setMessage(msg)

					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
			return;

		}
		else if (errorMsg.contentEquals("NO_ERROR") == false)
		{
			  Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			  finish();
			  return;
		}



		ContentInfo content = new ContentInfo();

		CoreLib.getContentInfo(content);

		repositionContent(content);
	}
	
	/**
	 * The orientation is always forced to the horizontal sensor value before use. The layout, its
	 * listeners and its place in main_frame are created only on the first call, when it also
	 * starts the content; every call then passes the ContentInfo to it.
	 */
	public void repositionContent(ContentInfo contentInfo) {

		contentInfo.orientation = ContentInfo.OrientationHorizontalSensor;

		if (mLayout == null) 
		{
			mLayout = new MTopLayout(this, false);

			
			// Each message is tested on its own, not as else-if, so one string could trigger more
			// than one branch. "__capture" does not start with "capture", so it takes only the
			// toast branch.
			mLayout.setOnMessageListener(new MTopLayout.OnMessageListener() {
				
				@Override
				public void onMessage(String message) {
					Log.e("test", "message111 = " + message);
					if (message.contentEquals("__close")) {
						finish();
					}
					if (message.contentEquals("__continue")) {
						setResult(RESULT_CONTINUE);
						finish();
					}
					if (message.contentEquals("__capture")) {
						String result = mLayout.screenCapture(true);
						if (result != null) {
							Toast.makeText(getBaseContext(),
									getResources().getIdentifier("screen_capture_msg", "string", getPackageName()),
									Toast.LENGTH_SHORT).show();
						}
					}
					if(message.startsWith("capture")) {
						setWallpaper();
					}
					
					
					if (message.startsWith("EXTRA_TEXT")) {
						Intent i = new Intent();
						// With limit -1 a message "EXTRA_TEXTabc" splits into "" and "abc", so
						// split[1] is the payload; if the marker appears again in it, only the
						// text before that second marker is kept. TEXT and XML set the result
						// without finishing, JSON finishes at once.
						String[] split = message.split("EXTRA_TEXT", -1);
						i.putExtra(EXTRA_RESULT, split[1]);
						setResult(RESULT_CODE_TEXT, i);
					}
					if (message.startsWith("EXTRA_XML")) {
						Intent i = new Intent();
						String[] split = message.split("EXTRA_XML", -1);
						i.putExtra(EXTRA_RESULT, split[1]);
						setResult(RESULT_CODE_XML, i);
					}
					if (message.startsWith("EXTRA_JSON")) {
						Intent i = new Intent();
						String[] split = message.split("EXTRA_JSON", -1);
						i.putExtra(EXTRA_RESULT, split[1]);
						setResult(RESULT_CODE_JSON, i);
						finish();
					}
					 
				}
			});
			
			mLayout.setOnLaunchAppListener(new MTopLayout.OnLaunchAppListener() {
				
				@Override
				public void onLaunchApp(String url) {
					Log.e("test", "url = " + url);
					// tel: links open the dialer, not a direct call; anything else goes to
					// ACTION_VIEW, and a failure to start is only logged.
					if(url.startsWith("tel:")) {
						
						Uri number = Uri.parse(url);
						Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
						try
						{
							startActivity(dialIntent);
						} catch (Exception e) {
							Log.e("Player4UX", "Couldn't open appLaunchUrl: " + url + ". " + e.getMessage());
						}
						
					} else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);

						try {
							startActivity(intent);
						} catch (Exception e) {
							Log.e("Player4UX", "Couldn't open appLaunchUrl: " + url + ". " + e.getMessage());
						}
					}
				}
			});
			
			mLayout.setOnPageChangedListener(new MTopLayout.OnPageChangedListener() {
				
				@Override
				public void onPageChanged(String pageName) {
					// The tracker id and page name are only logged here.
					if(mTrackerID != null) {
						try {
						Log.e("test", "mTrackerID:" + mTrackerID);
						Log.e("test", "pagename:" + pageName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			});
	
			FrameLayout mainFrame = (FrameLayout) findViewById(R.id.main_frame);
	
			mainFrame.addView(mLayout);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			mLayout.setLayoutParams(lp);

			mLayout.startContent(mContentsPath, mIsLocalFilePlaying);
	
		}

		mLayout.setContentInfo(contentInfo);
	}
	


	/**
	 * Keep-screen-on is cleared and the main loop stopped while paused; onResume restores both.
	 */
	@Override
	protected void onPause() {
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		super.onPause();

		if(mLayout != null) {
			mLayout.onPause();
		}
		
		mRunMainLoop = false;

		if(hideNavigationBar) {
			hideNavigationBar(0);
		}
	}
	
	@Override
	protected void onResume() {
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		super.onResume();

		if(mLayout != null) {
			mLayout.onResume();
		}

		// The flag is set before the post so the first run keeps reposting.
		mRunMainLoop = true;
		mMainLoopHandler.post(mMainLoopCallback);

		if(hideNavigationBar) {
			hideNavigationBar(0);
		}
	}

	/**
	 * The layout is torn down before CoreLib.uninit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLayout != null) {
			mLayout.onDestroy();
		}

		CoreLib.uninit();
	}

	/**
	 * A missing preference counts as 1, so on first launch any version above 1 counts as an
	 * update. With 3 stored and 5 installed, 5 is written and true returned; the next call sees 5
	 * against 5 and returns false.
	 */
	private boolean isVersionUpdated() {

		PackageManager pm = getPackageManager();
		PackageInfo info;
		int ver = 0;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
			ver = info.versionCode;
			
			Log.e("test", "ver = " + ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		int prefVer = pref.getInt("versionCode", 1);
		
		Log.e("test", "pref versionCode = " + prefVer);

		if (prefVer < ver) {

			Log.e("test", "update");
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.putInt("versionCode", ver);
			editor.commit();
			return true;
		} else
			return false;
	}

	private void errorMessage() {
		Toast.makeText(this, R.string.contents_construct_error,
				Toast.LENGTH_SHORT).show();
		
		finish();
	}
	
	private void FileNotFoundErrorMessage() {
		Toast.makeText(this, R.string.contents_not_found_error,
				Toast.LENGTH_SHORT).show();
		
		finish();
	}
	
	/**
	 * One instance per task is changed on the worker thread and handed to publishProgress each
	 * time, so onProgressUpdate reads whatever values it holds when it runs.
	 */
	private class ZipProgress {
		String currentFilename;
		int currentPercent;
		int totalPercent;
		int currentIndex;
	}

	/**
	 * Extracts the bundled asset zip into the files folder and then plays it as local content.
	 */
	private class ExtractZipFileTaskInLocal extends
			AsyncTask<String, ZipProgress, String> {
		int entryCount = 0;
		ZipProgress zipProgress = new ZipProgress();
		/**
		 * Minimum gap in milliseconds between unforced progress updates.
		 */
		private final static long INTERVAL = 500;
		long lastCall = 0;
		
		public ExtractZipFileTaskInLocal() {

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Only opens and closes the asset to tell a missing asset ("FileNotFound") from an
				// extraction failure ("Fail").
				ZipInputStream zipStream = new ZipInputStream(getAssets().open(ASSET_FILE));
				zipStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return "FileNotFound";
			}
			
			try {
				// 압축 해제
				createDocumentFileInLocal2();
				return "Success";

			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}

		}

		@Override
		protected void onProgressUpdate(ZipProgress... values) {
			ZipProgress zipProgress = values[0];

			// This task shows a generic file label, not the entry name, for the current entry.
			String currentProgress = getString(R.string.progress_current) + " " + getString(R.string.file)
					+ "(" + zipProgress.currentPercent + "%)";
			TextView progressText = (TextView)findViewById(R.id.current_progress_text);
			progressText.setText(currentProgress);

			String totalProgress = getString(R.string.progress_total) 
					+ " : " + zipProgress.currentIndex + " / " + entryCount
					+ "(" + zipProgress.totalPercent + "%)";
			progressText = (TextView)findViewById(R.id.progress_text);
			progressText.setText(totalProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			
			findViewById(R.id.progress_layout).setVisibility(View.GONE);

			if (result.contentEquals("Fail")) {
				errorMessage();
			} else if (result.contentEquals("FileNotFound")) {
				FileNotFoundErrorMessage();
			} else
				startContent(true);

		}

		/**
		 * entryCount comes from the zip tail before the stream is read, so totalPercent can be
		 * worked out per entry: the 3rd of 12 entries gives 3*100/12 = 25. currentPercent is bytes
		 * written over the entry's declared size.
		 */
		private void createDocumentFileInLocal2()
				throws Exception {

			entryCount = getZipEntryCount();

			ZipInputStream zipStream = new ZipInputStream(getAssets().open(ASSET_FILE));

			int progress = 0;
			while (true) {
				ZipEntry entry = zipStream.getNextEntry();
				if (entry == null) break;
				String fileName = entry.getName();

				zipProgress.currentFilename = fileName;
				progress++;
				int totalPercent = (int) ((progress * 100) / entryCount);
				zipProgress.currentIndex = progress;
				zipProgress.totalPercent = totalPercent;

				// Entries go under the app's files folder, private to it, sub-folders included.
				File f = new File(getFilesDir(), fileName);
				// Only names holding a slash have parent folders to make; a folder that can't be
				// made stops the whole extraction.
				if (entry.getName().indexOf("/") != -1) {
					File parent = f.getParentFile();

					if (parent.exists() == false && !parent.mkdirs()) {
						throw new IOException("Unable to create folder " + parent);
					}
				}
				FileOutputStream outStream;

				outStream = new FileOutputStream(f);

				
				byte[] buf = new byte[4096];
				long totalReadSize = 0;
				long entrySize = entry.getSize();
				int size = zipStream.read(buf);

				
			    while (size != -1)
				{
					outStream.write(buf, 0, size);

					totalReadSize += size;

					zipProgress.currentPercent = (int)(totalReadSize*100/entrySize);
					callPublishProgress(false);
					size = zipStream.read(buf);
				}

				zipStream.closeEntry();
				outStream.close();

				// Forced after each entry so the last numbers of every entry reach the screen even
				// inside the 500 ms window.
				callPublishProgress(true);
				
			}
			zipStream.close();
		}
		
		/**
		 * Skips an update when less than INTERVAL has passed since the last one, unless forced.
		 */
		private void callPublishProgress(boolean force) {
			long curr = System.currentTimeMillis();
			if (force || (curr > lastCall + INTERVAL)) {
				publishProgress(zipProgress);
				lastCall = curr;
			}
		}

		// Reads the entry count from the end-of-central-directory record of the asset zip.
		private int getZipEntryCount() throws IOException {
			InputStream assetStream = getAssets().openFd(ASSET_FILE).createInputStream();

			// available() is taken as the asset's length; the stream is moved to 12 bytes before
			// the end and the next two bytes are read low byte first, so 0x2C then 0x01 give 300.
			// A short skip or an early end of stream throws.
			int skipLen = assetStream.available();
			long skipped = assetStream.skip(skipLen - 12);

			if (skipped != (skipLen - 12))
				throw new IOException("file skip fail");

			int c1 = assetStream.read();
			if (c1 == -1)
				throw new IOException("read fail");

			int c2 = assetStream.read();
			if (c2 == -1)
				throw new IOException("read fail");

			return (c2 << 8) | c1;
		}
	}

	/**
	 * Extracts a zip into its own folder and then plays that folder as non-local content.
	 */
	private class ExtractZipFileTaskInSdcard extends
			AsyncTask<String, ZipProgress, String> {
		int entryCount = 0;
		ZipProgress zipProgress = new ZipProgress();
		private final static long INTERVAL = 500;
		long lastCall = 0;
		
		File zipFile;
	
		public ExtractZipFileTaskInSdcard(File zipFile)
		{
			this.zipFile = zipFile;
		}
		
		@Override
		protected String doInBackground(String... params) {

			try {
				// 압축 해제
				createDocumentFileInSdCard(zipFile);
				Log.d("LOG", "Contents File Proc Complete............");
				
				return "Success";

			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}

		}

		@Override
		protected void onProgressUpdate(ZipProgress... values) {
			ZipProgress zipProgress = values[0];

			String currentProgress = getString(R.string.progress_current) + " : " + zipProgress.currentFilename
					+ "(" + zipProgress.currentPercent + "%)";

			TextView progressText = (TextView)findViewById(R.id.current_progress_text);
			progressText.setText(currentProgress);

			String totalProgress = getString(R.string.progress_total) 
					+ " : " + zipProgress.currentIndex + " / " + entryCount
					+ "(" + zipProgress.totalPercent + "%)";
			progressText = (TextView)findViewById(R.id.progress_text);
			progressText.setText(totalProgress);
		}

		@Override
		protected void onPostExecute(String result) {
			
			(findViewById(R.id.progress_layout)).setVisibility(View.GONE);

			// Any result but "Success" ends in the generic error toast.
			if (!result.contentEquals("Success")) {
				errorMessage();
			} else
				startContent(false);

		}

		private void createDocumentFileInSdCard(File zipFile)
				throws Exception {

			// ZipFile is opened only to get the entry count and closed before the stream pass.
			ZipFile zf = new ZipFile(zipFile);

			entryCount = zf.size();
			zf.close();

			String path = zipFile.getParent();
			// The trailing separator makes the prefix test exact: for folder /a/b, entry "../c"
			// resolves to /a/c and is rejected, and a sibling such as /a/bc can't match "/a/b/".
			String canonicalPath = new File(path).getCanonicalPath() + File.separator;

			ZipInputStream unzipstream = new ZipInputStream(new FileInputStream(zipFile));

			int progress = 0;
			while (true) {
				ZipEntry entry = unzipstream.getNextEntry();
				if (entry == null) break;
				String fileName = entry.getName();

				zipProgress.currentFilename = fileName;
				progress++;
				int totalPercent = (int) ((progress * 100) / entryCount);
				zipProgress.currentIndex = progress;
				zipProgress.totalPercent = totalPercent;

				File f = new File(path, fileName);
				// An entry that would land outside the content folder stops the extraction.
				if (!f.getCanonicalPath().startsWith(canonicalPath)) {
					throw new IOException("Invalid zip entry: " + fileName);
				}
				// A folder entry is made as a folder, not written as a file.
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				if (entry.getName().indexOf("/") != -1) {
					File parent = f.getParentFile();

					if (parent.exists() == false && !parent.mkdirs()) {
						throw new IOException("Unable to create folder " + parent);
					}
				}
				Log.d("LOG", fileName);
				FileOutputStream outStream;

				// Written into the content folder itself; in the app's own storage it stays private.
				outStream = new FileOutputStream(f);

				
				byte[] buf = new byte[4096];
				long totalReadSize = 0;
				long entrySize = entry.getSize();
				int size = unzipstream.read(buf);

				
			    while (size != -1)
				{
					outStream.write(buf, 0, size);

					totalReadSize += size;

					zipProgress.currentPercent = (int) (totalReadSize*100/entrySize);
					callPublishProgress(false);
					
					size = unzipstream.read(buf);
				}

				unzipstream.closeEntry();
				outStream.close();
				callPublishProgress(true);
			}
			unzipstream.close();
		}
		
		private void callPublishProgress(boolean force) {
			long curr = System.currentTimeMillis();
			if (force || (curr > lastCall + INTERVAL)) {
				publishProgress(zipProgress);
				lastCall = curr;
			}
		}
		

	}
	
	
	/**
	 * Runs on the main thread; it reposts itself first so the loop goes on while mRunMainLoop
	 * holds. A full invalidate happens when the layout's app objects changed, otherwise only
	 * update.
	 */
	class HandlerCallback implements Runnable {
		public void run() {
			if (mRunMainLoop)
				mMainLoopHandler.post(this);
			if(mLayout != null) {
				if(mLayout.appObjectsChanged()) {
					mLayout.invalidate();
				} else {
					mLayout.update();
				}
	
			}
		}
	}
	/**
	 * Only request code 111 with data is handled: the image behind the returned Uri is decoded,
	 * saved as a JPEG on external storage and that path handed to CoreLib.photoSetFileName. The
	 * superclass is called in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if((requestCode == 111) && (data != null)) {

			Uri photoUri = data.getData();
			Bitmap bm = null;
			try{
				AssetFileDescriptor photoFileDescriptor = getContentResolver().openAssetFileDescriptor(photoUri, "r");
				BitmapFactory.Options options = new BitmapFactory.Options();		
				options.inSampleSize = 1;
				try
				{
					bm = BitmapFactory.decodeFileDescriptor(photoFileDescriptor.getFileDescriptor(), null, options);
				}
				catch(OutOfMemoryError e) 
				{
					// Only an OutOfMemoryError leads to the smaller retry; other decode failures
					// reach the outer catch and leave bm null.
					try {
						
						Log.e("test", "retry decode Image File in onActivityResult");
						
						// decode at a quarter of the width and height
						options.inSampleSize = 4;
						bm = BitmapFactory.decodeFileDescriptor(photoFileDescriptor.getFileDescriptor(), null, options);
					} catch (Exception  e2)
					{
						e2.printStackTrace();
						Toast.makeText(getBaseContext(), "Image File need too large memory.",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}


			Log.e("test", "in onActivityResult PhotoUri : " + photoUri.toString() );
			Log.e("test", "in onActivityResult Path : " + photoUri.getPath() );
			Log.e("test", "in onActivityResult Query : " + photoUri.getQuery() );
	
			File sdcard = Environment.getExternalStorageDirectory();
	
			File PNGfile = new File(sdcard.getAbsolutePath() + "/" + "player4uxCameraCapture.jpg");
	
			// When no bitmap could be decoded nothing is written and CoreLib is not told.
			if(bm != null)
			{
				try 
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Compression at full quality into memory first; the file name ends in .jpg
					// and the data is JPEG.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

					byte[] byteArray = bytes.toByteArray();
					FileOutputStream file = new FileOutputStream(PNGfile);

					file.write(byteArray);
					file.close();

	
					Log.e("test", PNGfile.getPath());
					
					CoreLib.photoSetFileName(PNGfile.getPath());
				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The recording and playback popups AudioManager opens; each answers through the listener. */
	void showAudioPopup(String message, boolean withNo, final EditText input, final IActionListener il) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.notification)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						il.actionYes(input == null ? null : input.getText().toString());
					}
				});
		if (withNo)
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					il.actionNo();
				}
			});
		if (input != null)
			builder.setView(input);
		builder.show();
	}

	@Override
	public void showPlayPopup(boolean play, IActionListener il) {
		// Both choices offer cancel, so the listener may get either answer.
		showAudioPopup(play ? "녹음한 소리를 들어볼까요?" : "녹음한 소리를 재생합니다.", true, null, il);
	}

	@Override
	public void showFileNamePopup(IActionListener il) {
		// A single-line field whose text reaches actionYes when OK is pressed.
		EditText input = new EditText(this);
		input.setSingleLine(true);
		input.setHint("파일 이름");
		showAudioPopup("저장할 파일 이름을 입력해 주세요.", true, input, il);
	}

	@Override
	public void showRecordAlert(IActionListener il) {
		showAudioPopup("이미 녹음한 파일이 있습니다. 다시 녹음할까요?", true, null, il);
	}

	@Override
	public void showRecordeCompleteAlert(IActionListener il) {
		showAudioPopup("녹음을 마칠까요?", true, null, il);
	}

	@Override
	public void showStorageShortAlert(IActionListener il) {
		// This popup and the merge popup show only OK, so the listener only ever gets actionYes.
		showAudioPopup("저장 공간이 부족하여 녹음할 수 없습니다.", false, null, il);
	}

	@Override
	public void showMergePopup(IActionListener il) {
		showAudioPopup("합칠 녹음 파일이 없습니다.", false, null, il);
	}
}
