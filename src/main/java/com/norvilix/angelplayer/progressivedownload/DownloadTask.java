/*
 * Downloads one item over HTTP into a local file on a background thread, resuming from the bytes
 * already on disk, and reports progress and outcome to a DownloadCallback and to local broadcast
 * listeners. doInBackground first broadcasts result code 1. downloadContent then probes the full
 * length and returns early when the file is already complete (3) or, in preview mode, already
 * holds enough bytes (4); otherwise it requests a Range that starts at the on-disk length. The
 * read loop writes chunks through a RandomAccessFile, fires the initial-buffer callback once and
 * publishes percentages. onPostExecute or onCancelled then closes the shared stream, file and
 * connection fields, and onPostExecute maps the integer result to one callback.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class DownloadTask extends AsyncTask<DownloadableItem, Integer, Integer> {
	
	ProgressPopup m_Progres;

	// 다운로드 정보를 가지는 아이템
	DownloadableItem mDownloadableItem;
	
	// 다운로드 콜백
	DownloadCallback m_DownloadCallback;
	
	// 컨텍스트
	WeakReference<Context> m_Context;	
	
	//콜백에 보낸 마지막 퍼센트 값
	int nOldPercent;
	
	//에러코드
	int mErrorCode;	
	
	/**
	 * Not final, because downloadContent raises it to 4% of the full length when that is larger;
	 * for example, 200,000,000 bytes gives 8,000,000.
	 */
	private long BUFFER_SIZE = 4194304;		// 4MB 다운로드가 완료가 되면 재생이 가능하도록 설정함
	private long LOCALPLAY_SIZE = 11534336; // 약 11MB, 전체 크기가 이보다 작으면 bLocalPlay를 설정한다
	private final int TIME_OUT = 10000;		// Timeout 10초
	
	/**
	 * Filled from a probe connection; getContentLengthLong gives -1 when the server sends no
	 * length, and -1 also counts as below LOCALPLAY_SIZE.
	 */
	long SizeOfFullLength = 0;
	/**
	 * Set only when an existing preview file already holds enough bytes; it is then passed to
	 * onDownloadPreviewFileExist.
	 */
	long SizeOFPreview = 0;
	int  mDuration = 0;
	boolean mbIsPreview;
	/**
	 * While true, the start callback in the existing-file branches and every initial-buffer
	 * callback are skipped; the read loop flips it to true once the threshold is reached.
	 */
	boolean mSendInitBuffer = false;
	boolean bLocalPlay = false;
	/**
	 * Shared with closeConnection, which closes these three after the task finishes or is
	 * cancelled.
	 */
	HttpURLConnection urlConnection = null;
	RandomAccessFile output = null;
	InputStream inputStream = null;
	
	/**
	 * Leaves mSendInitBuffer false, so both the start and the initial-buffer callbacks fire.
	 */
	public DownloadTask(Context context, DownloadCallback downloadCallback, boolean isPreview, int duration) {
		m_Context = new WeakReference<Context>(context);
		m_DownloadCallback = downloadCallback;
		mbIsPreview = isPreview;
		mDuration = duration;
	}
	
	public DownloadTask(Context context, DownloadCallback downloadCallback, boolean isPreview, int duration, boolean sendInitBuffer) {
		m_Context = new WeakReference<Context>(context);
		m_DownloadCallback = downloadCallback;
		mbIsPreview = isPreview;
		mDuration = duration;
		mSendInitBuffer = sendInitBuffer;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Reset for each run so the first published percent, even 0, counts as a rise from -1 in
		// onProgressUpdate.
		mErrorCode = 0;
		nOldPercent = -1;
		MyLog.e(m_Context.get(), "onPreExecute  " );
	}

	@Override
	protected Integer doInBackground(DownloadableItem... params) {
		// Only the first item passed to execute is downloaded.
		mDownloadableItem = params[0];
		Context context = m_Context.get();
		if (context != null) {
			Intent intent = new Intent(ProgressiveDownloadListener.INTENT_ACTION_DOWNLOADLISTENER);
			intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_DOWNLOADURL, mDownloadableItem.m_strDownloadUrl);
			// Code 1 tells receivers the download has begun; the final code is broadcast from
			// onPostExecute.
			intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_RESULTCODE, 1);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			MyLog.e(context, "doInBackground  " );
		}
		return downloadContent(mDownloadableItem);
	}
	
	/**
	 * 네트워크 연결 상태 체크
	 * @param context 컨텍스트
	 */
	public boolean checkNetworkState(Context context) {
		// Gives false when getActiveNetworkInfo returns null or a network that is not connected.
		boolean bState = true;

		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if(networkInfo == null || !networkInfo.isConnected()){
			bState = false;
		}
		
		return bState;
	}
	
	// 작업 내용, return: 에러코드 (성공 0, 이미 다운로드됨 3, 미리듣기 파일 있음 4, 용량 부족 5, 그 외 네트워크/IO 에러)
	private int downloadContent(DownloadableItem downloadInfo) {
		MyLog.e(m_Context.get(), "downloadContent" );
		
		// Returns 2999 before any file or connection is touched; onPostExecute reports it as a
		// network error.
		if(!checkNetworkState(m_Context.get())) {
			mErrorCode = 2999; // 네트워크 연결 없음
			return mErrorCode;
		}
		
		try {
		    URL url = null;
		    try {
		    	url = new URL(downloadInfo.m_strDownloadUrl);
		    	MyLog.e(m_Context.get(), "Download Url / " + downloadInfo.m_strDownloadUrl );
		    } catch (MalformedURLException e) {
		        e.printStackTrace();
				mErrorCode = 3001; // 잘못된 URL
		        return mErrorCode;
		    }
		    
		    //connect
		    urlConnection = (HttpURLConnection) url.openConnection(); 
		    urlConnection.setConnectTimeout(TIME_OUT); 
		    urlConnection.setReadTimeout(TIME_OUT);
			urlConnection.setRequestProperty("Connection", "close"); 
			// This system property applies to the whole process, not just this connection.
			System.setProperty("http.keepAlive", "false"); 
						
		    //set the path where we want to save the file   
		    File SDCardRoot = new File(downloadInfo.m_strSaveDirectory);
		    if(!SDCardRoot.isDirectory()) {
		    	SDCardRoot.mkdirs();
		    }
		   
		    //create a new file, specifying the path, and the filename which we want to save the file as.
			String filename = FileIOUtil.getFileName(downloadInfo.m_strDownloadUrl);
			// A non-empty m_strFileName replaces the last URL segment; otherwise ".../a/song.mp4"
			// is saved as "song.mp4".
			if(downloadInfo.m_strFileName != null && !downloadInfo.m_strFileName.equals(""))
				filename = downloadInfo.m_strFileName;
			
			File file = new File(SDCardRoot,filename);
			if(!file.exists()) {
				file.delete();
				try {
					file.createNewFile(); 
				} catch (Exception e) {
					MyLog.e(m_Context.get(), " createNewFile Exception / " + e.getMessage() );
				}
			}
		   
			//this will be used to write the downloaded data into the file we created.
			output = new RandomAccessFile(file.getAbsolutePath(), "rw"); //output stream

			// The existing length is the resume offset; a newly created file gives 0.
			long downloadSize = output.length(); // 실제 다운로드된 사이즈

			// 초기 재생이 가능한 Size
			long initBuffer = 0;
			
			if(mbIsPreview) {
				HttpURLConnection probe = (HttpURLConnection) url.openConnection();
				if( (SizeOfFullLength = probe.getContentLengthLong()) < LOCALPLAY_SIZE) {
					bLocalPlay = true;
				}
				probe.disconnect();
				
				// 미리듣기의 경우, 재생 Size를 식별한다
				long previewDuringSize = PreviewPolicy.getPreviewDownloadBytes(SizeOfFullLength, mDuration);
				MyLog.e(m_Context.get(), "getPreviewDownloadBytes / " + previewDuringSize);
				
				if(file.exists()) {
					if(downloadSize >= previewDuringSize) {
						SizeOFPreview = previewDuringSize;
						mErrorCode = 4; // 미리듣기 파일이 이미 있음
						return mErrorCode;
					} else {
						if(downloadSize == 0) {
							MyLog.e(m_Context.get(), "item.m_strDownloadUrl Start Download" );
						} else {
							MyLog.e(m_Context.get(), "item.m_strDownloadUrl Resume Download" );
						}
						
						if(!mSendInitBuffer)
							m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);
					}
				} 
				// Both ends of the range are inclusive; 1,000,000 bytes on disk with a 3,750,000
				// target sends "bytes=1000000-3750000".
				urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.toString(downloadSize) , Long.toString(previewDuringSize)));
			} else {//다운로드 시작
				if(file.exists()) {
					HttpURLConnection probe = (HttpURLConnection) url.openConnection();
					if( (SizeOfFullLength = probe.getContentLengthLong()) < LOCALPLAY_SIZE) {
						bLocalPlay = true;
					}
					probe.disconnect();
					
					// Complete once the on-disk length reaches the known full length; returns 3
					// without connecting.
					if(SizeOfFullLength >= 0 && downloadSize >= SizeOfFullLength) { // 다 내려 받았다를 체크함
						mErrorCode = 3; // 이미 전체 다운로드됨
						return mErrorCode;
					} else {
						if(downloadSize == 0) {
							MyLog.e(m_Context.get(), "item.m_strDownloadUrl Start Download" );
						} else {
							MyLog.e(m_Context.get(), "item.m_strDownloadUrl Resume Download" );
						}
						if(!mSendInitBuffer)
							m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);
					}
				}  else {
					// In this branch the start callback fires even when mSendInitBuffer is set.
					m_DownloadCallback.onDownloadStart(mDownloadableItem, SizeOfFullLength, bLocalPlay);
				} 
				urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Long.toString(downloadSize) , Long.toString(SizeOfFullLength)));
			}
			urlConnection.connect();

			//we will check if there's enough memory on SDCard before downloading to prevent error on SDCard by full memory.
		   if(!FileIOUtil.isAvailableUseSDcard(urlConnection.getContentLength())) {
			   urlConnection.disconnect();
			   mErrorCode = 5; // 저장 공간 부족
			   return mErrorCode;
			}
		   
		   // New data is appended after the bytes already on disk; a server that ignores Range
		   // answers 200 with the whole body, which is written from the start.
		   if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) downloadSize = 0;
		   output.seek(downloadSize);
		   inputStream = urlConnection.getInputStream();	   
		   byte buffer[] = new byte[4096]; // 4kb 버퍼
		   
		   // 전체 크기의 4%가 4MB보다 크면 그 값을 초기버퍼로 사용함
		   initBuffer = (long)(SizeOfFullLength * 0.04);
		   MyLog.e(m_Context.get(), "SizeOfFullLength / " + SizeOfFullLength + " / " + initBuffer );
		   // Below 104,857,600 bytes, 4% is smaller than 4 MB, so the threshold stays at
		   // 4,194,304.
		   if(BUFFER_SIZE < initBuffer) {
			   BUFFER_SIZE = initBuffer;
		   }
		   
		   int len;
		   // Ends when read returns -1 at end of stream.
		   while ( (len = inputStream.read(buffer)) > 0) {
			   if(!mSendInitBuffer) {
				   // This is tested before the chunk is written, so the callback fires on the
				   // first read after the bytes on disk reach the threshold, and only once.
				   if(downloadSize >= BUFFER_SIZE) { // 초기버퍼 크기에 도달하면 초기버퍼 콜백을 하게 됨
					   m_DownloadCallback.onDownloadIntialBuffered(mDownloadableItem, SizeOfFullLength);
					   mSendInitBuffer = true;
				   }
			   }
			   
			   output.write(buffer, 0, len);
			   downloadSize+=len;
			   
			   // The percent is measured against the full length, so a resumed download starts at
			   // its on-disk share; 5,000,000 of 20,000,000 gives 25.
			   setProgressPercent(SizeOfFullLength, downloadSize);
			   
			   // 다운 중지
			   if (isCancelled()) {
				   MyLog.e(m_Context.get(), "isCancelled()" );
				   break;
	           } 
		   }
		   MyLog.e(m_Context.get(), "DownLoad Finish()");
		   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mErrorCode = 3002;    
		} catch (ProtocolException e) {
		    e.printStackTrace();
			mErrorCode = 3003;
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
			mErrorCode = 3004;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			mErrorCode = 3005;
		} catch (SocketException e) {
		    e.printStackTrace();
			mErrorCode = 3006; 
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
			mErrorCode = 3007; 
		} catch (IOException e) {
		    e.printStackTrace();
			mErrorCode = 3008; 
		}

		return mErrorCode;
	}
	
	
	/**
	 * 스트림 및 커넥션 종료
	 */
	private void closeConnection() {
		
		// Above SDK 18, closing moves off the calling thread, which is the main thread for
		// onPostExecute and onCancelled, onto another AsyncTask.
		if ( Build.VERSION.SDK_INT > 18 ) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (inputStream != null)
							inputStream.close();
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (urlConnection != null)
						urlConnection.disconnect();
					
					return null;
				}
			}.execute();
		} else {
			try {
				if (inputStream != null)
					inputStream.close();
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
	
	private void setProgressPercent(double fullLength, double downloadCount) {
		// Dividing as doubles keeps the fraction: 1,500,000 of 6,000,000 gives 0.25, then 25.
		publishProgress((int) ((downloadCount / fullLength) * 100));
	}
	
	@Override    
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate( values );
		int nPercent = values[0];
		// Only rising values are forwarded; for 12, 12, 13 the callback runs twice.
		if (nOldPercent < nPercent) {
			m_DownloadCallback.onDownloadPercent(mDownloadableItem, nPercent);
			nOldPercent = nPercent;
		}
	}
	
	@Override
	protected void onCancelled() {
		// On cancel, only the broadcast with code 2 is sent; no DownloadCallback method is called
		// here.
		closeConnection();
		super.onCancelled();
		Context context = m_Context.get();
		// mDownloadableItem is still null if the task was cancelled before doInBackground ran.
		if (context != null && mDownloadableItem != null) {
			Intent intent = new Intent(ProgressiveDownloadListener.INTENT_ACTION_DOWNLOADLISTENER);
			intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_DOWNLOADURL, mDownloadableItem.m_strDownloadUrl);
			intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_RESULTCODE, 2); // 사용자 취소
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		closeConnection();
		nOldPercent = -1;
		Context context = m_Context.get();
		if (context != null) {
			// Preview downloads broadcast no final result code.
			if (!mbIsPreview) {
				Intent intent = new Intent(ProgressiveDownloadListener.INTENT_ACTION_DOWNLOADLISTENER);
				intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_DOWNLOADURL, mDownloadableItem.m_strDownloadUrl);
				intent.putExtra(ProgressiveDownloadListener.INTENT_KEY_RESULTCODE, result);
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
			if(result == 0){
				// A file that ended before reaching the threshold still gets its initial-buffer
				// callback before completion.
				if(!mSendInitBuffer)
					m_DownloadCallback.onDownloadIntialBuffered(mDownloadableItem, SizeOfFullLength);
				m_DownloadCallback.onDownloadComplete(mDownloadableItem, mbIsPreview, SizeOfFullLength, bLocalPlay);			
			}
			else if(result == 3) {
				m_DownloadCallback.onDownloadAlreadyExist(mDownloadableItem, SizeOfFullLength, bLocalPlay);
			} else if(result == 4) {
				m_DownloadCallback.onDownloadPreviewFileExist(mDownloadableItem, SizeOfFullLength, SizeOFPreview);
			} else if(result == 3000
					 || result == 2999) {
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			} else if(result == 5) {
				m_DownloadCallback.onDownloadNotEnoughMemory(mDownloadableItem);
			} else if(result == 3002) {
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			} else if(result == 2) {
				m_DownloadCallback.onDownloadUserCancel(mDownloadableItem);
			} else {
				m_DownloadCallback.onDownloadNetworkError(mDownloadableItem, result);
			} 
		}
		
		super.onPostExecute(result);
	}
}
