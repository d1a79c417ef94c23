/*
 * Keeps a static registry of AudioObject players keyed by integer id, and runs recording, storage
 * checks, output naming and merging of recorded parts for one hosting activity. init must run
 * first, because every prompt casts the stored Activity to IAudioPopup and hideNavigationBar uses
 * its window after each answer. Playback goes through the six-argument playAudio. It releases any
 * player with the same id, then builds a new AudioObject linked to a recent parent playing the
 * same file. MP3 recording runs from startRecord(path) through an overwrite prompt, a free-space
 * check and Mp3Recorder, and endRecord stops it. mergeRecordedFile copies or joins recorded parts
 * into a named MP3 under the tale or song folder, then offers to play the result.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public class AudioManager {
	static final String TAG = AudioManager.class.getSimpleName() ;

	public static final int RECORD_TYPE_TALE = 0 ;
	public static final int RECORD_TYPE_SONG = 1 ;
	/**
	 * Only getOutputMp3 reads this, at the moment a name is confirmed, so a change between
	 * recording and naming changes the output folder; any value other than RECORD_TYPE_SONG falls
	 * back to the tale folder.
	 */
	public static int recordType = RECORD_TYPE_TALE ;
	
	/**
	 * Set by init; each popup below casts this to IAudioPopup, so the activity passed in must
	 * implement that interface.
	 */
	static Activity context ;
	static MTopLayout topLayout ;
	
	public static void init( Activity ctx, MTopLayout topLayout )	{
		ULog.e( TAG, "init" ) ;
		context = ctx ;
		AudioManager.topLayout = topLayout ;
	}
	
	/**
	 * pauseAudio and resumeAudio look players up by key, whereas removeAudioObject, currentTime
	 * and setVolume scan the values with isEqual.
	 */
	static HashMap<Integer, AudioObject>	mAudioObjectMap = new HashMap<Integer, AudioObject>() ;
	
	/**
	 * An earlier object under the same id is only unmapped here, not released.
	 */
	public static void addAudioObjectList( int id, AudioObject obj ) {
		if ( mAudioObjectMap.containsKey(id) ) {
			mAudioObjectMap.remove(id) ;
		}
		mAudioObjectMap.put( id, obj ) ;
	}
	public static void removeAudioObjectList( int id ) {
		if ( mAudioObjectMap.containsKey(id) ) {
			mAudioObjectMap.remove(id) ;
		}
	}
	
	/**
	 * Keys the player by the path's hashCode, so two calls with the same path replace each other;
	 * the record name argument is ignored because isRecord is false.
	 */
	public static void playAudio( String pathName, float vol ) {
		playAudio( pathName.hashCode(), pathName, false, vol, false, pathName ) ;
	}
	
	/**
	 * Time of the last stopAllAudio call that got past the 100 ms guard.
	 */
	static long stoppedTime ; 
	public static void stopAllAudio() {
		ULog.e( TAG, "stopAllAudio begin: "+mAudioObjectMap.size() ) ;
		
		long curTime = System.currentTimeMillis() ;
		// Calls within 100 ms of the last accepted call return without stopping anything: calls at
		// 1000 and 1080 ms stop only once, and a third call at 1101 ms runs again.
		if ( curTime - stoppedTime < 100 ) return ;
		stoppedTime = curTime ;
		
		Collection<AudioObject> map = mAudioObjectMap.values() ;
		// Each pass takes a fresh iterator instead of reusing one across removals, because
		// removing through the map would break an iterator already in use.
		while ( map.size() != 0 ){
			AudioObject o = map.iterator().next();
			o.release() ;
			removeAudioObjectList( o.id ) ;	
			ULog.e( TAG, "stopAllAudio: "+o.id ) ;
		}
		mAudioObjectMap.clear();
		
		ULog.e( TAG, "stopAllAudio end: "+mAudioObjectMap.size() ) ;
	}

	public static void pauseAllAudio() {
	    for ( AudioObject obj : mAudioObjectMap.values() ) {
	    	obj.pause() ;
	    }
	}

	public static void resumeAllAudio() {
        for ( AudioObject obj : mAudioObjectMap.values() ) {
        	obj.resume() ;
        }
	}

	/**
	 * The break is needed because removeAudioObjectList changes the map being iterated, and
	 * continuing the for-each loop would throw ConcurrentModificationException.
	 */
	public static void removeAudioObject( int id ) {
	    for ( AudioObject obj : mAudioObjectMap.values() ) {
	    	if ( obj.isEqual( id ) ) {
	    		obj.release() ;
	    		removeAudioObjectList( id ) ;
	    		break ;
	    	} 
	    }
	}

	/**
	 * Largest playing time, in the units getPlayingTime returns, at which a player still counts as
	 * the parent of a new request for the same file.
	 */
	static final long judgeDuplicatePlay = 300 ;
	/**
	 * Returns the first parent player for pathName whose playing time is at most 300, else null. A
	 * parent at 250 is returned and one at 301 is not; a player that is not a parent is never
	 * returned.
	 */
	public static AudioObject isPlayingSound( int id, String pathName ) {
		for ( AudioObject obj : mAudioObjectMap.values() ) {
			if ( obj.isParents() && obj.isEqual( pathName ) && obj.getPlayingTime() <= judgeDuplicatePlay ) {
				ULog.e( TAG, "duplicate id: "+id+", parents id: "+obj.id ) ;
				return obj ;
			}
		}
		return null ;
	}
	
	/**
	 * The CoreLib volume for the id is read first. The old player for this id is then released, so
	 * it cannot be picked as the parent below. For recordings, recordFileName is the file matched
	 * and loaded and pathName is ignored, which is why the recorded-playback paths pass null.
	 */
	public static void playAudio( int id, String pathName, boolean bLoop, float vol, boolean isRecord, String recordFileName ) {
		ULog.e( TAG, "playAudio : "+id+" : "+pathName+" : "+vol+" : "+recordFileName+" : "+isRecord+" : "+bLoop ) ;
		float audioVol = CoreLib.getAudioVolume( id ) ;
		
		removeAudioObject( id ) ;
		String fileName = isRecord ? recordFileName : pathName ;
		AudioObject parentObj = isPlayingSound( id, fileName ) ;
		// parentObj is null when no recent parent is playing the same file.
		AudioObject newAudioObject = new AudioObject( id, parentObj ) ;
		newAudioObject.setData(fileName, vol, audioVol, bLoop, isRecord) ;
	}
	
	public static void stopAudio( int id ) {
		ULog.e( TAG, "stopAudio id: "+id ) ;
		
		removeAudioObject( id ) ;
	}

	/**
	 * An id with no map entry is ignored, here and in resumeAudio.
	 */
	public static void pauseAudio( int id ) {
		if ( mAudioObjectMap.containsKey( id ) ) {
			ULog.e( TAG, "pauseAudio id: "+id ) ;
			AudioObject obj = mAudioObjectMap.get( id ) ;
			obj.pause() ;
		}
	}
	
	public static void resumeAudio( int id ) {
		ULog.e( TAG, "resumeAudio id: "+id ) ;
		if ( mAudioObjectMap.containsKey( id ) ) {
			AudioObject obj = mAudioObjectMap.get( id ) ;
			obj.resume() ;
		}
	}
	
	/**
	 * Pauses each player like pauseAllAudio, with a log line per player; loadAllAudio is the
	 * matching resume.
	 */
	public static void saveAllAudio() {
		for ( AudioObject obj : mAudioObjectMap.values() ) {
			ULog.e( TAG, "saveAllAudio id: "+obj.id ) ;
			obj.pause() ;
		}
	}
	
	/**
	 * Recording starts only when more than this is free: 200 × 1,048,576 = 209,715,200 bytes.
	 */
	static final long WATING_FREE_STORAGE = 200 * ( 1024 * 1024 ) ;// 200MB ;
	/**
	 * recorder and isRecording serve the 3GP recording to the fixed file; recorder2 and
	 * isRecording2 serve the MP3 recording to a caller path, and endRecord checks the 3GP pair
	 * first.
	 */
	static MediaRecorder recorder ;
	static Mp3Recorder	recorder2 ;
	/**
	 * recorder2 is created once and reused, while recorder is built anew for each 3GP start.
	 */
	static boolean isRecording2 = false ;
	static boolean isRecording = false ;
	
	/**
	 * Records the microphone as AMR narrowband in a 3GP container to getRecordPath(), the same
	 * file playRecorded(id, bLoop) plays back.
	 */
	public static void startRecord() {	
		try {
			if ( !isRecording ) {
				// The flag is set before prepare(); a failed start clears it. While it is true,
				// further calls do nothing.
				isRecording = true ;
				recorder =  new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile( getRecordPath() );
				recorder.prepare();
				recorder.start();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Frees the native recorder after failed setup so the next call builds a new one.
			recorder.release();
			isRecording = false ;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			isRecording = false ;
		}
	}
	
	/**
	 * Asks before overwriting an existing file. Declining reports through CoreLib: a failure event
	 * from global version 27 upward, a stopped event below it.
	 */
	public static void startRecord( final String path ) {
		ULog.e( TAG, "startRecord : "+path ) ;
		File mp3 = new File( path ) ;
		if ( mp3.exists() ) {
			((IAudioPopup)context).showRecordAlert( new IActionListener() {
				
				@Override
				public void actionYes(String name) {
					startRecordStep2( context, path ) ;
					hideNavigationBar( 100 ) ;
				}
				
				@Override
				public void actionNo() {
					if ( CoreLib.curGlobalVersion() >= 27 ) {
						CoreLib.recordFailedEvent() ;
						ULog.e( "ViewerVersion", "===== mp3.exists 1===== " +CoreLib.curGlobalVersion()) ;
					}else{
						CoreLib.recordStoppedEvent() ;
						ULog.e( "ViewerVersion", "===== mp3.exists 2=====" +CoreLib.curGlobalVersion()) ;
					}
					hideNavigationBar( 100 ) ;
				}
			}) ;
		} else {
			startRecordStep2( context, path ) ;
		}
	}
	
	/**
	 * path must contain "/record/", and free space is measured on the part before it, so
	 * ".../Norvilix/record/a.mp3" gives ".../Norvilix". Without that segment indexOf returns -1
	 * and substring throws.
	 */
	static void startRecordStep2( final Context context, final String path ) {
		String temp = path.substring(0, path.indexOf( "/record/" ) ) ;
		ULog.e( "########", ">>>> : "+temp ) ;
		StatFs stat = new StatFs( temp ) ;
		// Both factors are widened to long before multiplying so large volumes do not overflow
		// int; 100,000 free blocks of 4,096 bytes give 409,600,000, above the threshold.
		long bytesAvailable = (long)stat.getFreeBlocks() * (long)stat.getBlockSize();

		ULog.e( "########", ">>>> bytesAvailable : "+bytesAvailable ) ;
		
		// Free space exactly equal to the threshold counts as too little.
		if ( bytesAvailable > WATING_FREE_STORAGE ) {		
			startRecordStep3( path ) ;
		} else {
			((IAudioPopup)context).showStorageShortAlert( new IActionListener() {
				@Override
				public void actionYes(String name) {
					// Here "yes" acknowledges the shortage and reports like a declined overwrite;
					// neither answer starts recording.
					if ( CoreLib.curGlobalVersion() >= 27 ) {
						CoreLib.recordFailedEvent() ;
						ULog.e( "ViewerVersion", "===== showStorageShortAlert 1=====" ) ;
					}else{
						CoreLib.recordStoppedEvent() ;
						ULog.e( "ViewerVersion", "===== showStorageShortAlert 2=====" ) ;
					}
					hideNavigationBar( 100 ) ;
				}
				@Override
				public void actionNo() {
					hideNavigationBar( 100 ) ;
				}
			}) ;
		}
	}

	/**
	 * The flag goes up before the start, so a second call during startup is ignored; an
	 * IOException lowers it so a later call can try again.
	 */
	static void startRecordStep3( final String path ) {
		try {
			if ( !isRecording2 ) {
				isRecording2 = true ;
				
				if ( recorder2 == null ) {
					recorder2 =  new Mp3Recorder();				
				}
				
				recorder2.startRecording(path);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			isRecording2 = false ;
		}
	}
	
	/**
	 * RECORD_FILE lies at the storage root; the two folder constants begin and end with a slash so
	 * file names concatenate directly.
	 */
	static final String RECORD_FILE = "record.3gp" ;
	static final String RECORD_TALE = "/Norvilix/record/" ;
	static final String RECORD_SONG = "/Norvilix/recordsong/" ;
	/**
	 * Builds an absolute path for fileName in the folder chosen by recordType, adding no
	 * extension: "take.mp3" in tale mode gives <external>/Norvilix/record/take.mp3.
	 */
	static String getOutputMp3( String fileName ) {
		// mkdir creates only the last folder level, so the Norvilix folder has to exist already.
		// Both folders are created on every call; RECORD_TYPE_SONG picks the song folder.
		createFolder( Environment.getExternalStorageDirectory().getAbsolutePath() + RECORD_TALE ) ;
		createFolder( Environment.getExternalStorageDirectory().getAbsolutePath() + RECORD_SONG ) ;
		
		final String dir = recordType == RECORD_TYPE_SONG ? RECORD_SONG : RECORD_TALE ;
		return Environment.getExternalStorageDirectory().getAbsolutePath() + dir + fileName ;
	}
	
	private static String getRecordPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+RECORD_FILE ;
	}
	
	/**
	 * With isAlert set, and only while an MP3 recording runs, the user confirms first and "no"
	 * leaves it recording; otherwise recording stops at once.
	 */
	public static void endRecord( boolean isAlert ) {
		ULog.e( "AudioManager", "endRecord : "+isAlert ) ;
		if ( isAlert && isRecording2 ) {
			ULog.e( "AudioManager", "endRecord alert!! "+context.getClass().getSimpleName() ) ;
			((IAudioPopup)context).showRecordeCompleteAlert( new IActionListener() {
				
				@Override
				public void actionYes(String name) {
					endRecord() ;
					hideNavigationBar( 100 ) ;
				}
				
				@Override
				public void actionNo() {
					hideNavigationBar( 100 ) ;
				}
			}) ;
		} else {
			endRecord() ;
		}
	}
	
	/**
	 * Stopping the 3GP recorder returns before the CoreLib event. The MP3 path, and the case where
	 * nothing is recording, both end with recordStoppedEvent.
	 */
	public static void endRecord() {
		if ( isRecording ) {
			recorder.stop();
			recorder.reset();
			recorder.release();
			isRecording = false ;
			return ;
		} else
		if ( isRecording2 ) {
			try {
				recorder2.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even when stopRecording threw.
			isRecording2 = false ;

		}
		
		CoreLib.recordStoppedEvent() ;
	}

	/**
	 * On "yes", plays filePath as a recording under id, with a null pathName and a caller volume
	 * of 0.
	 */
	static void showPlayPopup( final boolean isAlert, final int id, final String filePath, final boolean isLoop ) {
		((IAudioPopup)context).showPlayPopup( isAlert, new IActionListener() {
			
			@Override
			public void actionYes(String name) {
				playAudio( id, null, isLoop, 0, true, filePath ) ;
				hideNavigationBar( 100 ) ;
			}
			
			@Override
			public void actionNo() {
				hideNavigationBar( 100 ) ;
			}
		}) ;
	}
	
	/**
	 * Plays only after the prompt, with isAlert false; the other overload plays the fixed 3GP file
	 * at once.
	 */
	public static void playRecorded( int id, String filePath, boolean bLoop ) {
		showPlayPopup( false, id, filePath, bLoop ) ;
	}
	
	public static void playRecorded( int id, boolean bLoop ) {
		playAudio( id, null, bLoop, 0, true, getRecordPath() ) ;
	}
	
	public static void playAudio( int id, String pathName, boolean bLoop, float vol ) {
		playAudio( id, pathName, bLoop, vol, false, getRecordPath() ) ;
	}
	
	public static void loadAllAudio() {
		for ( AudioObject obj : mAudioObjectMap.values() ) {
			ULog.e( TAG, "loadAllAudio id: "+obj.id ) ;
			obj.resume() ;
		}
	}
	
	public static void deleteAudio( String id_str ) {
	}
	
	/**
	 * Apart from the log line, the same as stopAudio.
	 */
	public static void deleteAudio( int id ) {
		ULog.e( TAG, "deleteAudio id: "+id ) ;
		stopAudio( id ) ;
	}
	
	/**
	 * Returns the first matching player's playing time cast to int, or 0 when no player matches.
	 */
	public static int currentTime( int id ) {
        for ( AudioObject obj : mAudioObjectMap.values() ) {
        	if ( obj.isEqual(id) ) {
        		return (int)obj.getPlayingTime() ;
        	}
        }
		return 0 ;
	}
	
	public static void setVolume( int id, float volume ) {
        for ( AudioObject obj : mAudioObjectMap.values() ) {
        	if ( obj.isEqual(id) ) {
        		mAudioObjectMap.get(id).setVolume( volume ) ;
        	}
        }
	}

	public static void setAllVolume( float volume ) {
        for ( AudioObject obj : mAudioObjectMap.values() ) {
        	obj.setVolume(volume) ;
        }
	}
	
	/**
	 * Returns 100 while either recorder runs and 0 otherwise, an on/off value rather than a
	 * measured level.
	 */
	public static float curRecordVolume() {
		return  ( isRecording && recorder != null ) || ( isRecording2 && recorder2 != null ) ? 100.0f : 0 ;
	}
	
	/**
	 * Single-file case of mergeRecordedFile: once the user enters a name, file is copied to
	 * <name>.mp3 in the output folder and the source stays in place.
	 */
	static void moveRecordFile( final File file ) {
		((IAudioPopup)context).showFileNamePopup( new IActionListener() {
			
			@Override
			public void actionYes(String name) {
				ULog.e( "showAlert", "actionYes" ) ;
				final String outPath = getOutputMp3( name +".mp3" ) ;
				
				ULog.e("showAlert", 
					outPath 
				);
				
				copyFile( file, new File( outPath ) ) ;
				hideNavigationBar( 100 ) ;
			}
			
			@Override
			public void actionNo() {
				ULog.e( "showAlert", "actionNo" ) ;
				hideNavigationBar( 100 ) ;
			}
		} ) ;
		
	}
	
	/**
	 * Posts on a Handler bound to the calling thread's Looper. After delayTime ms, API 11 to 13
	 * get low-profile mode only, and API 14 and up get the hide-navigation and immersive flags.
	 */
	static void hideNavigationBar( long delayTime ) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14) {
					context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else if (Build.VERSION.SDK_INT >= 14) {
					context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
				}
			}
		}, delayTime);
	}
	
	/**
	 * A trailing mp3 extension, in any case, is cut and "(n)" is appended until a name is free:
	 * with a.mp3 and a(1).mp3 taken, the copy goes to a(2).mp3.
	 */
	static void copyFile( File f1, File f2 ) {
		InputStream in;
		try {
			String name = "" ;
			String path = f2.getAbsolutePath() ;
			if ( path.toLowerCase().endsWith( "mp3" ) ) {
				path = path.substring( 0, path.length() - 4 ) ;
			}
			for ( int i = 1; ; ++i ) {  
				File file = new File(path + name + ".mp3");  
				if ( !file.exists() ) {  
					f2 = file;  
					break;  
				}  
				name = String.format("(%d)", i); // 마지막부분에 숫자를 붙인다
			}  

			in = new FileInputStream(f1);
			OutputStream out = new FileOutputStream(f2);
	
			byte[] buf = new byte[1024];
			int len;
		
			// Writes only len bytes, since the last read may fill only part of buf.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch ( FileNotFoundException e ) {
			ULog.e( "tag", e.getMessage() ) ;
			f2 = null ;
		} catch ( Exception e ) {
			ULog.e( "tag", e.getMessage() ) ;
			f2 = null ;
		}

		// A failed copy is reported as a failed recording and offers nothing to play.
		if ( f2 == null ) {
			if ( CoreLib.curGlobalVersion() >= 27 ) CoreLib.recordFailedEvent() ;
			return ;
		}
		if ( CoreLib.curGlobalVersion() >= 27 ) {
			CoreLib.recordMergeCompletedEvent() ;
			ULog.e( "ViewerVersion", "===== recordMergeCompletedEvent1 =====" ) ;
		}
		
		// Offers the copy for playback with isAlert true and id 0.
		showPlayPopup( true, 0, f2.getAbsolutePath(), false ) ;
	}
	
	/**
	 * A path naming an existing regular file goes to moveRecordFile; anything else is treated as a
	 * folder of parts.
	 */
	public static void mergeRecordedFile( String path ) {
		ULog.e( "Files", "mergeRecordedFile!! : "+path ) ;
		File parent = new File( path ) ;
		if ( parent.exists() && !parent.isDirectory() ) {
			moveRecordFile( parent ) ;
		} else {
		
			File[] files = parent.listFiles() ;
			
			// order the parts by the number between '_' and the extension
			if ( files != null ) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File object1, File object2) {
						// Sorts ascending by part number, so rec_2, rec_10, rec_1 become rec_1,
						// rec_2, rec_10, where a string sort would put rec_10 before rec_2.
						int first = extractNumber(object1.getName());
						int second = extractNumber(object2.getName());
						return first - second;
					}
					// Without '_', s is 0, so "7.mp3" still gives 7; a name with no '.', or with a
					// non-number in that span, gives 0 and sorts first.
					private int extractNumber(String name) {
						int i = 0;
						try {
							int s = name.indexOf('_') + 1;
							int e = name.lastIndexOf('.');
							String number = name.substring(s, e);
							i = Integer.parseInt(number);
						} catch(Exception e) {
							i = 0; // if filename does not match the format
							// then default to 0
						}
						return i;
					}
				});
			}
			
			// files is null only when listing failed; an empty folder yields an empty array and
			// still reaches the naming step.
			if ( files == null ) {
				((IAudioPopup)context).showMergePopup( new IActionListener() {
					@Override
					public void actionYes(String name) {
						hideNavigationBar( 100 ) ;
					}
					
					@Override
					public void actionNo() {
						hideNavigationBar( 100 ) ;
					}
				}) ;
			} else {
				ULog.e( "Files", "Size : "+files.length ) ;
				// The naming callback captures these sorted paths. getOutputMp3 gets the bare name
				// because mergeFile adds ".mp3" itself.
				ArrayList<String>	paths = new ArrayList<String>( ) ;
				for ( int i=0; i< files.length; i++ )
				{
					ULog.e( "Files", "FileName:"+files[i].getName() ) ;
					paths.add( files[i].getAbsolutePath() ) ;
				}
				((IAudioPopup)context).showFileNamePopup( new IActionListener() {
					
					@Override
					public void actionYes(String name) {
						ULog.e( "showAlert", "actionYes" ) ;
						mergeFile( getOutputMp3( name ), paths ) ;
						hideNavigationBar( 100 ) ;
					}
					
					@Override
					public void actionNo() {
						ULog.e( "showAlert", "actionNo" ) ;
						hideNavigationBar( 100 ) ;
					}
				}) ;
			}
		}
	}
   
	
	/**
	 * Creates one folder level if it is missing; a failed mkdir shows up later, when the output
	 * file cannot be opened.
	 */
	static void createFolder( String folder ) {
		ULog.e( "showAlert", "mkdir : "+folder ) ;
		File dirr = new File( folder ) ;  
		if( !dirr.exists() ) {  
			dirr.mkdir() ;  
		}

	}
	
	/**
	 * Joins the parts in list order into the first free name formed from outputPath, "(n)" and
	 * ".mp3": with take.mp3 present the result is take(1).mp3. A part that cannot be opened or
	 * read is skipped and the rest are still appended.
	 */
	public static void mergeFile( String outputPath, ArrayList<String>    StrmainFilePath) {
		String name = "" ;
		int i = 1 ;
		File CombinedFile = null ;
		String path = outputPath ;
		
		for ( ;;++i) {  
			CombinedFile = new File(path + name + ".mp3");  
			if ( !CombinedFile.exists() ) {  
				break;  
			}  
			name = String.format("(%d)", i); // 마지막부분에 숫자를 붙인다
		}

		FileOutputStream CombinedOutputStream = null ;
		try
		{
			CombinedOutputStream =new FileOutputStream(CombinedFile.getAbsolutePath(),false);
			ULog.e("Record Message","OutputFile created");
		}
		catch (FileNotFoundException e)
		{
			ULog.e("Record Message","OutputFile Not created");
			e.printStackTrace();
			// Nothing can be merged: reported as a failed recording, with nothing to play.
			if ( CoreLib.curGlobalVersion() >= 27 ) CoreLib.recordFailedEvent() ;
			return ;
		}

   
   		int filesToCombine = StrmainFilePath.size();
		for(int i1=0 ; i1 < filesToCombine ; i1++ ){
			try{
   	   			String First = StrmainFilePath.get( i1 ) ;
				File file1 = new File(First);
				// The first part is written whole; each later part drops its first 6 bytes, e.g.
				// a 1,006-byte part adds 1,000 bytes. This reuses i from the name search, whose
				// value is not needed after that loop.
				byte[] bFile =  new byte[(int)file1.length()];
				ULog.e("TAG", "File Length:"+file1.length()+",0");

				{
					FileInputStream CombinedInputstream = new FileInputStream( StrmainFilePath.get( i1 ) ) ;
					ULog.e("TAG", "Number Of Bytes Readed:"+CombinedInputstream.read(bFile));
					CombinedInputstream.close();
					// later parts drop their first 6 bytes before being appended
					if ( i1 > 0 ) {
						byte[] temp = new byte[ bFile.length - 6 ];
						for ( i=6; i < bFile.length; i++ ) {
							temp[i-6] = bFile[i];
						}
						bFile = temp;
					}

					CombinedOutputStream.write(bFile);
					ULog.e("TAG", "File "+i1+" is Appended");
				}
			}
			catch(FileNotFoundException ee){ee.printStackTrace();}
			catch(IOException ioe){ioe.printStackTrace();}

		}
   
		try
		{
			// Closing comes before the completion event and the playback prompt so the file is
			// whole when offered; if close throws, neither follows.
			CombinedOutputStream.close();
			ULog.e("Record Message","===== Combine File Closed =====");
			
			if ( CoreLib.curGlobalVersion() >= 27 ) {
				CoreLib.recordMergeCompletedEvent() ;
				ULog.e( "ViewerVersion", "===== recordMergeCompletedEvent =====" ) ;
			}

			showPlayPopup( true, 0, CombinedFile.getAbsolutePath(), false ) ;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
}
