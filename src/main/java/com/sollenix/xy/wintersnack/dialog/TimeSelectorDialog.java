/*
 * Offers a list of time strings on a wheel and remembers the last one the wheel reports as
 * selected. The caller must attach its confirm listener after the dialog is shown, because the
 * button is bound in onCreate, and reads the choice with getItme.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.view.WheelView;

import java.util.List;

public class TimeSelectorDialog extends Dialog {
    private List<String> times;
    private Context context;
    private WheelView timeSelector;
    private Button confirm;
    private String itme;

    public TimeSelectorDialog(Context context, List<String> times) {
        super(context, R.style.WhiteDialog);
        this.context = context;
        this.times = times;
    }

    private void bindViews() {
        timeSelector = (WheelView) findViewById(R.id.time);
        confirm = (Button) findViewById(R.id.confirm);
    }

    public String getItme() {

        return itme;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeselector);

        bindViews();
        timeSelector.setOffset(1);
        timeSelector.setItems(times);
        // Starts with the first string so getItme has a value before any scroll; times must
        // contain at least one item.
        itme = times.get(0);
        timeSelector.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("lsy", "selectedIndex: " + selectedIndex + ", item: " + item);
                // Each selection callback overwrites the remembered item, so the last one reported
                // wins.
                itme = item;
            }
        });

    }
}
