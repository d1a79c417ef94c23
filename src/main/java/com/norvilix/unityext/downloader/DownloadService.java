package com.norvilix.unityext.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.norvilix.unityext.util.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ClientProtocolException;

/**
 * addContent 함수로 다운로드 아이템을 {@link #m_arrDownloadableItems} 리스트에 저장 해 놓고,
 * 차례로 다운로드 할 수 있도록 하는 서비스.
 *
 * <p/>
 * <b>name</b>
 * 다운로드 받는 파일의 이름이다. {@link DownloadableItem#m_strFileName} 파일 이름은 꼭 들어가야 하는
 * 파라매터가 아니기 때문에 설정해주지 않으면 {@link FileIOUtil#getFileName(String)} 에서 생성한다.
 *
 * <p/>
 * <b>full path</b>
 * 다운로드 받는 경로를 의미한다. {@link DownloadableItem#m_strSaveDirectory}
 *
 */
public class DownloadService extends Service {
	// 다운로드 되는 Downloadable List
	private ArrayList<DownloadableItem> m_arrDownloadableItems;

	// 다운로드 퍼센트 관련
	private final int STATE_PROGRESS_SINGLE = 0;
	private final int STATE_PROGRESS_TOTAL = 1;
	private int m_nStateOfProgress = STATE_PROGRESS_SINGLE;

	// 다운로드 관련
	private final int STATE_SERVICE_WAITFORDOWNLOAD = 0;
	private final int STATE_SERVICE_DOWNLOADING = 1;
	private int m_nStateOfDownload = STATE_SERVICE_WAITFORDOWNLOAD;

	// 다운로드 AsyncTask
	private DownloadAsynTask m_DownloadTask;

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
	}

	/**
	 * 초기화 데이터
	 */
	private void initData() {
		m_arrDownloadableItems = new ArrayList<DownloadableItem>();
		m_nStateOfDownload = STATE_SERVICE_WAITFORDOWNLOAD;
	}

	/**
	 * This holds every callback registered through m_Binder; all send methods broadcast to this
	 * list.
	 */
	final RemoteCallbackList<IDownloadCallback> m_Callbacks = new RemoteCallbackList<IDownloadCallback>();
	/**
	 * 밖에서 bind 할때 호출 된다.
	 * 이 서비스는 {@link #m_Binder}를 반환해준다. 이때 {@link #m_Binder} 객체를 통해 이 Service 안에 있는
	 * 함수를 사용할 수 있다.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	/**
	 * 다음 다운로드 아이템이 남았는지 확인해서 반환
	 *
	 * @return
	 */
	private boolean isNextItemLeft() {
		if (m_arrDownloadableItems.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 다음 다운로드 수행한다. 다음 다운로드 아이템이 없다면 에러 메시지를 뱉어내며
	 * 실행하지 않는다.
	 */
	private void nextDownload() {
		if (m_arrDownloadableItems.size() > 0) {
			executeDownloadAsyncTask();
		} else {
			MyLog.e(this,
					"executeDownloadAsyncTask : Index is out of bounds");
		}
	}

	/**
	 * 다운로드 중이 아니거나 취소된 경우 리스트의 첫번째 아이템을 다운로드 시킨다.
	 * 다운로드를 하고 있다면 다운로드를 시키지 않는다.
	 *
	 */
	private void executeDownloadAsyncTask() {
		// A cancelled task is replaced even though m_DownloadTask still points to it; onCancelled
		// depends on this to start the next item. onPostExecute clears the field before calling
		// nextDownload, otherwise no new task would start.
		if (m_DownloadTask == null
				|| (m_DownloadTask != null && m_DownloadTask.isCancelled())) {
			m_DownloadTask = new DownloadAsynTask();
			// m_arrDownloadableItems 리스트의 다운로드 받을 첫번째 아이템 0을 가져온다.
			DownloadableItem item = m_arrDownloadableItems.get(0);
			// API 14 초과이면 THREAD_POOL_EXECUTOR로 실행
			if (Build.VERSION.SDK_INT > 14) {
				m_DownloadTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, item);
			} else { // 그 이하 버전
				m_DownloadTask.execute(item);
			}
		}
	}

	/**
	 * Unzip tasks are started through this handler, created on the thread that built the service.
	 * msg.what is not read.
	 */
	Handler m_ZipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadableItem item = (DownloadableItem) msg.obj;
			new UnzipAsyncTask().execute(item);
		}
	};

	private void UnZipFileThenNext(DownloadableItem item) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = item;
		m_ZipHandler.sendMessage(msg);
	}

	/**
	 * 다운로드 작업을 비동기로 수행하는 스레드 클래스
	 *
	 */
	private class DownloadAsynTask extends
			AsyncTask<DownloadableItem, Integer, Integer> {
		// 다운로드 중인 DownloadableItem을 저장하는 변수
		DownloadableItem mDownloadableItem;
		int mErrorCode; // 에러코드

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets per task, since each download gets a new AsyncTask instance.
			mErrorCode = DownloadResultCode.RESULT_OK;
			nOldPercent = -1;
		}

		@Override
		protected Integer doInBackground(DownloadableItem... params) {
		    mDownloadableItem = params[0];
		    return downloadContent(mDownloadableItem);
		}

		/**
		 * 네트워크 Connection 상태 체크
		 *
		 * @param context
		 * @return
		 */
		public boolean checkNetworkState(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			boolean isConnected = false;
			if (networkInfo != null && networkInfo.isConnected()) {
				isConnected = true;
			} else {
				isConnected = false;
			}
			return isConnected;
		}

		/**
		 * 다운로드하는 부분
		 * 반환값 0: 다운로드 완료, 2: 이미 다운로드 됨, 3: 메모리 부족, 3000: 네트워크 에러
		 *
		 * @param item
		 * @return
		 */
		private int downloadContent(DownloadableItem item) {
			// 다운 받을 수 있는 상태인지 확인한다.
			if (!checkNetworkState(DownloadService.this)) {
				// mErrorCode stays 0 on this path, so the network-fail callback receives 0 for a
				// missing connection.
				return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
			}
			URL downloadUrl = null;
			try {
				try {
					downloadUrl = new URL(item.m_strDownloadUrl);
					MyLog.e(DownloadService.this, "Download Url / " + item.m_strDownloadUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mErrorCode = DownloadResultCode.RESULT_ERROR_MALFORMEDURL;
					// The caller only sees 3000; the detail code 3001 is passed on through
					// mErrorCode.
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}

				urlConnection = (HttpURLConnection) downloadUrl
						.openConnection();
				// Both timeouts are 20 seconds; a longer stall ends in SocketTimeoutException,
				// which maps to 3000 with detail 3005.
				urlConnection.setConnectTimeout(20000);
				urlConnection.setReadTimeout(20000);
				urlConnection.setRequestProperty("Connection", "close");
				// This is a process-wide system property, so it also applies to other
				// HttpURLConnection users in the same process.
				System.setProperty("http.keepAlive", "false");
				// 지정된 디렉토리 부분을 설정한다.
				File saveDirectory = new File(item.m_strSaveDirectory);
				// 실재 폴더가 존재하는지 확인한다.
				if (!saveDirectory.isDirectory()) {
					// 폴더가 없다면 폴더를 생성한다.
					saveDirectory.mkdirs();
				}
				// DownloadableItem 객체에 파일 이름이 지정되어 있지 않다면 바로 밑에 있는 함수를 통해 파일 이름을 받아온다.
				String fileName = item.m_strFileName;
				// A null or empty name falls back to a name derived from the URL.
				if (fileName == null || fileName.equals("")) {
					fileName = FileIOUtil.getFileName(item.m_strDownloadUrl);
				}
				// 파일을 쓴다. RandomAccessFile을 사용하면 다시 받을 때 이어받기가 가능하다.
				// saveDirectory : 경로 부분, fileName 이름 부분
				File outputFile = new File(saveDirectory, fileName);
				// 파일이 없는 경우 저장 경로에 새로 만든다.
				if (!outputFile.exists()) {
					// The empty file is created so that the RandomAccessFile below starts with
					// length 0 and the download begins from the first byte.
					outputFile.delete();
					try {
						outputFile.createNewFile();
					} catch (Exception e) {
						MyLog.e(DownloadService.this, " createNewFile Exception / " + e.getMessage());
					}
				}

				// 파일 받을 RandomAccessFile을 선언한다.
				output = new RandomAccessFile(outputFile.getAbsolutePath(),
						"rw");
				// 이어받기를 위해 파일 내용 길이를 이어서 받을 데이터의 시작 부분으로 사용한다.
				int fileSize = (int) output.length(); // 이전에 쓰여졌던 파일의 사이즈
				// With an existing file this becomes the full length reported by a second
				// connection.
				int downloadedSize = 0; // 다운로드 받을 전체 파일 사이즈
                // 파일이 존재할 경우
				if (outputFile.exists()) {
					// url 다시 연결해서 전체 파일 사이즈를 확인한다.
					HttpURLConnection sizeConnection = (HttpURLConnection) downloadUrl
							.openConnection();
					// getContentLength returns -1 when the server sends no length; the file is
					// then fetched, as its full size is unknown.
					downloadedSize = sizeConnection.getContentLength();
					sizeConnection.disconnect();
					// 파일 사이즈가 전체 사이즈 이상인 경우 이미 받았다는 의미이므로 return을 통해
					// 강제로 함수를 종료한다..
					if (downloadedSize >= 0 && fileSize >= downloadedSize) {
						// The start callback is sent even when nothing will be downloaded.
						sendOnDownloadStart(mDownloadableItem);
						return DownloadResultCode.RESULT_ALREADY_DOWNLOADED;
					} else if (fileSize == 0) { // 처음부터 받는다.
						MyLog.e(DownloadService.this,
								"item.m_strDownloadUrl Start Download");
						sendOnDownloadStart(mDownloadableItem);
					} else { // 이어 받기 : 파일 사이즈가 조금 있고, filesize < downloadSize라 다시 받아야 하는 경우
						MyLog.e(DownloadService.this,
								"item.m_strDownloadUrl Resume Download");
						sendOnDownloadStart(mDownloadableItem);
					}
					// 이어받기 처리부분
					// 현재까지 만들어진 파일 사이즈부터 받기 위해 Range를 설정한다.
					urlConnection.setRequestProperty("Range", String.format("bytes=%s-%s", Integer.toString(fileSize), Integer.toString(downloadedSize)));
				} else {
					sendOnDownloadStart(mDownloadableItem);
				}
				// 서버로부터 자료를 읽어온다. 동시에 서버와 연결된다.
				urlConnection.connect();
				// 받을 파일 사이즈를 받아온다.
				final int downloadFileSize = urlConnection.getContentLength();
				output.length();
				// SD카드에 받을 파일 사이즈만큼 공간이 있는지 확인한다.
				boolean isAvailable = FileIOUtil.isAvailableUseSDcard(downloadFileSize);
				if (!isAvailable) {
					urlConnection.disconnect();
					mErrorCode = DownloadResultCode.RESULT_NOTENOUGHSDCARD; // 메모리 에러 발생
					// 0, 2, 3 이외의 에러 코드는 네트워크 에러로 처리
					if (mErrorCode != DownloadResultCode.RESULT_OK
							&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
							&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
						return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
					}
					return DownloadResultCode.RESULT_NOTENOUGHSDCARD;
				}

				// A server that ignores Range answers 200 with the whole file, written from the start.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fileSize = 0;
				}
				// 이어받기를 위해 fileSize 부터 다운로드 하고 있다.
				output.seek(fileSize);
				inputStream = urlConnection.getInputStream();

				int length = 0;
				// offset starts at the bytes already on disk, so the percentage covers the whole
				// file; with 1000 of 5000 present, 500 more bytes give 1500 / 5000 = 30.
				int offset = fileSize;
				byte[] buffer = new byte[BUFFER_SIZE];

				// read returns -1 at end of stream; the loop also stops on a 0-byte read.
				while ((length = inputStream.read(buffer)) > 0) {
					// 파일에 데이터를 쓴다.
					output.write(buffer, 0, length);
					offset += length;
					// 퍼센트 계산을 한다.
					setProgressPercent(downloadedSize, offset);
					// Cancellation is checked only after each chunk is written. A cancelled
					// AsyncTask gets onCancelled instead of onPostExecute, so this return value is
					// never handled.
					if(isCancelled()) {
					    MyLog.e(DownloadService.this, "isCancelled()");
					    break;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// There is no return here, so the method falls through to the final check and
				// returns 3000 with detail 3002.
				mErrorCode = DownloadResultCode.RESULT_ERROR_FILENOTFOUND;
				urlConnection.disconnect();
			} catch (ProtocolException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_PROTOCOL;
				// 0, 2, 3 이외의 에러 코드는 네트워크 에러로 처리
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_UNSUPPORTEDENCODING;
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_SOCKETTIMEOUT;
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			} catch (SocketException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_SOCKET;
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_CLIENTPROTOCOL;
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			} catch (IOException e) {
				e.printStackTrace();
				mErrorCode = DownloadResultCode.RESULT_ERROR_IO;
				if (mErrorCode != DownloadResultCode.RESULT_OK
						&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
						&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
					return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
				}
				return DownloadResultCode.RESULT_OK;
			}

			// 0, 2, 3 이외의 에러 코드는 네트워크 에러로 처리
			if (mErrorCode != DownloadResultCode.RESULT_OK
					&& mErrorCode != DownloadResultCode.RESULT_ALREADY_DOWNLOADED
					&& mErrorCode != DownloadResultCode.RESULT_NOTENOUGHSDCARD) {
				return DownloadResultCode.RESULT_ERROR_NETWORKERROR;
			}
			return DownloadResultCode.RESULT_OK;

		}

		private static final int BUFFER_SIZE = 4096;
		/**
		 * These are fields so that closeConnection, called after doInBackground, can reach the
		 * open streams.
		 */
		HttpURLConnection urlConnection = null;
		RandomAccessFile output = null;
		InputStream inputStream = null;

		private void closeConnection() {
			// Above API 18 the streams are closed and the connection disconnected on a separate
			// background task, off the main thread that calls this method. At 18 and below this
			// runs inline.
			if (Build.VERSION.SDK_INT > 18) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (output != null) {
								output.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (urlConnection != null) {
							urlConnection.disconnect();
						}
						return null;
					}
				}.execute();

			} else {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		/**
		 * 다운로드 퍼센트를 계산하여 publishProgress()함수를 실행해주는 부분
		 *
		 * @param fFileSizeInByte
		 * @param fDownloadInByte
		 */
		private void setProgressPercent(double fFileSizeInByte,
				double fDownloadInByte) {
			// downloadedSize is positive here, as a length of 0 already returned 2 before the
			// copy loop, or -1 when the server sent none: the percentage is then negative and
			// not forwarded.
			double dReturnValue = (fDownloadInByte / fFileSizeInByte) * 100;
			int progress = (int) dReturnValue;
			// onProgressUpdate로 퍼센트 값 전달
			publishProgress(progress);
		}

		int nOldPercent = -1;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nCurPercent = values[0];
			// Many 4096-byte chunks map to the same percentage, so only increases are forwarded.
			// The -1 start lets the first 0 pass.
			if(nOldPercent < nCurPercent) {
			    // 서비스 파라미터로 들어왔던 callback을 이용해 percent 값 전송
	            sendOnDownloadPercent(mDownloadableItem, nCurPercent);
	            nOldPercent = nCurPercent;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
		    nOldPercent = -1;
			// This must be null before nextDownload below, or executeDownloadAsyncTask sees a live
			// task and starts nothing.
			m_DownloadTask = null;
			closeConnection();
			boolean isAutoZip = false;
			// Extraction runs only when the item asks for it and the URL has a zip extension.
			if (mDownloadableItem.m_bAutoZip&& FileIOUtil.isZipExtension(mDownloadableItem.m_strDownloadUrl)) {
				isAutoZip = true;
			} else {
				isAutoZip = false;
			}

			if(result == DownloadResultCode.RESULT_OK) { // 다운로드 완료
				// 다운로드를 완료 했으므로 리스트에서 현재의 아이템을 삭제한다.
                m_arrDownloadableItems.remove(mDownloadableItem);
                if(isNextItemLeft()) {
                	sendOnDownloadComplete(mDownloadableItem, true, isAutoZip);
                } else {
                	sendOnDownloadComplete(mDownloadableItem, false, isAutoZip);
                	// 최종 다운로드가 완료 되었으므로, 서비스 데이터를 초기화 시킨다.
            		initData();
                }
                // For zip items the next download is not started here; UnzipAsyncTask starts it
                // after a successful unzip, so downloads wait for extraction.
                if(isAutoZip) {
                	UnZipFileThenNext(mDownloadableItem);
                } else { // zip 파일이 아니면 다음 다운로드로 넘어가야한다.
                	if(isNextItemLeft()) {
                		nextDownload();
                	} else {
                		// 최종 다운로드가 완료 되었으므로, 서비스 데이터를 초기화 시킨다.
                		initData();
                	}

                }
			} else if(result == DownloadResultCode.RESULT_ALREADY_DOWNLOADED) { // 이미 다운로드 되어있음 다운로드 작업을 진행하지 않았으므로 삭제한다.
                m_arrDownloadableItems.remove(mDownloadableItem);
                sendOnAlreadyDownloaded(mDownloadableItem, isNextItemLeft());
                if(isAutoZip) {
                	if(!isNextItemLeft()) {
                		// 최종 다운로드가 완료 되었으므로, 서비스 데이터를 초기화 시킨다.
                		initData();
                	}
                	UnZipFileThenNext(mDownloadableItem);
                } else if(isNextItemLeft()) {
                	nextDownload();
                } else {
            		// 최종 다운로드가 완료 되었으므로, 서비스 데이터를 초기화 시킨다.
            		initData();
                }
			} else if(result == DownloadResultCode.RESULT_ERROR_NETWORKERROR) { // 네트워크 에러로 다운로드를 못한다.
			    // A network failure clears the whole queue, so items after this one are dropped.
			    // When the network check failed, mErrorCode is still 0 here.
			    sendOnDownloadNetworkFail(mDownloadableItem, mErrorCode);
			    // 서비스 데이터를 초기화 시킨다.
        		initData();
			} else if(result == DownloadResultCode.RESULT_NOTENOUGHSDCARD) { // 메모리 부족
				// 서비스 데이터를 초기화 시킨다.
        		initData();
        		// The queue is cleared before the callback, so listeners already see an empty
        		// list.
        		sendOnDownloadMemoryError(mDownloadableItem, mErrorCode);
        	}

			super.onPostExecute(result);
		}

		@Override
        protected synchronized void onCancelled() {
		    closeConnection();
            nOldPercent = -1;
            // 모두 삭제했을 경우
            if(m_arrDownloadableItems == null) {
                m_nStateOfDownload = STATE_SERVICE_WAITFORDOWNLOAD;
                sendOnDownloadCancel(mDownloadableItem);
            // 다운로드 할 컨텐츠가 남아 있지 않은 경우
            } else if(m_arrDownloadableItems.size() <= 0
                    && mDownloadableItem != null) { // 복수 다운로드 취소
                MyLog.e(DownloadService.this, "onCancelled() Downloadable id/" + mDownloadableItem.m_nId);
                sendOnDownloadCancelForEach(mDownloadableItem, false);
                m_nStateOfDownload = STATE_SERVICE_WAITFORDOWNLOAD;
            // 다운로드를 받을 아이템이 남아 있을 경우 여기로 들어온다.
            } else if(m_arrDownloadableItems.size() > 0
                    && mDownloadableItem != null) { // 복수 다운로드 취소
                MyLog.e(DownloadService.this, "onCancelled() Downloadable id/" + mDownloadableItem.m_nId);
                sendOnDownloadCancelForEach(mDownloadableItem, true);
                // This works because the current task now reports isCancelled, so
                // executeDownloadAsyncTask replaces it with a task for the new head of the list.
                executeDownloadAsyncTask();
            }
            mDownloadableItem = null;
            MyLog.e(getClass(), "onCancelled / ");
            super.onCancelled();
        }
	}

	/**
	 * 압축 풀기를 진행해주는 스레드 클래스
	 *
	 */
	class UnzipAsyncTask extends
			AsyncTask<DownloadableItem, Integer, Integer> {
		private DownloadableItem mItem;

		@Override
		protected Integer doInBackground(DownloadableItem... params) {
		    // The unzip-start callback is sent from the worker thread, while the other callbacks
		    // come from the main thread.
		    mItem = params[0];
		    sendOnUnzipStart(mItem);
		    return createDocumentFileInSdCard(mItem);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// After an unzip error no next download is started here.
			if (result != DownloadResultCode.RESULT_OK) { // 압축 해제 과정중 에러 발생
			    sendOnUnzipError(mItem, result);
			} else { // 압축 해제 성공
				sendOnUnzipComplete(mItem, isNextItemLeft());
				if(isNextItemLeft()) {
				    nextDownload();
				}
			}
		}

		/**
		 * 지정된 경로의 파일을 압축풀기 함수
		 * 파일 쓰기는 파일 복사 방식을 이용
		 * 반환값 0: 성공, 4000: 파일 없음, 4001: 입출력 에러, 4002: zip 에러
		 * @param item
		 * @return
		 */
		public int createDocumentFileInSdCard(DownloadableItem item) {
		    // The archive was saved under the item's name, else under the name taken from the URL;
		    // it is joined with exactly one slash to the save directory.
		    String url = FileIOUtil.getFileName(item.m_strDownloadUrl);
		    String fName = item.m_strFileName; // 압축 할 파일이름
		    if (fName == null || fName.equals("")) {
		        fName = url;
		    }
		    String path = "";
		    // 지정한 경로 + 파일 이름 형태의 full path를 구성한다.
		    if (item.m_strSaveDirectory.endsWith("/")) {
		        path = item.m_strSaveDirectory + fName;
            } else {
                path = item.m_strSaveDirectory + "/" + fName;
            }
			ZipFile zipFile;
			ZipInputStream zis = null;
			FileOutputStream output = null;
			int nResult = DownloadResultCode.RESULT_OK;
			try {
				zipFile = new ZipFile(path); // 압축을 풀 zip파일
				zis = new ZipInputStream(new FileInputStream(path));

				// 압축 풀어서 만들 폴더 이름: the name before its extension; a name without one takes
				// the URL's (a zip, as isAutoZip asks).
				String folder = fName.indexOf(".") != -1 ? fName : url;
				String zipPath = new File(item.m_strSaveDirectory, folder.substring(0, folder.indexOf("."))).getPath();
				File f = new File(zipPath);
				// mkdir creates only the last folder, so the save directory must already exist.
				if (!f.exists()) {
					f.mkdir();
				}
				ULog.e("zippath", zipPath);
				// The separator is appended so the prefix check below rejects a sibling folder;
				// with zipPath "/sdcard/a/pack", an entry resolving to "/sdcard/a/pack2/x" does
				// not start with "/sdcard/a/pack/".
				String canonicalZipPath = f.getCanonicalPath() + File.separator;

				ZipEntry entry = null; // 압축 파일에 있는 각각의 엔트리
				int total = 0; // 전체 엔트리 수

				// The ZipFile is used only for the entry count. With 4 entries, progress goes 25,
				// 50, 75, 100.
				total = zipFile.size();
				zipFile.close();
				int extracted = 0; // 추출한 엔트리 수
				String name; // zip 파일 내 개별 파일의 압축 풀어서 생성될 파일의 이름

				// 개별 엔트리가 있다면
				while ((entry = zis.getNextEntry()) != null) {
					// The count is raised before the entry is extracted, so the last entry reports
					// 100 as it begins.
					extracted++;
					setProgressPercent(total, extracted);
					name = entry.getName();
					File entryFile = new File(zipPath, name);
					// 엔트리가 압축을 풀 폴더 밖을 가리키면 압축 해제를 중단한다.
					if (!entryFile.getCanonicalPath().startsWith(canonicalZipPath)) {
						throw new ZipException("Invalid zip entry: " + name);
					}
					// A folder entry is made as a folder, not written as a file.
					if (entry.isDirectory()) {
						entryFile.mkdirs();
						continue;
					}

					if (entry.getName().indexOf("/") != -1) {
						// 파일 경로에 / 표시가 있다면 해동하면서 / 를 폴더를 만들어서 해동한다.
						File fl = entryFile;
						File fl2 = fl.getParentFile();
						if (!fl2.exists()) {
							fl2.mkdirs();
						}
					}
					// 경로 + 압축을 풀면 나올 폴더 경로 + 파일 이름
					output = new FileOutputStream(entryFile);
					byte[] buffer = new byte[8192];
					int nBufferSize = 0;
					entry.getSize();
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive.
                    do {
                        nBufferSize = zis.read(buffer);
                        if( nBufferSize != -1 ) {
                            output.write(buffer, 0, nBufferSize);
                        } else {
                            break;
                        }
                    } while(true);
				}
			} catch (ZipException e) {
				e.printStackTrace();
				nResult = DownloadResultCode.RESULT_UNZIP_ZIPEXCEPTION;
			} catch (FileNotFoundException e) {
			    e.printStackTrace();
			    nResult = DownloadResultCode.RESULT_UNZIP_FILENOTFOUND;
            } catch (IOException e) {
                e.printStackTrace();
                nResult = DownloadResultCode.RESULT_UNZIP_IOEXCEPTION;
			} finally {
				// A failure while closing also sets 4001 and overwrites any earlier result code.
				try {
					if (zis != null) {
						zis.closeEntry();
						zis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					nResult = DownloadResultCode.RESULT_UNZIP_IOEXCEPTION;
				}
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					nResult = DownloadResultCode.RESULT_UNZIP_IOEXCEPTION;
				}
				// 압축 파일 삭제
				File f = new File(path);
				// The downloaded zip is deleted whether extraction succeeded or failed.
				f.delete();
			}
			return nResult;
		}

		private void setProgressPercent(double fFileSize, double fExtracted) {
			int dReturnValue = (int) ((fExtracted / fFileSize) * 100);
			publishProgress(dReturnValue);
		}

		int nOldPercent = -1;
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nCurPercent = values[0];
			if(nOldPercent < nCurPercent) {
			    sendOnUnzipPercent(mItem, nCurPercent);
	            nOldPercent = nCurPercent;
			}
		}
	}

//	등록된 Callback들에게 상태를 알려주는 함수
    /**
     * 다운로드 시작 콜백 함수
     */
    private void sendOnDownloadStart(DownloadableItem item) {
        try {
            // Each beginBroadcast is paired with finishBroadcast. A RemoteException from one
            // client is ignored so the others are still notified. beginBroadcast throws
            // IllegalStateException if another broadcast is already open.
            int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadStart(item);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, " IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 다운로드 완료 콜백 함수
     */
    private void sendOnDownloadComplete(DownloadableItem item, boolean bIsNext, boolean bIsAutoZip) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadComplete(item, bIsNext, bIsAutoZip);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadComplete IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 다운로드 퍼센트 콜백 함수
     */
    private void sendOnDownloadPercent(DownloadableItem item, int nCurPercent) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadPercent(item, nCurPercent);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadPercent IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 다운로드 취소 콜백 함수
     */
    private void sendOnDownloadCancel(DownloadableItem item) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadCancel(item);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadCancel IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 복수 다운로드 취소 콜백 함수
     */
    private void sendOnDownloadCancelForEach(DownloadableItem item, boolean bIsNext) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadCancelForEach(item, bIsNext);

                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadCancelForEach IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 네트워크 에러로 인한 다운로드 실패 콜백 함수
     */
    private void sendOnDownloadNetworkFail(DownloadableItem item, int error_check_code) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadNetworkFail(item, error_check_code);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadNetworkFail IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 메모리 부족으로 인한 다운로드 실패 콜백 함수
     */
    private void sendOnDownloadMemoryError(DownloadableItem item, int error_check_code) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnDownloadMemoryError(item, error_check_code);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnDownloadMemoryError IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 파일이 존재하는 콜백 함수
     */
    private void sendOnAlreadyDownloaded(DownloadableItem item, boolean bIsNext) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnAlreadyDownloaded(item, bIsNext);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnAlreadyDownloaded IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 압축 해제 시작 콜백 함수
     */
    private void sendOnUnzipStart(DownloadableItem item) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnUnzipStart(item);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnUnzipStart IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 압축 해제 퍼센트 콜백 함수
     */
    private void sendOnUnzipPercent(DownloadableItem item, int percent) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    // 현재 Bind된 callback들에게 알려준다.
                    m_Callbacks.getBroadcastItem(i).OnUnzipPercent(item, percent);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnUnzipPercent IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 압축 해제 완료 콜백 함수
     */
    private void sendOnUnzipComplete(DownloadableItem item, boolean bIsNext) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    m_Callbacks.getBroadcastItem(i).OnUnzipComplete(item, bIsNext);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnUnzipComplete IllegalStateException" + e.getMessage());
        }
    }

    /**
     * 압축 해제 오류 콜백 함수
     */
    private void sendOnUnzipError(DownloadableItem item, int err_no) {
        try {
            final int N = m_Callbacks.beginBroadcast();
            for (int i=0; i<N; i++) {
                try{
                    m_Callbacks.getBroadcastItem(i).OnUnzipError(item, err_no);
                }catch (RemoteException e) {
                }
            }
            m_Callbacks.finishBroadcast();
        } catch (IllegalStateException e) {
            MyLog.e(this, "sendOnUnzipError IllegalStateException" + e.getMessage());
        }
    }
	/**
	 * 다운로드 서비스가 외부에서 bind 되면 호출 되는 연결된 부분을 만들어주는 부분
	 */
	private final IDownloaderService.Stub m_Binder = new IDownloaderService.Stub() {

        /**
         * 이 함수를 bind 하고 있는 외부에서 접근해 다운로드 되는 부분을 리스트에 추가한다.
         */
        @Override
        public boolean addContent(DownloadableItem item) throws RemoteException {
            MyLog.e(getClass(), "addContent/url " + item.m_strDownloadUrl);
            // Items are only queued here; nothing is downloaded until startDownload is called.
            m_arrDownloadableItems.add(item);
            return true;
        }

        /**
         * 이 함수를 호출하면 이 서비스의 다운로드 함수를 호출한다.
         */
        @Override
        public boolean startDownload() throws RemoteException {
            // Returns true whenever the service is idle, even with an empty list; it returns false
            // only while a download is running. The state goes back to idle only through initData
            // or onCancelled.
            if (m_nStateOfDownload == STATE_SERVICE_WAITFORDOWNLOAD) {
                if(m_arrDownloadableItems != null && m_arrDownloadableItems.size() > 0) {
                    executeDownloadAsyncTask();
                    m_nStateOfDownload = STATE_SERVICE_DOWNLOADING;
                } else {
                    MyLog.e(DownloadService.this, "There is nothing to download");
                }
                return true;
            }
            return false;
        }

        /**
         * 다운로드를 취소시키는 함수다. 이때 현재 다운로드를 진행하고 있는 content를 다운로드 리스트에서 삭제하면
         * onCancelled함수에서 다른게 삭제되었구나 라는것을 걸러내기 위해서 넣어야 하는 인자
         * IDownloadCallback의 OnDownloadCancelForEach 함수를 이용함
         */
        @Override
        public boolean cancelDownload() throws RemoteException {
            MyLog.e(DownloadService.this, "cancelDownload");
            if(m_DownloadTask != null) {
                // initData empties the queue right away, without waiting for the task to stop.
                m_DownloadTask.cancel(true);
            }
            initData();
            return true;
        }

        /**
         * 요청한 DownloadableItem 객체를 지운다. 이때 DownloadableItem 아이디가 같다면 지우게 만든다.
         * 취소가 가능하고 만약 현재 다운로드 중이라면 다운로드를 취소 시킨다.
         */
        @Override
        public boolean cancelDownloadForEachItem(DownloadableItem item)
                throws RemoteException {
            DownloadableItem itemLeft = null;
            if(m_arrDownloadableItems != null) {
                for(DownloadableItem itemFor : m_arrDownloadableItems) {
                    // Items are matched by m_nId, and only the first match is removed.
                    if(itemFor.m_nId == item.m_nId) {
                        itemLeft = itemFor;
                        break;
                    }
                }
            }
            boolean bRet = false;
            boolean bCurrentDown = false;
            if(itemLeft != null) {
                bRet = true;
                // 현재 다운로드 중인가?
                if(m_arrDownloadableItems.get(0) == itemLeft) {
                    bCurrentDown = true;
                }
                // 현재 다운로드 받을 아이템을 리스트에서 제거 한다.
                m_arrDownloadableItems.remove(itemLeft);

                // 전부다 다운 받지 못한 상태에서 모두 취소 시켰을 때 상태 초기화 시키는 부분
                if(m_arrDownloadableItems.size() <= 0) {
                    initData();
                }
            } else {
                MyLog.e(DownloadService.this, "There is nothing to download in Downloable List");
            }
            // 현재 다운로드 상태라면 다운로드를 취소 시킨다.
            if(bCurrentDown) {
                if(m_DownloadTask != null) {
                    m_DownloadTask.cancel(true);
                }
            }
            return bRet;
        }

        @Override
        public boolean registerCallback(IDownloadCallback cb) throws RemoteException {
            // A null callback is ignored, and the method always returns true.
            if(cb != null) {
                m_Callbacks.register(cb);
            }
            return true;
        }

        @Override
        public boolean unregisterCallback(IDownloadCallback cb)
                throws RemoteException {
            if(cb != null) {
                m_Callbacks.unregister(cb);
            }
            return true;
        }

        @Override
        public boolean isBeingDownloaded() throws RemoteException {
            if(m_nStateOfDownload == STATE_SERVICE_DOWNLOADING) {
                return true;
            }
            return false;
        }

        @Override
        public int getLength() throws RemoteException {
            if(m_arrDownloadableItems != null) {
                return m_arrDownloadableItems.size();
            }
            return 0;
        }

        @Override
        public List<DownloadableItem> getItemsLeft() throws RemoteException {
            return m_arrDownloadableItems;
        }

        @Override
        public boolean setDownloadList(List<DownloadableItem> listItem)
                throws RemoteException {
            if (!this.isBeingDownloaded()) {
            	// The list is replaced only when idle. It is copied into a new ArrayList, and
            	// listItem must not be null.
            	m_arrDownloadableItems = new ArrayList<DownloadableItem>(listItem);
            	return true;
            }
            return false;
        }

        @Override
        public boolean setProgressForWholeItems(boolean bForWholeItems)
                throws RemoteException {
            return false;
        }
    };
}
