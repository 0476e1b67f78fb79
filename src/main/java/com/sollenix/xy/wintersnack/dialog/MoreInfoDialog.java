/*
 * Displays the fixed dialogmorinfor layout; its only behaviour is a close button that dismisses
 * the dialog.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.sollenix.xy.wintersnack.R;

public class MoreInfoDialog extends Dialog {
    private Context context;

    private ImageButton closeBn;

    public MoreInfoDialog(Context context) {
        super(context, R.style.WhiteDialog);
        this.context = context;
    }

    private void bindViews() {
        // The button can be found only after setContentView in onCreate has inflated the layout.
        closeBn = (ImageButton) findViewById(R.id.close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogmorinfor);
        bindViews();
        closeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }
}
