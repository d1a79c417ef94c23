/*
 * Converts sizes and offsets given in design units into pixels and writes them into a view's
 * existing layout params. The per-axis ratios are computed on first use from the display and kept
 * in static fields shared by every caller; both entry points call init while either ratio still
 * equals NONE. setLayoutParam scales FrameLayout params and can clamp margins to the screen.
 * getLayoutParam fills MTopLayout x/y and either centres the view or, for a root view, places it
 * against an anchor and sets up its up and down arrow children through setLayoutParam.
 */
package android.os;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kr.co.welrirex.playercore.MTopLayout;
import kr.co.welrirex.playercore.ULog;

/**
 * Scales design sizes to the screen. Design space is 1200x720 in landscape and 720x1200 in
 * portrait. NONE means "leave this value unchanged"; WRAP_CONTENT and MATCH_PARENT sizes are kept
 * unscaled.
 */
public class ViewLayout {
	/**
	 * Sentinel for "leave unchanged". The ratios also start at this value, so a ratio equal to it
	 * means init has not run yet.
	 */
	public static final int NONE=-1234;
	private static int screenWidth,screenHeight;
	private static float widthRate=NONE,heightRate=NONE;
	
	public static void setLayoutParam(Activity context,View v,int w,int h,int leftMargin,int topMargin){
		setLayoutParam(context,v,w,h,leftMargin,topMargin,false,false);
	}

	public static void setLayoutParam(Activity context,View v,int w,int h,int leftMargin,int topMargin,boolean isScreen,boolean isAbsolute){
		if(getWidthRate() == NONE || getHeightRate() == NONE) init(context);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)v.getLayoutParams();
		if(w!=NONE)
			param.width = w < 0 ? w : (int)(getWidthRate()*w+0.5f);
		if(h!=NONE)
			param.height = h < 0 ? h : (int)(getHeightRate()*h+0.5f);
		
		// With isAbsolute the margins are already pixels and are copied unchanged.
		if(!isAbsolute) {
			if(leftMargin!=NONE)
				param.leftMargin = (int)(getWidthRate()*leftMargin+0.5f);
			if(topMargin!=NONE)
				param.topMargin = (int)(getHeightRate()*topMargin+0.5f);
		} else {
			if(leftMargin!=NONE)
				param.leftMargin = leftMargin;
			if(topMargin!=NONE)
				param.topMargin = topMargin;
		}
	
		int rightLimit,bottomLimit;
		
		// Uses the already scaled width and height, so these are the largest margins that keep the
		// view on screen.
		rightLimit = screenWidth - param.width;
		bottomLimit = screenHeight - param.height;
		
		if(isScreen) {
			if(param.topMargin>screenHeight/2) {
				int offset = 55;
				param.topMargin += (int)(getHeightRate()*offset+0.5f);
			}
			
			if(leftMargin!=NONE) {
				param.leftMargin = (int)(getWidthRate()*leftMargin+0.5f);
				if(param.leftMargin>rightLimit)
					param.leftMargin = rightLimit;
			}
			// Keeps the top margin between 0 and bottomLimit, so the view stays vertically within
			// the screen.
			if(topMargin!=NONE) {
				param.topMargin = (int)(getHeightRate()*topMargin+0.5f);
				if(param.topMargin<0)
					param.topMargin=0;
				else if(param.topMargin>bottomLimit)
					param.topMargin=bottomLimit;
			}
		}
		
		v.setLayoutParams(param);
	}

	@SuppressWarnings("deprecation")
	private static void init(Activity context){
		screenHeight = context.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();

		if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT <= 13) {
			screenHeight = 1232;
		}
		
		// The longer side maps to 1200 design units and the shorter to 720. For example, 1920x1080
		// gives a widthRate of 1.6 and a heightRate of 1.5.
		if(screenWidth>screenHeight) {
			setWidthRate(screenWidth/1200f); //1200 기준
			setHeightRate(screenHeight/720f); //720기준
		} else {
			setWidthRate(screenWidth/720f);
			setHeightRate(screenHeight/1200f);
		}
	}

	public static void setWidthRate(float widthRate) {
		ViewLayout.widthRate = widthRate;
	}

	public static float getWidthRate() {
		return widthRate;
	}

	public static void setHeightRate(float heightRate) {
		ViewLayout.heightRate = heightRate;
	}

	public static float getHeightRate() {
		return heightRate;
	}
	
	public static ViewGroup.LayoutParams getLayoutParam(Activity context, View v, int w, int h, int x, int y, boolean isRootView, int viewX, int viewY) {
		return getLayoutParam(context, v, w, h, x, y, isRootView, viewX, viewY, false, 0, 0, 0, 0);
	}
	
	public static ViewGroup.LayoutParams getLayoutParam(Activity context, View v, int w, int h, int x, int y, boolean isRootView, int viewX, int viewY, boolean subKeepDrawState, double view_x, double view_y, double sub_view_x, double sub_view_y) {
		if(getWidthRate() == NONE || getHeightRate() == NONE) init(context);
		
		// Half the size difference, truncated. For example, view_x 800 and sub_view_x 600 give a
		// gapX of 100, which is added to x.
		int gapX = (int)((view_x-sub_view_x)/2.0);
		int gapY = (int)((view_y-sub_view_y)/2.0);
		int gapTmp_x = x+gapX;
		int gapTmp_y = y+gapY;
		
		MTopLayout.LayoutParams param = (MTopLayout.LayoutParams) v.getLayoutParams();
		if(w!=NONE) {
			ULog.e("test", param.width+" / ");
			param.width = w < 0 ? w : (int)(getWidthRate()*w+0.5f);
		}
		if(h!=NONE)
			param.height = h < 0 ? h : (int)(getHeightRate()*h+0.5f);
		
		// x and y are not scaled here; they are treated as pixels plus the gap, and NONE puts the
		// view at 0.
		if(x!=NONE) {
			param.x = gapTmp_x;
		} else
			param.x = 0;
		
		if(y!=NONE) {
			param.y = gapTmp_y;
		} else
			param.y = 0;
		
		int rightLimit = viewX - param.width + gapX;
		ULog.e("test", "limitMargin : "+rightLimit);
		
		ULog.e("test", "isRootView : "+isRootView);
		
		if(isRootView) {
			if(x!=NONE) {
				// If the dialog overflows on the right, it is pinned to the limit. The arrows are
				// shifted by the overflow so they stay at the original x; the overflow is in
				// pixels, and setLayoutParam takes design units.
				if(param.x > rightLimit) {
					View up = v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_up", "id", context.getPackageName()));
					// Converts the pixel overflow back into design units for the arrow margin. For
					// example, gapTmp_x 1000, rightLimit 900 and a rate of 1.6 give
					// Math.round(62.5), which is 63.
					int arrowMargin = Math.round((gapTmp_x - rightLimit) / getWidthRate());
					setLayoutParam(context, up, 27, 18, arrowMargin, NONE, false, false);
					View down = v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_down", "id", context.getPackageName()));
					setLayoutParam(context, down, 27, 18, arrowMargin, 72, false, false);
					
					param.x = rightLimit;
				} else {
					View up = v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_up", "id", context.getPackageName()));
					// With isAbsolute and NONE margins, the arrows are only resized to 27x18 and
					// their margins stay as they are.
					setLayoutParam(context, up, 27, 18, NONE, NONE, false, true);
					View down = v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_down", "id", context.getPackageName()));
					setLayoutParam(context, down, 27, 18, NONE, 72, false, true);
				}
			}
			if(y!=NONE) {
				// Places the popup one height above the anchor. If that leaves it nearer the top
				// than its own height, it moves back to the anchor's y and shows the up arrow
				// instead. For example, y 150 and height 200 give -50, so y returns to 150.
				param.y = param.y - param.height;
				if(param.y < param.height){ 
					v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_down", "id", context.getPackageName())).setVisibility(View.GONE);
					v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_up", "id", context.getPackageName())).setVisibility(View.VISIBLE);
					param.y = param.y + param.height;
				} else {
					v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_down", "id", context.getPackageName())).setVisibility(View.VISIBLE);
					v.findViewById(v.getResources().getIdentifier("ntv_customdialog_arrow_up", "id", context.getPackageName())).setVisibility(View.GONE);
				}
			}
		} else {
			// Non-root views are centred within viewX by viewY, then shifted by the gap.
			if(viewX > viewY) {
				ULog.e("test", "device is Landscape");
				param.x = (viewX - param.width)/2 + gapX;
				param.y = (viewY - param.height)/2 + gapY;
			} else {
				ULog.e("test", "device is Protrait");
				param.x = (viewX - param.width)/2 + gapX;
				param.y = (viewY - param.height)/2 + gapY;
			}
		}
		
		ULog.e("test", "screenWidth : "+screenWidth+" / screenHeight : "+screenHeight);
		ULog.e("test", "leftMargin : "+param.x+" / topMargin : "+param.y);
		ULog.e("test", "mViewX : "+viewX+" / mViewY : "+viewY);
		
		// The params object taken from the view is modified and returned without calling
		// setLayoutParams, so the caller must apply it.
		return param;
	}
}
