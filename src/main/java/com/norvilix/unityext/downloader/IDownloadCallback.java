/*
 * Defines one-way callbacks that report progress, completion, cancellation and errors while a
 * DownloadableItem is downloaded and unzipped, and carries them across a Binder boundary. A caller
 * turns an IBinder into an IDownloadCallback through Stub.asInterface, which returns either the
 * local Stub subclass itself or a Proxy that wraps a remote binder. For each call the Proxy writes
 * the interface token, a presence flag with the item, then any int or boolean arguments into a
 * Parcel, and sends it under its own transaction code. Stub.onTransact reads the same fields in
 * the same order and calls the matching abstract method. The descriptor string and the twelve
 * transaction codes are the contract both ends must share.
 */
package com.norvilix.unityext.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method goes out one-way when called through the Proxy. The caller gets nothing back, and
 * exceptions thrown by the receiver's handler are not reported to it. RemoteException can still
 * arise from the transport itself.
 */
public interface IDownloadCallback extends IInterface {

	public void OnDownloadStart(DownloadableItem downloadableItem) throws RemoteException;
	
	public void OnDownloadPercent(DownloadableItem downloadableItem, int nPercent) throws RemoteException;
	
	/**
	 * isNextItemLeft and isAutoZip each travel as an int, 1 for true and 0 for false. The Stub
	 * treats any nonzero value as true.
	 */
	public void OnDownloadComplete(DownloadableItem downloadableItem, boolean isNextItemLeft, boolean isAutoZip) throws RemoteException;
	
	public void OnAlreadyDownloaded(DownloadableItem downloadableItem, boolean isNextItemLeft) throws RemoteException;
	
	public void OnDownloadCancel(DownloadableItem downloadableItem) throws RemoteException;
	
	public void OnDownloadCancelForEach(DownloadableItem downloadableItem, boolean isNextItemLeft) throws RemoteException;
	
	public void OnDownloadNetworkFail(DownloadableItem downloadableItem, int nErrorCode) throws RemoteException;
	
	public void OnDownloadMemoryError(DownloadableItem downloadableItem, int nError) throws RemoteException;
	
	public void OnUnzipStart(DownloadableItem downloadableItem) throws RemoteException;
	
	public void OnUnzipPercent(DownloadableItem downloadableItem, int nPercent) throws RemoteException;
	
	public void OnUnzipComplete(DownloadableItem downloadableItem, boolean isNextItemLeft) throws RemoteException;
	
	public void OnUnzipError(DownloadableItem downloadableItem, int nError) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IDownloadCallback
	{
		/**
		 * Every Proxy call writes this as the interface token, every incoming call checks it with
		 * enforceInterface, and it is returned for INTERFACE_TRANSACTION. If it differs between
		 * the two ends, every call fails the token check.
		 */
		private static final String DESCRIPTOR = "com.norvilix.unityext.downloader.IDownloadCallback";
		/**
		 * The codes are consecutive offsets from FIRST_CALL_TRANSACTION. Reordering or inserting
		 * one shifts every later code, so a peer still using the old numbers would reach the wrong
		 * callback.
		 */
		static final int TRANSACTION_OnDownloadStart = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_OnDownloadPercent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_OnDownloadComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_OnAlreadyDownloaded = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_OnDownloadCancel = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_OnDownloadCancelForEach = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_OnDownloadNetworkFail = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_OnDownloadMemoryError = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_OnUnzipStart = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_OnUnzipPercent = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_OnUnzipComplete = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_OnUnzipError = IBinder.FIRST_CALL_TRANSACTION + 11;

		public Stub()
		{
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// find it when caller and receiver share a process. In-process calls then skip
			// parceling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDownloadCallback asInterface(IBinder obj)
		{
			// A null binder yields null rather than a Proxy.
			if(obj == null) return null;
			// queryLocalInterface returns the attached object only for a binder that lives in this
			// process. Otherwise a Proxy is built, and each of its calls is marshalled through
			// transact.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDownloadCallback)
			{
				return (IDownloadCallback) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException 
		{
			switch (code) 
			{
			// Answers the framework's descriptor query by writing DESCRIPTOR to reply. This is the
			// only case that uses reply, because every other call is sent one-way.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			
			case TRANSACTION_OnDownloadStart:
			{
				// enforceInterface reads the token written by writeInterfaceToken and throws a
				// SecurityException when it does not match DESCRIPTOR. A parcel meant for another
				// interface therefore never reaches the callback.
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				// The leading int mirrors the Proxy's presence flag. 0 means the caller passed
				// null and no item data follows; any other value means the item's fields come next
				// and its CREATOR rebuilds them.
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				// Returning true tells Binder the code was handled. Nothing is written to reply,
				// since the sender does not wait for one.
				this.OnDownloadStart(param0);
				return true;
			}
			
			case TRANSACTION_OnDownloadPercent:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				// Read after the item because the Proxy writes the percentage after it. Reading
				// out of order would take bytes belonging to the item as the percentage.
				int param1 = data.readInt();
				this.OnDownloadPercent(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnDownloadComplete:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				// Two flags follow the item in write order, isNextItemLeft then isAutoZip.
				// Swapping these reads would silently swap their meanings with no error raised.
				boolean param1 = (0 != data.readInt());
				boolean param2 = (0 != data.readInt());
				this.OnDownloadComplete(param0, param1, param2);
				return true;
			}
			
			case TRANSACTION_OnAlreadyDownloaded:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				boolean param1 = (0 != data.readInt());
				this.OnAlreadyDownloaded(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnDownloadCancel:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				this.OnDownloadCancel(param0);
				return true;
			}
			
			case TRANSACTION_OnDownloadCancelForEach:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				boolean param1 = (0 != data.readInt());
				this.OnDownloadCancelForEach(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnDownloadNetworkFail:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				int param1 = data.readInt();
				this.OnDownloadNetworkFail(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnDownloadMemoryError:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				// The error value comes after the item. This layout is identical to the
				// network-fail, percent and unzip-error cases, so only the transaction code tells
				// them apart.
				int param1 = data.readInt();
				this.OnDownloadMemoryError(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnUnzipStart:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				this.OnUnzipStart(param0);
				return true;
			}
			
			case TRANSACTION_OnUnzipPercent:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				int param1 = data.readInt();
				this.OnUnzipPercent(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnUnzipComplete:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				boolean param1 = (0 != data.readInt());
				this.OnUnzipComplete(param0, param1);
				return true;
			}
			
			case TRANSACTION_OnUnzipError:
			{
				data.enforceInterface(DESCRIPTOR);
				DownloadableItem param0 = null;
				if(0 != data.readInt())
				{
					param0 = DownloadableItem.CREATOR.createFromParcel(data);
				}
				int param1 = data.readInt();
				this.OnUnzipError(param0, param1);
				return true;
			}
			
			default:
			{
				// Codes this class does not handle, including system codes other than
				// INTERFACE_TRANSACTION, go to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}
		
		@Override
		public IBinder asBinder() {
			// The Stub is its own binder, so handing it to another process exposes these callbacks
			// there.
			return this;
		}
		
		private static class Proxy implements IDownloadCallback
		{
			/**
			 * The remote binder that every call is sent through. asBinder also returns it, so
			 * passing a Proxy on forwards the original binder instead of wrapping it again.
			 */
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void OnDownloadStart(DownloadableItem downloadableItem)
					throws RemoteException {
				// Parcels come from a pool. The finally block returns this one even when transact
				// throws, so a failed call does not leak it.
				Parcel data = Parcel.obtain();
				try
				{
					// Must be written first, because the Stub's enforceInterface reads the token
					// before any argument.
					data.writeInterfaceToken(DESCRIPTOR);
					// A null item is encoded as a single 0 with no payload, which lets the
					// receiver tell null apart from an item. Flags of 0 are passed to
					// writeToParcel because the item is an argument, not a return value.
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// FLAG_ONEWAY with a null reply makes transact return without waiting for the
					// receiver to run, so a slow handler cannot stall the sender.
					mRemote.transact(TRANSACTION_OnDownloadStart, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadPercent(DownloadableItem downloadableItem, int nPercent)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// The percentage is sent as given, with no range check; a value of 150 arrives
					// as 150.
					data.writeInt(nPercent);
					mRemote.transact(TRANSACTION_OnDownloadPercent, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadComplete(DownloadableItem downloadableItem,
					boolean isNextItemLeft, boolean isAutoZip) throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Written in the order the Stub reads them, isNextItemLeft before isAutoZip.
					data.writeInt(((isNextItemLeft == false) ? 0 : 1));
					data.writeInt(((isAutoZip == false) ? 0 : 1));
					mRemote.transact(TRANSACTION_OnDownloadComplete, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnAlreadyDownloaded(DownloadableItem downloadableItem,
					boolean isNextItemLeft) throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Same layout as the cancel-for-each and unzip-complete calls: the item, then
					// isNextItemLeft as 1 or 0.
					data.writeInt(((isNextItemLeft == false) ? 0 : 1));
					mRemote.transact(TRANSACTION_OnAlreadyDownloaded, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadCancel(DownloadableItem downloadableItem)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Carries only the token and the item, the same layout as the start calls.
					// Only the code tells a cancel apart from a start.
					mRemote.transact(TRANSACTION_OnDownloadCancel, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadCancelForEach(
					DownloadableItem downloadableItem, boolean isNextItemLeft)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					data.writeInt(((isNextItemLeft == false) ? 0 : 1));
					mRemote.transact(TRANSACTION_OnDownloadCancelForEach, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadNetworkFail(DownloadableItem downloadableItem,
					int nErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// The error code is forwarded unchanged; neither side checks its value.
					data.writeInt(nErrorCode);
					mRemote.transact(TRANSACTION_OnDownloadNetworkFail, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnDownloadMemoryError(DownloadableItem downloadableItem,
					int nError) throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Written after the item, matching the Stub's read order for
					// TRANSACTION_OnDownloadMemoryError.
					data.writeInt(nError);
					mRemote.transact(TRANSACTION_OnDownloadMemoryError, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnUnzipStart(DownloadableItem downloadableItem)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Unzip progress reuses the item-only layout. The receiver can only tell it
					// apart from a download start by TRANSACTION_OnUnzipStart.
					mRemote.transact(TRANSACTION_OnUnzipStart, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnUnzipPercent(DownloadableItem downloadableItem, int nPercent)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					data.writeInt(nPercent);
					mRemote.transact(TRANSACTION_OnUnzipPercent, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnUnzipComplete(DownloadableItem downloadableItem,
					boolean isNextItemLeft) throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// Encodes the flag the same way as the download-side completion, but no
					// isAutoZip follows.
					data.writeInt(((isNextItemLeft == false) ? 0 : 1));
					mRemote.transact(TRANSACTION_OnUnzipComplete, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			@Override
			public void OnUnzipError(DownloadableItem downloadableItem, int nError)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(downloadableItem != null)
					{
						data.writeInt(1);
						downloadableItem.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					data.writeInt(nError);
					// Several calls share an identical argument layout, for example this one and
					// OnDownloadMemoryError. Sending the wrong constant here would reach the wrong
					// callback with no parsing error to reveal it.
					mRemote.transact(TRANSACTION_OnUnzipError, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}
			
			/**
			 * Returns the same string the Stub writes for INTERFACE_TRANSACTION, without a round
			 * trip to the remote side.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
		}//private static class Proxy implements IDownloadCallback
		
	}//public static abstract class Stub extends Binder implements IDownloadCallback

}
