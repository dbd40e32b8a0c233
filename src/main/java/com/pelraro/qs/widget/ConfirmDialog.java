/*
 * Shows a modal prompt with a message, a confirm button and an optional cancel button, built from
 * a layout when the dialog is first created. The text and the cancel button's visibility are fixed
 * at construction and applied in onCreate. The two click listeners are read only when a button is
 * tapped, so they can be set before or after showing. Each button runs its listener, if one is
 * set, and then dismisses the dialog.
 */
package com.pelraro.qs.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelraro.qs.R;

/**
 * @see android.app.Dialog
 */

public class ConfirmDialog extends Dialog {

    private Context mContext;
    /**
     * Defaults to true, so the two-argument constructor shows both buttons.
     */
    private boolean isCancelBtnShown = true;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private String confirmText;

    public ConfirmDialog(Context context, String confirmText) {
        super(context, R.style.loadingDialogTheme);
        this.confirmText = confirmText;
        mContext = context;
    }

    public ConfirmDialog(Context context, String confirmText, boolean isCancelBtnShown) {
        super(context, R.style.loadingDialogTheme);
        this.isCancelBtnShown = isCancelBtnShown;
        this.confirmText = confirmText;
        mContext = context;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cancels the dialog without calling cancelListener, and taps outside the
        // dialog are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        View dialogView  = LayoutInflater.from(mContext).inflate(R.layout.publish_dialog_confirm_view, null);
        setContentView(dialogView);

        Button confirmBtn=(Button)findViewById(R.id.publish_dialog_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs first, while the dialog is still showing, and the
                // dialog then closes whether or not a listener was set.
                if(confirmListener != null) {
                    confirmListener.onClick(v);
                }
                ConfirmDialog.this.dismiss();
            }
        });

        Button cancelBtn=(Button)findViewById(R.id.publish_dialog_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cancelListener != null) {
                    cancelListener.onClick(v);
                }
                ConfirmDialog.this.dismiss();
            }
        });

        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        cancelBtn.setVisibility(isCancelBtnShown ? View.VISIBLE : View.GONE);

        TextView dialogText = (TextView)findViewById(R.id.publish_dialog_text);
        dialogText.setText(confirmText);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Repeated show calls while the dialog is visible do nothing.
        if(!isShowing()) {
            super.show();
        }
    }
}
