/*
 * Holds an orientation code, compared against the constants below, together with a width and
 * height.
 */
package kr.co.welrirex.playercore;

public class ContentInfo{
	public static final int OrientationHorizontal = 0; // playerView Orientation 가로
    public static final int OrientationVertical = 1; // playerView Orientation 세로
    /**
     * In CameraPreview's pre-API-9 path, codes other than 0 and 1 use the display rotation angle.
     */
    public static final int OrientationAdaptive = 2;
    public static final int OrientationHorizontalSensor = 3;
    
    public int orientation;
    int width;
    int height;           
}
