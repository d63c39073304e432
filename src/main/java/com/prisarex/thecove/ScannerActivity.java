package com.prisarex.thecove;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that shows the activity_scanner layout.
 */
public class ScannerActivity extends Activity {

    boolean enabled = true;

    private void initScanner(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        initScanner();
    }
}
