/*
 * Declares the download service's operations: queue setup, start, cancel for everything or for one
 * item, callback registration and state queries. Each one throws RemoteException, following the
 * binder interface convention. Stub is the service side. Constructing it registers the object
 * under DESCRIPTOR, and asInterface finds that object again from a binder.
 */
package com.norvilix.unityext.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The download service's interface, bound by ContentDownloadManager. The service runs in the app's
 * own process, so the binder handed to onServiceConnected is always the local Stub.
 */
public interface IDownloaderService extends IInterface {

	public boolean addContent(DownloadableItem item) throws RemoteException;

	public boolean startDownload() throws RemoteException;

	public boolean cancelDownload() throws RemoteException;

	public boolean cancelDownloadForEachItem(DownloadableItem item) throws RemoteException;

	public boolean registerCallback(IDownloadCallback cb) throws RemoteException;

	public boolean unregisterCallback(IDownloadCallback cb) throws RemoteException;

	public boolean isBeingDownloaded() throws RemoteException;

	public int getLength() throws RemoteException;

	public List<DownloadableItem> getItemsLeft() throws RemoteException;

	public boolean setDownloadList(List<DownloadableItem> listItem) throws RemoteException;

	public boolean setProgressForWholeItems(boolean bForWholeItems) throws RemoteException;

	public static abstract class Stub extends Binder implements IDownloaderService
	{
		private static final String DESCRIPTOR = "com.norvilix.unityext.downloader.IDownloaderService";

		public Stub()
		{
			// Attaching under DESCRIPTOR is what lets queryLocalInterface in asInterface hand this
			// same object back.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object registered under this interface, or null for a null binder or
		 * one that holds no such object.
		 */
		public static IDownloaderService asInterface(IBinder obj)
		{
			if(obj == null) return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A result comes only from a binder whose attached object implements this interface;
			// for any other binder only the local lookup is tried, so the result is null.
			if (iin instanceof IDownloaderService)
			{
				return (IDownloaderService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
