/*
 * Client-side wrapper around the bound download service. The constructor binds to DownloadService,
 * and onServiceConnected wraps the binder as mService and registers m_CallBack with it. Each event
 * the service sends to m_CallBack is passed unchanged to the one listener set here, or dropped
 * while none is set. The command methods forward to mService under this object's lock and print,
 * then swallow, any RemoteException. mService stays null until onServiceConnected runs, so
 * commands need the connection to be in place. release cancels, unregisters, unbinds and then
 * clears the listener.
 */
package com.norvilix.unityext.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentDownloadManager {
	/**
	 * Implemented by the caller; each method matches one IDownloadCallback method with the same
	 * arguments and is called from m_CallBack.
	 */
	public interface OnDownloadStateListener {
		public void onDownloadStart(DownloadableItem downloadableItem);
		public void onDownloadPercent(DownloadableItem downloadableItem, int percent);
		public void onDownloadCancel(DownloadableItem downloadableItem);
		public void onDownloadNetworkFail(DownloadableItem downloadableItem, int errorCode);
		public void onDownloadMemoryError(DownloadableItem downloadableItem, int errorCode);

		public void onAlreadyDownloaded(DownloadableItem downloadableItem, boolean isNextItemLeft);

		public void onUnzipStart(DownloadableItem downloadableItem);
		public void onUnzipPercent(DownloadableItem downloadableItem, int percent);
		public void onUnzipComplete(DownloadableItem downloadableItem, boolean isNextItemLeft);
		public void onUnzipError(DownloadableItem downloadableItem, int statusCode);

		public void onDownloadComplete(DownloadableItem downloadableItem, boolean isNextItemLeft, boolean isAutoZip); // 전체 다운로드 완료
		public void onDownloadCancelForEach(DownloadableItem downloadableItem, boolean isNextItemLeft);
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; stays null if the
	 * constructor got no context.
	 */
	IDownloaderService mService = null;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MyLog.e(ContentDownloadManager.class, "onServiceConnected");
			
			// For an AIDL stub, asInterface returns the local object when the service is in this
			// process and a proxy otherwise.
			mService = IDownloaderService.Stub.asInterface(service);
			// Must come after the assignment above, because registerCallBack calls through
			// mService.
			registerCallBack(); 
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			MyLog.e(ContentDownloadManager.class, "onServiceDisconnected");
			
			// Runs before mService is cleared because unregisterCallBack needs it; any
			// RemoteException is ignored.
			unregisterCallBack();
			mService = null;
		}
	};

	/**
	 * Binder stub the service calls into. Each method forwards only if a listener is set at that
	 * moment, so events that arrive while none is set are lost.
	 */
	private IDownloadCallback m_CallBack = new IDownloadCallback.Stub() {
		@Override
		public void OnDownloadStart(DownloadableItem item) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadStart(item);
			
		}

		@Override
		public void OnDownloadPercent(DownloadableItem item, int percent) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadPercent(item, percent);
		}

		@Override
		public void OnDownloadCancel(DownloadableItem item) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadCancel(item);
		}

		@Override
		public void OnDownloadNetworkFail(DownloadableItem item, int errorCode) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadNetworkFail(item, errorCode);
		}

		@Override
		public void OnDownloadMemoryError(DownloadableItem item, int errorCode) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadMemoryError(item, errorCode);
		}

		@Override
		public void OnAlreadyDownloaded(DownloadableItem item, boolean isNextItemLeft) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onAlreadyDownloaded(item, isNextItemLeft);
		}

		@Override
		public void OnUnzipStart(DownloadableItem item) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onUnzipStart(item);
		}

		@Override
		public void OnUnzipPercent(DownloadableItem item, int percent) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onUnzipPercent(item, percent);
		}

		@Override
		public void OnUnzipComplete(DownloadableItem item, boolean isNextItemLeft) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onUnzipComplete(item, isNextItemLeft);
		}

		@Override
		public void OnUnzipError(DownloadableItem item, int statusCode) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onUnzipError(item, statusCode);
		}
		
		@Override
		public void OnDownloadComplete(DownloadableItem item, boolean isNextItemLeft, boolean isAutoZip) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadComplete(item, isNextItemLeft, isAutoZip);
		}

		@Override
		public void OnDownloadCancelForEach(DownloadableItem item, boolean isNextItemLeft) throws RemoteException {
			if (m_onDownloadStateListener != null)
				m_onDownloadStateListener.onDownloadCancelForEach(item, isNextItemLeft);
		}
	};
	
	OnDownloadStateListener m_onDownloadStateListener;
	/**
	 * Held weakly, so if the context has been collected before release, the unbindService call
	 * there is skipped.
	 */
	WeakReference<Context> m_Context;
	public ContentDownloadManager(Context context) {
		m_Context = new WeakReference<Context>(context);

		// With a null context nothing is bound, so mService remains null.
		if (context != null)
			context.bindService(new Intent(context, DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);

	}

	public synchronized void setOnDownloadStateListener(OnDownloadStateListener listener) {
		this.m_onDownloadStateListener = listener;
	}

	/**
	 * Order matters: work is cancelled and the callback unregistered while mService is still
	 * usable, then the service is unbound, then the listener is cleared so m_CallBack forwards
	 * nothing more to it.
	 */
	public synchronized void release() {
		try {
			// mService is still null before the binding completes or without a context.
			if (mService != null) {
				mService.cancelDownload();
				// Unbinding does not call onServiceDisconnected, so the callback is dropped here.
				mService.unregisterCallback(m_CallBack);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Context context = m_Context.get();
		if (context != null)
			context.unbindService(mConnection);

		this.m_onDownloadStateListener = null;

	}

	/**
	 * Called only from onServiceConnected; if registration fails the error is dropped and the
	 * listener gets no events.
	 */
	private synchronized void registerCallBack() {
		try {
			mService.registerCallback(m_CallBack);
		} catch (RemoteException e) {
		}
	}

	private synchronized void unregisterCallBack() {
		try {
			mService.unregisterCallback(m_CallBack);
		} catch (RemoteException e) {
		}
	}

	public synchronized void setProgressForWholeItems(boolean bProcess) {
		try {
			mService.setProgressForWholeItems(bProcess);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void addContent(DownloadableItem item) {
		synchronized (this) {
			MyLog.e(ContentDownloadManager.class, "addContent");
			try {
				MyLog.e(ContentDownloadManager.class, "addContent");
				mService.addContent(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void startDownload() {
		try {
			mService.startDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the cancel only when the service reports a running download. The nested call to
	 * isBeingDownloaded takes the same lock again, which Java monitors allow.
	 */
	public synchronized void cancelDownload() {
		try {
			if (isBeingDownloaded()) mService.cancelDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void cancelDownloadForEach(DownloadableItem item) {
		try {
			if (isBeingDownloaded()) mService.cancelDownloadForEachItem(item);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false both when not connected and when the remote call fails, so these cases look
	 * the same as an idle service.
	 */
	public synchronized boolean isBeingDownloaded() {
		boolean isBeingDownloaded = false;
		try {
			if (mService != null)
				isBeingDownloaded = mService.isBeingDownloaded();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return isBeingDownloaded;
	}

	/**
	 * Returns 0 if the remote call fails.
	 */
	public synchronized int getLength() {
		try {
			return mService.getLength();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns null if the remote call fails, so callers must check for null as well as for an
	 * empty list.
	 */
	public synchronized ArrayList<DownloadableItem> getItemsLeft() {
		try {
			return (ArrayList<DownloadableItem>) mService.getItemsLeft();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Returns the service's answer, and false if the remote call fails.
	 */
	public synchronized boolean setDownloadbles(ArrayList<DownloadableItem> downloadbles) {
		try {
			return mService.setDownloadList(downloadbles);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return false;
	}
}
