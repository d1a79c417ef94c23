package com.norvilix.angelplayer.progressivedownload;

/**
 * 미리듣기 정책
 */
public class PreviewPolicy {

	// 미리듣기 재생 시간
	public final static int TIME_PREVIEW	= 61000; // MS

	// 기본 다운 로드 바이트 기본 미리듣기 25%
	private final static float PREVEIW_DOWNLOAD_PERCENT = 0.25f;

	/**
	 * 전체 파일 길이와 재생 시간으로 미리듣기에 필요한 최소한의 다운로드 바이트
	 * 수를 계산한다. 재생 시간이 미리듣기 시간보다 짧으면 기본정책(기본은 25%)을 따른다.
	 * 
	 * @param allFileBytes	전체 파일 길이
	 * @param durationTime 전체 재생 시간
	 * @return 미리듣기를 위한 최소한의 다운로드 바이트 수
	 */
	public static long getPreviewDownloadBytes(long allFileBytes, int durationTime) {

		// 전체시간보다 미리듣기 시간이 큰 경우 기본 정책(25%)
		if( durationTime < TIME_PREVIEW ) {
			// Shorter than 61 s gives 25%, e.g. 10,000,000 bytes becomes 2,500,000.
			return getPreviewDownloadByDefault(allFileBytes);
		}

		// E.g. 244,000 ms gives 0.25, × 1.5 = 0.375, so 10,000,000 bytes becomes 3,750,000.
		float fRatio = PreviewPolicy.TIME_PREVIEW/(float)durationTime; // 전체파일 크기 대비 미리듣기 재생시간의 대략적인 비율 계산
		fRatio *= 1.5f; // 여유분으로 1.5배를 받음
		long previewBytes = (long)(allFileBytes * fRatio);

		// Capped at the file size, reached for durations under about 91.5 s.
		if(previewBytes > allFileBytes) return allFileBytes;
		
		return previewBytes;
	}

	/**
	 * 기본적으로 미리듣기를 재생하기위한 25%의 바이트 수를 리턴한다.
	 * 
	 * @param allFileLength	전체 파일 크기
	 * @return 최소 다운로드 되어야 할 바이트수
	 */
	private static long getPreviewDownloadByDefault(long allFileLength) {
		return (long)(allFileLength * PREVEIW_DOWNLOAD_PERCENT);
	}
}
