package kr.co.welrirex.playercore;

/**
 * Codes 0 and 1 are also matched as raw numbers in CameraPreview.setCameraDisplayOrientation on
 * SDK versions below 9.
 */
public class ContentInfo{
	public static final int OrientationHorizontal = 0; // playerView Orientation 가로
    public static final int OrientationVertical = 1; // playerView Orientation 세로
    public static final int OrientationAdaptive = 2;
    public static final int OrientationHorizontalSensor = 3;
    
    public int orientation;
    int width;
    int height;           
}
