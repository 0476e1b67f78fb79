/*
 * Shows the activity_test layout on top of BaseActivity's setup and adds no behaviour of its own.
 */
package com.sollenix.xy.wintersnack.activity;

import android.os.Bundle;

import com.sollenix.xy.wintersnack.R;

public class TestAcitvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
