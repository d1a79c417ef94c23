/*
 * Loads remote or local XML into a caller-supplied LoadXmlData holder, downloads images and files,
 * and retries network failures by recursion. Each network method takes a repeatCount. On an
 * unknown host, a socket error or a socket timeout it calls itself with the count raised by one,
 * until the count equals REPEAT; then it calls networkAlert and reports failure. Other exceptions
 * are printed and end the call at once, with no retry and no alert. The XML methods only open the
 * stream and attach a pull parser, so the caller reads xml.parser afterwards while xml.in is still
 * open.
 */
package kr.co.welrirex.playercore.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import kr.co.welrirex.playercore.ULog;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NetworkExceptionProcessor {

	/**
	 * Value of repeatCount at which retrying stops. A first call with 0 gets three attempts (0, 1,
	 * 2); a first call with 1 gets two. The check is equality, so callers must start at or below
	 * this value for the alert to be reached.
	 */
	private static final int REPEAT = 2;
	/**
	 * Used as both the connect and the read timeout, in milliseconds, on the network requests
	 * here.
	 */
	public static final int TIMEOUT_MS = 4000;
	
	public static final int ALERT_TYPE_SELECT = 1;
	public static final int ALERT_TYPE_CONFIRM = 2;
	
	
	/**
	 * Constructing an instance only runs the alert path with no handler; the object holds no
	 * state.
	 */
	public NetworkExceptionProcessor(Activity activity, int type) {
		networkAlert(activity, null, ALERT_TYPE_SELECT, null, type);
	}
	
	
	/**
	 * network xml 처리 함수.
	 * 
	 * @param activity
	 * @param url - network xml주소.
	 * @param xml - 처리할 xml data 컨테이너.
	 * @param errorHandler
	 * @param repeatCount - 반복 횟수 정보
	 * @param propertyKey
	 * @param propertyValue
	 */
	public static boolean processXml(Activity activity, URL url, LoadXmlData xml, Handler errorHandler, int repeatCount, String propertyKey, String propertyValue, int type) {
		// Stays false unless the parser is attached here or a retry returns true.
		boolean ret = false;
		
		
		try {
			xml.conn = url.openConnection();
			// The header is added before the connection is used; getInputStream below is what
			// actually connects.
			xml.conn.addRequestProperty(propertyKey, propertyValue);
			xml.conn.setConnectTimeout(TIMEOUT_MS);
			xml.conn.setReadTimeout(TIMEOUT_MS);
			// Not closed here because the parser reads from it lazily; the caller owns it through
			// xml.in.
			xml.in = xml.conn.getInputStream();
			

			xml.parserCreator = XmlPullParserFactory.newInstance();
			xml.parser = xml.parserCreator.newPullParser();
			// A null encoding lets the parser work out the encoding from the XML declaration or
			// the stream.
			xml.parser.setInput(xml.in, null);
			
			ret = true;
		} catch (UnknownHostException e) {
			// Retries reuse the same holder, so each attempt overwrites xml.conn and xml.in, and
			// the recursive result becomes this call's result.
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXml(activity, url, xml, errorHandler, ++repeatCount, propertyKey, propertyValue, type);
			}
		} catch (SocketException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXml(activity, url, xml, errorHandler, ++repeatCount, propertyKey, propertyValue, type);
			}
		} catch (SocketTimeoutException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXml(activity, url, xml, errorHandler, ++repeatCount, propertyKey, propertyValue, type);
			}
		} catch (IOException e) {
			// Other I/O and parser failures are not retried and return false without an alert.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean processXmlInNetwork(Activity activity, URL url, LoadXmlData xml, Handler errorHandler, int repeatCount, int type) {
		// Same steps as processXml without the request header; its retries recurse into this
		// method.
		boolean ret = false;
		
		
		try {
			xml.conn = url.openConnection();
			xml.conn.setConnectTimeout(TIMEOUT_MS);
			xml.conn.setReadTimeout(TIMEOUT_MS);
			xml.in = xml.conn.getInputStream();
			

			xml.parserCreator = XmlPullParserFactory.newInstance();
			xml.parser = xml.parserCreator.newPullParser();
			xml.parser.setInput(xml.in, null);
			
			ret = true;
		} catch (UnknownHostException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXmlInNetwork(activity, url, xml, errorHandler, ++repeatCount, type);
			}
		} catch (SocketException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXmlInNetwork(activity, url, xml, errorHandler, ++repeatCount, type);
			}
		} catch (SocketTimeoutException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
			} else {
				ret = processXmlInNetwork(activity, url, xml, errorHandler, ++repeatCount, type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	/**
	 * Reads a local file with no retry and no alert. A missing file raises FileNotFoundException,
	 * an IOException, and the method returns false.
	 */
	public static boolean processXmlInLocal(Activity activity, File url, LoadXmlData xml, Handler errorHandler, int type) {
		boolean ret = false;
		
		
		try {
			xml.in = new FileInputStream(url);
			

			xml.parserCreator = XmlPullParserFactory.newInstance();
			xml.parser = xml.parserCreator.newPullParser();
			xml.parser.setInput(xml.in, null);
			
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Fetches an image with Apache HttpClient and decodes it. Returns null on any failure, and
	 * calls the alert only when network retries run out.
	 */
	public static Bitmap getImage(Activity activity, URL url, Handler errorHandler, int repeatCount, int type) {
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
			
			HttpGet getRequest = null;
			try {
				getRequest = new HttpGet(url.toURI());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			HttpClient client = new DefaultHttpClient(params);
	
			final HttpEntity getResponseEntity = client.execute(getRequest).getEntity();
			// BufferedHttpEntity reads the whole body into memory, so the bitmap is decoded from a
			// repeatable in-memory copy.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(getResponseEntity);
			// decodeStream returns null when the bytes are not an image, and that null is returned
			// as-is with no retry.
			Bitmap bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
			// The body is buffered, so the client's connections can go.
			client.getConnectionManager().shutdown();
			return bitmap;
		} catch (UnknownHostException e) {
			// Each retry runs the whole try block again, so it builds a fresh client and request.
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return null;
			} else {
				return getImage(activity, url, errorHandler, 1 + repeatCount, type);
			}
		} catch (SocketException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return null;
			} else {
				return getImage(activity, url, errorHandler, 1 + repeatCount, type);
			}
		} catch (SocketTimeoutException e) {
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return null;
			} else {
				return getImage(activity, url, errorHandler, 1 + repeatCount, type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		ULog.v("NetworkExceptionProcessor", "return null");
		
		return null;
	}
	
	
	/**
	 * Downloads url into file in 1 KB chunks. Returns true only after the whole body is written
	 * and both streams are closed.
	 */
	public static boolean getFile(Activity activity, URL url, Handler errorHandler, int repeatCount, File file, int type) {
		try {
			
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			
			conn.connect();

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = conn.getContentLength();

			// download the file, from the connection made above
			InputStream input = new BufferedInputStream(conn.getInputStream());
			// FileOutputStream truncates an existing file, so each retry starts the file over
			// rather than appending.
			OutputStream output = new FileOutputStream(file);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// total is a long, so total * 100 does not overflow for large files. For a
				// 4096-byte body, after the first 1024-byte read the logged progress is 1024 * 100
				// / 4096 = 25.
				total += count;
				// publishing the progress....
				Log.e("player4ux", "progress" + (int)(total * 100 / fileLength));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			return true;
		} catch (UnknownHostException e) {
			// Each failure kind is logged before the retry decision, so a run with retries logs
			// one line per failed attempt.
			ULog.v("NetworkExceptionProcessor", "Failed in getFile UnknownHostException");
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return false;
			} else {
				return getFile(activity, url, errorHandler, 1 + repeatCount, file, type);
			}
		} catch (SocketException e) {
			ULog.v("NetworkExceptionProcessor", "Failed in getFile SocketException");
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return false;
			} else {
				return getFile(activity, url, errorHandler, 1 + repeatCount, file, type);
			}
		} catch (SocketTimeoutException e) {
			ULog.v("NetworkExceptionProcessor", "Failed in getFile SocketTimeoutException");
			if(repeatCount == REPEAT) {
				networkAlert(activity, errorHandler, ALERT_TYPE_SELECT, null, type);
				return false;
			} else {
				return getFile(activity, url, errorHandler, 1 + repeatCount, file, type);
			}
		} catch (IOException e) {
			// Other I/O failures end the download with false and no alert.
			ULog.v("NetworkExceptionProcessor", "Failed in getFile IOException");
			e.printStackTrace();
		} catch(Exception e) {
			ULog.v("NetworkExceptionProcessor", "Failed in getFile Exception");
			e.printStackTrace();
		}

		ULog.v("NetworkExceptionProcessor", "return null");
		
		return false;
	}
	
	
	/**
	 * Only logs. The activity, handler, alert type, message and type arguments are not read, so no
	 * dialog is shown and errorHandler gets no message.
	 */
	public static void networkAlert(Activity activity, Handler errorHandler, int stype, String msg, int type) {
		ULog.v("NetworkExceptionProcessor", "alert");
	}
}
