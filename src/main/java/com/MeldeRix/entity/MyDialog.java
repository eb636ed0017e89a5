package com.MeldeRix.entity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.CyvaNor.R;

/**
 * 自定义提示对话框: a message with a positive and a negative button, built through Builder.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * 0 stands for no button: bindButton hides a button whose text id is still 0.
		 */
		private int positiveTextId, negativeTextId;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId,
				DialogInterface.OnClickListener listener) {
			this.positiveTextId = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				DialogInterface.OnClickListener listener) {
			this.negativeTextId = textId;
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			// Theme and layout are fixed here, while the public constructor takes any theme.
			final MyDialog dialog = new MyDialog(context, R.style.mydialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.mydialog, null);
			dialog.setContentView(layout);
			((TextView) layout.findViewById(R.id.tv_message)).setText(message);
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * A button with no text set stays hidden.
		 */
		private void bindButton(final MyDialog dialog, Button button, int textId,
				final DialogInterface.OnClickListener listener, final int which) {
			// Resource ids are nonzero, so 0 means the text was never set, or was set to 0.
			if (textId == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(textId);
			// The dialog does not dismiss itself on a click, so a listener that wants it closed
			// must dismiss it; with no listener the button shows but does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
