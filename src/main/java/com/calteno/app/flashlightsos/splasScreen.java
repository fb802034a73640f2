package com.calteno.app.flashlightsos;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Splash screen activity; it only sets its layout.
 */
public class splasScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splas_screen);
    }
}
