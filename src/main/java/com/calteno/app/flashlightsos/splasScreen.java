package com.calteno.app.flashlightsos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Splash screen activity; it shows its layout for a moment, then opens MainActivity and finishes.
 */
public class splasScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splas_screen);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(splasScreen.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }
}
