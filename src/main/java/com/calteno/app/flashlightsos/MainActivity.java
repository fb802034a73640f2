/*
 * Drives the phone's flashlight from four buttons: an on/off toggle, a countdown that switches it
 * off after a typed number of seconds, a fixed pulse pattern played on a background thread, and a
 * repeating blink. Every path switches the light through EncenderLinterna and ApagarLinterna.
 * Those two methods use the CameraManager torch API on Android M and newer, and the legacy Camera
 * with its flash parameters and preview on older versions. onCreate must set up manager and
 * mCameraId, or camaraVieja and parametros, before any button is pressed. The buttons share isOn,
 * sigue and mhandler, and each button swaps its own icon to show its state.
 */
package com.calteno.app.flashlightsos;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity   {

    private ImageView Encendido;
    private ImageView temporizador;
    private ImageView sos;
    private CameraManager manager;
    private String mCameraId;
    private EditText tiempo;
    /**
     * Created during construction on the main thread, so it posts to the UI thread's looper and
     * the blink callbacks run there.
     */
    private Handler mhandler = new Handler();
    private ImageView fondoluz;
    private Boolean isFlash = false;
    /**
     * A boxed Boolean that onCreate sets to false before any listener exists, so the toggle never
     * unboxes null.
     */
    private Boolean isOn;
    /**
     * True while the blink loop is scheduled; only botonluz's listener flips it.
     */
    boolean sigue=false;
    boolean cancelar=false;
    private MediaPlayer mp;
    private ImageView botonluz;
    AdView adView;


    /**
     * Used only below Android M when the device reports a flash; otherwise it and parametros stay
     * null.
     */
    private Camera camaraVieja;
    private Camera.Parameters parametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        Log.d("entro actividad","onCreated");
        MobileAds.initialize(this,"YOUR_ADMOB_APP_ID");
        setContentView(R.layout.activity_main);
        Encendido = findViewById(R.id.BotonEncendido);
        temporizador =  findViewById(R.id.BotonTimer);
        sos =  findViewById(R.id.BotonSos);
        tiempo =  findViewById(R.id.Tiempo);
        fondoluz=findViewById(R.id.fondito);
        botonluz =findViewById(R.id.BotonLuz);
        adView = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                &&ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1000);
        }

        // The light is assumed off at start, so the first toggle press switches it on.
        isOn = false;
        // From M onward the torch is set through CameraManager without opening the camera.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            Boolean isFlashAvailable = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);


                if (!isFlashAvailable) {

                    AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                            .create();
                    alert.setTitle("Error");
                    alert.setMessage("Your device doesn't have a flashlight");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finish the activity
                            finish();
                            System.exit(0);
                        }
                    });
                    alert.show();
                    // Returning here leaves every button without a listener while the dialog is
                    // shown.
                    return;
                }


            manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // The torch is driven on the first listed camera ID; if listing throws
                // CameraAccessException, mCameraId stays null.
                mCameraId = manager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }else{
            Boolean hasFlash = getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if(hasFlash){

                // Camera.open() opens the first back-facing camera and holds it until onDestroy
                // releases it.
                camaraVieja=Camera.open();
                parametros=camaraVieja.getParameters();
                isFlash=true;
            }
        }


        Encendido.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                try {
                    // isOn is set by this button and cleared by every switch-off, so the timer,
                    // SOS and blink paths leave it right when they end.
                    if(isOn) {

                        ApagarLinterna();

                        fondoluz.setVisibility(View.INVISIBLE);

                        isOn=false;
                    } else {

                        EncenderLinterna();

                        fondoluz.setVisibility(View.VISIBLE);


                        isOn=true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });


        //si el timer es presionado enciende la linterna y la apaga tras el tiempo escrito por el usuario
        temporizador.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The entered text is read as whole seconds, so 5 gives a 5000 ms countdown. Empty
                // or non-numeric text starts nothing.
                int segundos;
                try {
                    // Empty or non-numeric text throws NumberFormatException and returns before
                    // the light is touched.
                    segundos = Integer.parseInt(tiempo.getText().toString());
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return;
                }

                EncenderLinterna();

                temporizador.setImageResource(R.drawable.ic_time_on);
                // CountDownTimer calls onFinish at once when its length is zero or less. Entering
                // 0 switches the light on and off straight away. An entry of 2147484 overflows to
                // -2147483296 ms and also finishes at once. Ticks do nothing, so only the end
                // matters.
                new CountDownTimer(segundos*1000,1000){
                    public void onTick(long millisUntilFinished){

                    }
                    public void onFinish(){

                        // This also clears isOn and hides fondoluz, so the toggle's next press
                        // switches the light on again.
                        ApagarLinterna();

                        temporizador.setImageResource(R.drawable.ic_time_off);


                    }
                }.start();


            }
        });


        //si el sos es presionado este llama al metodo "morsecompleto"
        sos.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The icon is set here on the UI thread; morsecompleto's thread posts the reset
                // when the pattern ends.
                sos.setImageResource(R.drawable.ic_sos_on);
                morsecompleto();

            }
        });


        botonluz.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each press alternates between starting and stopping the blink; sigue records
                // which is next.
                if(!sigue){
                    iniciarParpadeo();
                    sigue=true;
                }else{
                    detenerParpadeo();
                    sigue=false;
                }


            }
        });


    }



    /**
     * Each run switches the light on, switches it off 250 ms later, then reschedules itself 500 ms
     * later on mhandler's thread.
     */
    public Runnable mluzRunnable = new Runnable(){
        @Override
        public void run(){
            EncenderLinterna();
            // The off step is a new anonymous Runnable on each cycle.
            // removeCallbacks(mluzRunnable) therefore doesn't cancel it, and a pending off still
            // fires within 250 ms, leaving the light dark after stopping.
            mhandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    ApagarLinterna();
                }
            },250);
            // With the light on at 0 ms, off at 250 ms and on again at 500 ms, it blinks twice a
            // second with equal on and off halves.
            mhandler.postDelayed(this,500);
        }
    };

    public void iniciarParpadeo(){
        botonluz.setImageResource(R.drawable.ic_party_on);
        // Calling run() directly gives the first flash at once on the UI thread; later cycles come
        // from mhandler.
        mluzRunnable.run();
    }
    public void detenerParpadeo(){

        // This removes only the next scheduled cycle; the trailing off step still runs.
        mhandler.removeCallbacks(mluzRunnable);
        botonluz.setImageResource(R.drawable.ic_party_off);


    }


    public void morsecompleto(){


    //morse a luminosidad
      new Thread(new Runnable() {
          @Override
          public void run() {
              // The sequence plays on this background thread, so its sleeps don't block the UI;
              // only the icon reset is posted back to the UI thread.
              try {

                  // Three 50 ms pulses, three 150 ms pulses, then three 50 ms pulses, with
                  // 50 ms dark gaps between pulses and 150 ms between letters.
                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  Thread.sleep(150);

                  EncenderLinterna();
                  Thread.sleep(150);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(150);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(150);
                  ApagarLinterna();
                  Thread.sleep(150);

                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  Thread.sleep(50);
                  EncenderLinterna();
                  Thread.sleep(50);
                  ApagarLinterna();
                  // Views may only be changed on the UI thread, so the icon reset is posted there
                  // from the pattern thread.
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          sos.setImageResource(R.drawable.ic_sos_off);
                      }
                  });
              }catch (InterruptedException e){
                  e.printStackTrace();
              }
          }
      }). start();
    }




    private void ApagarLinterna() {
        // Each switch-off clears isOn, whichever path triggered it.
        isOn=false;
        // Posting to the view lets this method be called from the pattern's background thread
        // while the visibility change still runs on the UI thread.
        fondoluz.post(new Runnable() {
            @Override
            public void run() {
                fondoluz.setVisibility(View.INVISIBLE);
            }
        });
        try {
            // The branch uses the same version test as onCreate, so it reaches the object that
            // onCreate set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setTorchMode(mCameraId, false);
            }else {
                parametros.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camaraVieja.setParameters(parametros);
                // The legacy path turns the flash mode off and then stops the preview that
                // EncenderLinterna started.
                camaraVieja.stopPreview();
            }
        }catch (Exception e){
                e.printStackTrace();
        }
    }

    private void EncenderLinterna() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setTorchMode lights the flash of the camera chosen in onCreate; any failure is
                // caught and printed.
                manager.setTorchMode(mCameraId, true);
                manager.setTorchMode(mCameraId, true);
            }else{
                // Torch mode keeps the flash lit continuously rather than firing once, and the
                // preview is started with it applied.
                parametros.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camaraVieja.setParameters(parametros);
                camaraVieja.startPreview();

            }
        }catch (Exception e){
                e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isOn) {

            }else {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blinking ends with the activity, and the old Camera is given back for other apps.
        mhandler.removeCallbacks(mluzRunnable);
        if (camaraVieja != null) {
            camaraVieja.release();
        }
    }//temporizador proporcionado por el usuario


    protected void temporizador(int tiempo){
        new CountDownTimer(tiempo*1000,1000){
            public void onTick(long millisUntilFinished){

            }
            public void onFinish(){
                ApagarLinterna();

            }
        }.start();
    }


}
