/*
 * Holds what one download needs (id, URL, target directory, optional file name and an auto-zip
 * flag) and carries it through a Parcel. readFromParcel must read the fields in exactly the order
 * writeToParcel writes them, with the flag stored as int 1 or 0. The no-argument constructor turns
 * auto-zip on, while the Parcel constructor takes the flag from the parcel.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadableItem implements Parcelable {

	public int m_nId;					// 아이템 ID
	public String m_strDownloadUrl;		// 다운로드 URL
	public String m_strSaveDirectory;	// 저장할 디렉토리
	public String m_strFileName;		// 저장할 파일명
	public boolean m_bAutoZip;			// ZIP 자동 처리 여부
	
	public DownloadableItem() {
		m_bAutoZip = true;
	}
	
	public DownloadableItem(Parcel in) {
		readFromParcel(in);
	}
	
	
	private void readFromParcel(Parcel in) {
		m_nId				= in.readInt();
		m_strDownloadUrl	= in.readString();
		m_strSaveDirectory	= in.readString();
		m_strFileName		= in.readString();
		
		int nData	= in.readInt();
		if(nData == 1) m_bAutoZip = true;
		else m_bAutoZip	= false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_nId);
		out.writeString(m_strDownloadUrl);
		out.writeString(m_strSaveDirectory);
		out.writeString(m_strFileName);
		
		int nData = 0;
		if(m_bAutoZip) nData = 1;
		out.writeInt(nData);
	}

	public static final Parcelable.Creator<DownloadableItem> CREATOR = new Parcelable.Creator<DownloadableItem>() {
		
		public DownloadableItem createFromParcel(Parcel in) {
			return new DownloadableItem(in);
		}
		
		public DownloadableItem[] newArray(int size) {
			return new DownloadableItem[size];
		}
	};
	 
}
