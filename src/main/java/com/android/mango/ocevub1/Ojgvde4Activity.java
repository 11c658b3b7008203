/*
 * Sets the screen to one fixed layout resource when created; it keeps no state and handles no
 * input.
 */
package com.android.mango.ocevub1;

import android.app.Activity;
import android.os.Bundle;

import com.enjoy.wifi.king.R;

public class Ojgvde4Activity extends Activity {
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_com_android_mango_ocevub1_activity_ojgvde4);
    }
}
