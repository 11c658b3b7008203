/*
 * Sets the screen to one fixed layout resource when created; it keeps no state and handles no
 * input.
 */
package com.android.mango.ltppie4;

import android.app.Activity;
import android.os.Bundle;

import com.enjoy.wifi.king.R;

public class Oknlib1Activity extends Activity {
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic_com_android_mango_ltppie4_activity_oknlib1);
    }
}
