package com.norvilix.unityext.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances cross the service binder as Parcels. A new field must be written and read at the same
 * position in writeToParcel and readFromParcel.
 */
public class DownloadableItem implements Parcelable {
	public int m_nId;
	public String m_strDownloadUrl;			// 다운로드 URL
	public String m_strSaveDirectory;		// 파일 저장 폴더 (전체 폴더 경로)
	public String m_strFileName;			// 저장할 파일 이름 (zip파일의 이름)
	public boolean m_bAutoZip;				// 다운로드 완료한 파일이 zip 파일인 경우 자동으로 풀어줄지를 나타내는 값


	public DownloadableItem() {
		m_bAutoZip = false;
	}

	// unparcelling
	public DownloadableItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * The read order must match writeToParcel exactly, or every later field gets the wrong value.
	 */
	private void readFromParcel(Parcel in) {
		m_nId = in.readInt();
		m_strDownloadUrl = in.readString();
		m_strSaveDirectory = in.readString();
		m_strFileName = in.readString();
		// The boolean travels as an int, and any value other than 1 reads as false.
		m_bAutoZip = (in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// write your object's data to the passed-in Parcel
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_nId);
		out.writeString(m_strDownloadUrl);
		out.writeString(m_strSaveDirectory);
		out.writeString(m_strFileName);
		out.writeInt(m_bAutoZip ? 1 : 0);
	}

	public static final Parcelable.Creator<DownloadableItem> CREATOR = new Parcelable.Creator<DownloadableItem>() {
		@Override
		public DownloadableItem createFromParcel(Parcel in) {
			return new DownloadableItem(in);
		}

		@Override
		public DownloadableItem[] newArray(int size) {
			return new DownloadableItem[size];
		}
	};
}
