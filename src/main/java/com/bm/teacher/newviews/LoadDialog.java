package com.bm.teacher.newviews;

import android.app.Dialog;
import android.content.Context;

import com.bm.teacher.R;

/** The loading dialog: a progress indicator shown while a request runs. */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_view1);
	}
}
