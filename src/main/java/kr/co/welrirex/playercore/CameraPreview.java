/*
 * A ViewGroup that holds one SurfaceView for a camera preview. It picks a supported preview size
 * close to the view's measured size and centres the surface so the preview keeps its aspect ratio.
 * A camera is handed in through setCamera or switchCamera. The surface callbacks then set the
 * display orientation and the preview and picture sizes, and start or stop the preview.
 * takePictureCamera saves the JPEG to DCIM, decodes it again, turns and mirrors it by EXIF angle,
 * content orientation, display rotation and camera id parity, then rewrites the file. mPreviewSize
 * is computed in onMeasure and read when sizes are set and pictures turned, so a measure pass must
 * come first.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private final String TAG = "Preview";

    MTopLayout mTopLayout;
    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    /**
     * Chosen in onMeasure from the supported list. onLayout uses it as the aspect ratio,
     * setCameraPrePicSize uses it as the target for both preview and picture sizes, and rotate
     * reads whether it is portrait.
     */
    Size mPreviewSize;
    /**
     * Filled by setCamera. While it is null, onMeasure leaves mPreviewSize as it was. Setting a
     * null camera keeps the previous list.
     */
    List<Size> mSupportedPreviewSizes;
    Camera mCamera;
    Activity mActivity;

    /**
     * Only its parity is used in the picture path: odd ids get the opposite 90 degree turn and a
     * mirror flip.
     */
    int mCameraId;

    Handler orientationHandler;

    public CameraPreview(Context context, Activity activity, int cameraId, MTopLayout topLayout) {
        super(context);

        mActivity = activity;
        mTopLayout = topLayout;

        mCameraId = cameraId;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.setZOrderMediaOverlay(true); // 카메라 레이아웃을 최상위로 올린다.

        addView(mSurfaceView);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = mSurfaceView.getHolder();
        // Registering this view lets the surface lifecycle drive the camera: attach the display,
        // configure and start, stop.
        mHolder.addCallback(this);
        // Camera preview needed push buffers on early Android releases; later releases set this
        // type themselves and ignore the call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ULog.e("CameraPreview.java", "Preview onMeasure");
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        ULog.e("CameraPreview.java", "Measured Size : " + width + " / " + height);

        // Until a camera is set no size is chosen, and onLayout falls back to the full view size
        // as the ratio.
        if (mSupportedPreviewSizes != null) {
            mPreviewSize = getOptimalSize(mSupportedPreviewSizes, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ULog.e("CameraPreview.java", "Preview onLayout");
        // Layout is redone only when the bounds change; child 0 is the SurfaceView added in the
        // constructor.
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
            }
            ULog.e("CameraPreview.java", "Preview onLayout : " + l + " / " + t + " / " + r + " / " + b);
            ULog.e("CameraPreview.java", "Preview in if : " + width + " / " + height + " / " + previewWidth + " / " + previewHeight);

            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                // The view is wider than the preview ratio (tested by cross-multiplying, so there
                // is no division), so the child fills the height and is centred horizontally. For
                // example, a 1200x800 view with a 640x480 preview gives 576000 > 512000, a width
                // of 640*800/480=1066, and a child from 67 to 1133.
                final int scaledChildWidth = previewWidth * height / previewHeight;
                layoutTest(
                        child, (width - scaledChildWidth) / 2, 0,
                        (width + scaledChildWidth) / 2, height);

            } else {
                // Otherwise the child fills the width and is centred vertically. For example, an
                // 800x1200 view with a 640x480 preview gives a height of 480*800/640=600, placed
                // from 300 to 900.
                final int scaledChildHeight = previewHeight * width / previewWidth;
                layoutTest(
                        child, 0, (height - scaledChildHeight) / 2,
                        width, (height + scaledChildHeight) / 2);
            }

        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        ULog.e("CameraPreview.java", "Preview surfaceCreated");
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try {
            // The camera may arrive after the surface exists; surfaceChanged and switchCamera
            // attach the display again in that case.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            ULog.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        ULog.e("CameraPreview.java","Preview surfaceDestroyed");
        // Surface will be destroyed when we return, so stop the preview.
        if (mCamera != null) {
            // The preview is only stopped here; the camera stays in mCamera and is not released.
            mCamera.stopPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        ULog.e("CameraPreview.java","Preview surfaceChanged");
        if (mCamera != null) {
            // Orientation is set before the parameters and before the preview starts; the content
            // orientation only matters on releases before API 9.
            setCameraDisplayOrientation(mActivity, mCameraId, mCamera, mTopLayout.getContentInfo().orientation);

            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            Camera.Parameters parameters = mCamera.getParameters();
            //기기에 Picture size, preview size를 설정한다.
            mCamera.setParameters(setCameraPrePicSize(parameters));

            ULog.e("CameraPreview.java", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
            ULog.e("CameraPreview.java", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);

            ULog.e("CameraPreview.java", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

            try {
                // getHolder below returns the SurfaceView's holder stored in the constructor.
                mCamera.setPreviewDisplay(getHolder());
            } catch (IOException exception) {
                ULog.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }

            // Started last, once orientation, sizes and display are all in place.
            mCamera.startPreview();
        }
    }

    /**
     * Replaces the camera and runs the same setup as surfaceChanged right away, without waiting
     * for a surface callback. A positive w and h overwrite the first supported size through
     * setCamera.
     */
    public void switchCamera(Camera camera, int w, int h) {
        ULog.e("CameraPreview.java", "Preview switchCamera");
        setCamera(camera, w, h);

        if (mCamera != null) {
            // camera and mCamera are the same object here, because setCamera has just stored it.
            setCameraDisplayOrientation(mActivity, mCameraId, camera, mTopLayout.getContentInfo().orientation);
            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            Camera.Parameters parameters = mCamera.getParameters();
            //기기에 Picture size, preview size를 설정한다.
            mCamera.setParameters(setCameraPrePicSize(parameters));

            ULog.e("CameraPreview.java", "camera preview size : " + mCamera.getParameters().getPreviewSize().width + " / " + mCamera.getParameters().getPreviewSize().height);
            ULog.e("CameraPreview.java", "camera picture size : " + mCamera.getParameters().getPictureSize().width + " / " + mCamera.getParameters().getPictureSize().height);

            ULog.e("CameraPreview.java", "mContentInfo orientation : " + mTopLayout.getContentInfo().orientation);

            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException exception) {
                ULog.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }

            mCamera.startPreview();
        }

    }

    /**
     * 지원 사이즈 중 w, h 와 비율이 같고 가장 근접한 사이즈를 고른다.
     * 없으면 비율이 가장 근접한 사이즈를 쓴다.
     */
    private Size getOptimalSize(List<Size> sizes, int w, int h) {
        // The aspect ratio of the target, compared against each supported size's ratio.
        double targetRatio = (double) w / h;

        if (sizes == null) return null;

        Size optimalSize = null;
        Size tempSize = null;
        double tempRatio = 0;

        // Sizes wider or taller than 2048 are skipped. An exact ratio match goes to optimalSize,
        // preferring the smaller height gap and then the smaller width gap. Any other size
        // competes for tempSize, which keeps the closest ratio with the same tie-breaks.
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;

            // 기기에서 지원하는 최대 사이즈 이내인 것만 비교한다.
            if (size.width <= 1024*2 && size.height <= 1024*2) {

                // 1. 비율이 동일한데 높이 차이가 작은게 우선순위가 높다.
                if (targetRatio == ratio) {
                    // The first exact match seeds optimalSize; comparing it with itself below
                    // changes nothing. Ratios are compared with ==, so equal reduced fractions
                    // match: 1280/720 and 1920/1080 give the same double.
                    if (optimalSize == null) optimalSize = size;
                    if (Math.abs(h - optimalSize.height) == Math.abs(h - size.height)) {
                        if (Math.abs(w - optimalSize.width) > Math.abs(w - size.width)) {
                            optimalSize = size;
                        }
                    } else if (Math.abs(h - optimalSize.height) > Math.abs(h - size.height)) {
                        optimalSize = size;
                    }

                    // 2. 기기에서 가장 비율이 근접한게 우선순위하니. (가장 안좋은 조건)
                    //    위에서 optimalSize가 결정이 안될경우로
                } else if (tempRatio != 0) {
                    if (Math.abs(tempRatio - targetRatio) == Math.abs(ratio - targetRatio)) {
                        if (Math.abs(h - tempSize.height) == Math.abs(h - size.height)) {
                            if (Math.abs(w - tempSize.width) > Math.abs(w - size.width)) {
                                tempSize = size;
                                tempRatio = ratio;
                            }
                        } else if (Math.abs(h - tempSize.height) > Math.abs(h - size.height)) {
                            tempSize = size;
                            tempRatio = ratio;
                        }
                    } else if (Math.abs(tempRatio - targetRatio) > Math.abs(ratio - targetRatio)) {
                        tempSize = size;
                        tempRatio = ratio;
                    }
                    // 3. 기기에서 최초로 지원하는 카메라 조건이 우선순위로 결정.
                    //    위에서 optimalsiz, tempSize가 결정이 안될경우로
                } else {
                    // A tempRatio of 0 stands for no candidate yet, so the first size that does
                    // not match exactly seeds tempSize.
                    tempSize = size;
                    tempRatio = ratio;
                }
            }

            if (optimalSize != null) {
                ULog.e("CameraPreview.java", "optimalSize Size in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);
            }

            if (tempSize != null) {
                ULog.e("CameraPreview.java", "tempSize Size in getOptimalSize : " + tempSize.width + " / " + tempSize.height);
            }
        }

        // Exact matches always beat near ratios. For example, with target 1280x720 and sizes
        // 640x480, 1920x1080, 1280x720: 640x480 seeds tempSize, 1920x1080 seeds optimalSize, and
        // 1280x720 replaces it because its height gap is 0, not 360.
        if (optimalSize == null) {
            optimalSize = tempSize;
        }

        ULog.e("CameraPreview.java", "Last optimalSize in getOptimalSize : " + optimalSize.width + " / " + optimalSize.height);

        return optimalSize;

    }

    public void setCamera(Camera camera) {
        setCamera(camera, 0, 0);
    }

    /**
     * Stores the camera and caches its supported preview sizes for the next onMeasure.
     */
    public void setCamera(Camera camera, int w, int h) {
        ULog.e("CameraPreview.java", "setCamera");
        mCamera = camera;
        if (mCamera != null) {
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            // A given size takes the place of the first supported one; setCamera(camera) gives none.
            if (w > 0 && h > 0) {
                mSupportedPreviewSizes.get(0).width = w;
                mSupportedPreviewSizes.get(0).height = h;
            }

            for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
                ULog.e("CameraPreview.java", "CameraSupported Size " + i +" : " + mSupportedPreviewSizes.get(i).width + " / " + mSupportedPreviewSizes.get(i).height);
            }
        }
    }

    /** 사진 촬영 */
    public void takePictureCamera(int cameraId) {
        // Stored so that rotate and the JPEG callback see the id of the camera taking this
        // picture.
        mCameraId = cameraId;

        //세로화면인지 가로화면인지
        int rotationValue = mTopLayout.mActivity.getWindowManager().getDefaultDisplay().getRotation();

        ULog.e("takePictureCamera", "Start : "+mTopLayout.getContentInfo().orientation +":"+ getResources().getConfiguration().orientation +":"+rotationValue);

        // 셔터를 눌렀을 때
        android.hardware.Camera.ShutterCallback mShutter = new android.hardware.Camera.ShutterCallback() {
            public void onShutter() {
            }
        };

        Camera.PictureCallback mPicture1 = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        // 사진데이터를 받아서 파일로 저장한다.
        Camera.PictureCallback mPicture = new Camera.PictureCallback() {
            // Runs once the JPEG is ready. It writes the camera's bytes, decodes them, turns the
            // image, recompresses it and overwrites the same file. It then reports the path, calls
            // disableCamera and asks for a media scan.
            @Override public void onPictureTaken(byte[] data, Camera camera) {
                byte[] dataForFile = null;

                String formatStr = "yyyyMMddHHmmss";
                CharSequence s  = DateFormat.format(formatStr, System.currentTimeMillis());
                String dateText = s.toString();

                // The name has one-second resolution, so two shots in the same second map to the
                // same file and the later one overwrites it.
                File myPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),  "CameraCapture_"+dateText+".jpg");

                try {
                    // 파일 생성
                    try (FileOutputStream fos = new FileOutputStream(myPath)) {
                        // The raw JPEG is written first because the EXIF orientation below is read
                        // from the file, not from memory.
                        fos.write(data);
                    }


                    String imageFilePath = myPath.getPath();
                    Bitmap bitmapImage = null;
                    try {
                        bitmapImage = BitmapFactory.decodeFile(imageFilePath);
                    } catch(OutOfMemoryError e) {
                        e.printStackTrace();
                        // The retry decodes with inSampleSize 4, so width and height are
                        // quartered, which is one sixteenth of the pixels.
                        System.gc();
                        BitmapFactory.Options options=new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        bitmapImage = BitmapFactory.decodeFile(imageFilePath, options);
                    }

                    ExifInterface exifInterface = new ExifInterface(imageFilePath);
                    // A missing tag reads as normal, which maps to 0 degrees.
                    int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Vertical content adds 90 to the EXIF angle for even ids and subtracts 90 for
                    // odd ids. Horizontal content keeps the EXIF angle at ROTATION_90 and adds 180
                    // at ROTATION_270. Any other rotation leaves 0. For example, vertical content,
                    // id 0 and normal EXIF give 0+90=90.
                    int degree = 0;
                    ULog.e("CameraPreview.java", "CameraID : " + mCameraId);
                    if(mTopLayout.getContentInfo().orientation==ContentInfo.OrientationVertical){
                        if(mCameraId%2 == 0) {
                            degree = exifOrientationToDegrees(exifOrientation) + 90;
                        } else {
                            degree = exifOrientationToDegrees(exifOrientation) - 90;
                        }
                    } else{
                        if(rotationValue==Surface.ROTATION_90){
                            if(mCameraId%2 == 0) {
                                degree = exifOrientationToDegrees(exifOrientation);
                            } else {
                                degree = exifOrientationToDegrees(exifOrientation);
                            }
                        }else if(rotationValue==Surface.ROTATION_270) {
                            if (mCameraId % 2 == 0) {
                                degree = exifOrientationToDegrees(exifOrientation);
                            } else {
                                degree = exifOrientationToDegrees(exifOrientation);
                            }
                            degree += 180;
                        }
                    }

                    // If decoding failed, the null bitmap ends in an exception in rotate or in
                    // compress; the catch below then leaves dataForFile null.
                    Bitmap orientedBitmap = rotate(bitmapImage, degree);

                    ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

                    // Recompressing at quality 100 carries no EXIF orientation tag, so the turn
                    // has to be baked into the pixels.
                    orientedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tempStream);

                    dataForFile = tempStream.toByteArray();
                } catch(Exception e1) {
                    e1.printStackTrace();
                } catch(OutOfMemoryError e2){
                    e2.printStackTrace();
                }
                // A picture that could not be turned keeps the camera's own JPEG.
                if (dataForFile == null) {
                    dataForFile = data;
                }

                try{
                    // Overwrites the first file with the turned image, or on fallback with the
                    // camera bytes again.
                    try (FileOutputStream fos = new FileOutputStream(myPath)) {
                        fos.write(dataForFile);
                    }

                    ULog.e("CameraPreview.java", myPath.getPath());

                    // The path is handed on only after the second write succeeds.
                    CoreLib.photoSetFileName(myPath.getPath());
                } catch (FileNotFoundException e1){
                    e1.printStackTrace();
                } catch (IOException e2){
                    e2.printStackTrace();
                } catch (NullPointerException e3){
                    e3.printStackTrace();
                }

                // Runs whether or not saving worked.
                mTopLayout.disableCamera();

                // Asks the media scanner to index the new file so that gallery apps can list it.
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myPath)));
            }
        };
        // The shutter and raw callbacks do nothing, so all the work is in the JPEG callback.
        // Camera preview stays stopped after takePicture until startPreview is called again.
        mCamera.takePicture(mShutter, mPicture1, mPicture);
    }

    public Bitmap rotate(Bitmap bitmapImage, int degree) {
        // Turns about the centre, adding 180 when mPreviewSize is portrait. A degree of 0 or a
        // null bitmap skips the turn.
        if (degree != 0 && bitmapImage != null) {
            Matrix m = new Matrix();

            if(mPreviewSize.width < mPreviewSize.height) {
                m.setRotate(degree+180, (float) bitmapImage.getWidth() / 2, (float) bitmapImage.getHeight() / 2);
            } else {
                m.setRotate(degree, (float) bitmapImage.getWidth() / 2, (float) bitmapImage.getHeight() / 2);
            }

            try {
                Bitmap converted = Bitmap.createBitmap(bitmapImage, 0, 0,
                        bitmapImage.getWidth(), bitmapImage.getHeight(), m, true);
                // createBitmap can return the input object itself when the matrix changes nothing,
                // and recycling it would destroy the result. Otherwise the input is recycled, so
                // callers must not reuse the bitmap they passed in.
                if (bitmapImage != converted) {
                    bitmapImage.recycle();
                    bitmapImage = converted;
                }
            } catch(OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }

        ULog.e("CameraPreview.java", "CameraID in rotate() : " + mCameraId);
        // Odd ids are mirrored even when degree is 0.
        if(mCameraId%2 != 0) {
            Matrix m = new Matrix();


            if(mPreviewSize.width < mPreviewSize.height) {
                // A scale of (1,-1) flips top to bottom and (-1,1) flips left to right, chosen by
                // whether mPreviewSize is portrait.
                m.setScale(1, -1);
            } else {
                m.setScale(-1, 1);
            }

            try {
                Bitmap converted = Bitmap.createBitmap(bitmapImage, 0, 0,
                        bitmapImage.getWidth(), bitmapImage.getHeight(), m, true);
                if (bitmapImage != converted) {
                    bitmapImage.recycle();
                    bitmapImage = converted;
                }
            } catch(OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }

        return bitmapImage;
    }

    /**
     * Orientation 변경되었을때 카메라 보정해주는 용도.
     */
    public void setCameraViewOrientation(Activity act, int degree) {
        // degree is passed as playerOrientation, which only the pre-API-9 branch reads, comparing
        // it with the ContentInfo codes.
        setCameraDisplayOrientation(act, mCameraId, mCamera, degree);
    }

    public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera, int playerOrientation) {

        // An unknown rotation value leaves 0 degrees.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result = 0;
        // Before API 9 there is no CameraInfo. Horizontal content gives 0, vertical gives 90, and
        // any other code uses the display angle.
        if (android.os.Build.VERSION.SDK_INT < 9){
            result = 90;
            if (playerOrientation == ContentInfo.OrientationHorizontal) {
                result = 0;
            } else if(playerOrientation == ContentInfo.OrientationVertical){
                result = 90;
            } else {
                result = degrees;
            }
            degrees = result;
            result = (result + 360) % 360;
        } else{
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);

            // For example, a back camera mounted at 90 with the display at ROTATION_90 gives
            // (90-90+360)%360=0. A front camera at 270 with ROTATION_0 gives 270, then mirrors to
            // (360-270)%360=90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            ULog.e("CameraPreview.java", "infoOrientaion : " + info.orientation);
        }


        ULog.e("CameraPreview.java", "orientation : " + playerOrientation +":"+cameraId);
        ULog.e("CameraPreview.java", "setDisplayOrientation : " + result);
        ULog.e("CameraPreview.java", "rotation : " + rotation);
        ULog.e("CameraPreview.java", "gegrees : " + degrees);
        ULog.e("CameraPreview.java", "camera : " + camera.toString());
        // Called through reflection, so a release without the method only prints the failure.
        setDisplayOrientation(camera, result);
    }

    /**
     * Picks the preview and picture sizes from the camera's own lists with mPreviewSize as the
     * target, so a measure pass must have set it. The two lists are searched separately, so
     * preview and picture sizes can differ.
     */
    private Parameters setCameraPrePicSize(Parameters parameters) {
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        ULog.e("CameraPreview.java", "mPreviewSize : "+mPreviewSize.width+" / "+mPreviewSize.height);
        Size optimalSize = getOptimalSize(sizes, mPreviewSize.width, mPreviewSize.height);
        parameters.setPreviewSize(optimalSize.width, optimalSize.height);

        for (int i = 0; i < sizes.size(); i++) {
            Log.d("CameraPreview.java", "preview size : "+sizes.get(i).width +" / "+sizes.get(i).height);
        }

        sizes = parameters.getSupportedPictureSizes();
        ULog.e("CameraPreview.java", "mPreviewSize : "+mPreviewSize.width+" / "+mPreviewSize.height);
        optimalSize = getOptimalSize(sizes, mPreviewSize.width, mPreviewSize.height);
        parameters.setPictureSize(optimalSize.width, optimalSize.height);

        for (int i = 0; i < sizes.size(); i++) {
            Log.d("CameraPreview.java", "picture size : "+sizes.get(i).width +" / "+sizes.get(i).height);
        }

        if(mPreviewSize.width < mPreviewSize.height) {
            // A portrait target asks the camera to rotate captured JPEGs by 90 degrees.
            parameters.setRotation(90);
        }

        return parameters;
    }

    // Picture size 와 약분한 비율이 같은 preview size 를 찾아 설정한다.
    private Parameters setSize(Parameters parameters){

        Log.d("<<picture>>", "W:"+parameters.getPictureSize().width+"H:"+parameters.getPictureSize().height);
        Log.d("<<preview>>", "W:"+parameters.getPreviewSize().width+"H:"+parameters.getPreviewSize().height);

        int pWidth = 0;
        int pHeight = 0;

        int iWidth = parameters.getPictureSize().width;
        int iHeight = parameters.getPictureSize().height;

        int wCnt = 2;
        int hCnt = 2;
        int wW = iWidth;
        int hH = iHeight;
        // Divides both sides by a rising counter while both are divisible by it. For example,
        // 1600x1200 halves four times to 100x75, the counter then rises to 5, giving 20x15 and
        // then 4x3, and the loop stops at 4 < 5.
        while(true) {
            if (wW >= wCnt && hH >= hCnt) {
                if ((wW % wCnt == 0) && (hH % hCnt == 0)) {
                    wW = wW / wCnt;
                    hH = hH / hCnt;
                    pWidth = wW;
                    pHeight = hH;
                } else {
                    wCnt++;
                    hCnt++;
                }
            } else {
                break;
            }
        }

        List<Size> size = parameters.getSupportedPreviewSizes();
        for(Size s : size){
            int width = s.width;
            int height = s.height;
            int wCnt2 = 2;
            int hCnt2 = 2;
            int wW2 = width;
            int hH2 = height;
            int pWidth2 = 0;
            int pHeight2 = 0;

            while(true) {
                if (wW2 >= wCnt2 && hH2 >= hCnt2) {
                    if ((wW2 % wCnt2 == 0) && (hH2 % hCnt2 == 0)) {
                        wW2 = wW2 / wCnt2;
                        hH2 = hH2 / hCnt2;
                        pWidth2 = wW2;
                        pHeight2 = hH2;
                    } else {
                        wCnt2++;
                        hCnt2++;
                    }
                } else {
                    // The first supported preview size whose reduced pair matches the picture's is
                    // applied and returned; if none matches, the parameters come back unchanged.
                    if(pWidth==pWidth2 && pHeight==pHeight2) {
                        parameters.setPreviewSize(s.width, s.height);
                        return parameters;
                    }
                    break;
                }
            }
        }
        return parameters;
    }


    /**
     * Calls setDisplayOrientation through reflection.
     */
    protected static void setDisplayOrientation(Camera mCamera, int angle) {
        Method downPolymorphic;
        try
        {
            // Looking the method up at run time keeps the class loadable on releases without it;
            // any lookup or call failure is only printed.
            downPolymorphic = mCamera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null)
                downPolymorphic.invoke(mCamera, new Object[] {angle });
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Logs this view's bounds and the child rectangle, then places the child; all child placement
     * in onLayout goes through here.
     */
    public void layoutTest(View v, int l, int t, int r, int b) {
        ULog.e("CameraPreview.java","previewSizeCheck : "+getLeft()+" / "+getTop()+" / "+getWidth()+" / "+getHeight());
        ULog.e("CameraPreview.java","layoutTest: "+l+" / "+t+" / "+r+" / "+b);
        v.layout(l, t, r, b);
    }

    /**
     * Flipped, transposed, undefined and normal EXIF values all map to 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }

    /**
     * The SurfaceView's holder stored in the constructor; surfaceChanged and switchCamera attach
     * the camera to it.
     */
    public SurfaceHolder getHolder() {
        return mHolder;
    }
}
