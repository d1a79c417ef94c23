/*
 * Shows a borderless, non-cancelable loading dialog whose content, a spinner above a
 * "Buffering..." caption, is built in code rather than inflated. Every constructor stores the
 * context before calling init, because init uses it to create the views and read the caption
 * padding. show refuses to open a second time and drops any exception raised while showing, so the
 * caller carries on. dismiss closes the dialog only when it is showing and its context is an
 * Activity whose window still has a decor view; otherwise the dialog stays open.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvilix.angelplayer.R;

public class ProgressPopup extends Dialog {

	Context context;
	public ProgressPopup(Context context) {
		super(context);
		this.context = context;
		init();		
	}
	
	protected ProgressPopup(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}
	
	public ProgressPopup(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public void init() {
		// Must run before setContentView below, since window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout captionContainer = new LinearLayout(this.context);
		captionContainer.setOrientation(LinearLayout.VERTICAL);
		captionContainer.setLayoutParams(container);

		ProgressBar progressBar = new ProgressBar(this.context);
		captionContainer.addView(progressBar);

		TextView text = new TextView(this.context);
		text.setText("Buffering...");
		text.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.progressive_caption_padding_top), 0, 0);
		captionContainer.addView(text);

		this.setContentView(captionContainer);
		// Back presses and outside touches then don't cancel the dialog, so it stays up until
		// dismiss is called.
		this.setCancelable(false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void show() {	
		try {
			if (this.isShowing()) {
				return;
			}
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		if (!this.isShowing()) {
			return;
		}

		if (this.context != null && this.context instanceof Activity) {
			Window window = ((Activity)context).getWindow();
			if (window != null && window.peekDecorView() != null) {
				super.dismiss();
			}
		}
	}
	
	public void setCancelListener(DialogInterface.OnCancelListener listener){
		setOnCancelListener(listener);
		
	}
}
