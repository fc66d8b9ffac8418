/*
 * Runs a full-screen camera screen that shows the live preview through a GPU filter view and
 * overlays location, time, weather, altitude, course, heading and magnetic field readings. On
 * capture it copies those readings into a hidden portrait or landscape layout, draws the captured
 * frame into it and saves the composed bitmap as a JPEG that is also registered with the media
 * store. onStart connects the location client. onResume checks permissions, recreates the GPU
 * view, opens the camera, applies the exposure filter and starts the clock, sensors and
 * orientation tracking; onPause tears these down and removes the GPU view, so each resume must
 * rebuild it. Location fixes flow through onLocationChanged into updateLocationUI, which refreshes
 * coordinates, course and altitude and starts weather and reverse-geocoding lookups. screenDegree,
 * written by the orientation listener, decides the layout and rotation at save time; touch, flash,
 * zoom and capture handlers all share mCamera.mCameraInstance.
 */
package com.dortazo.stampcamera;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.CameraHelper;
import com.dortazo.stampcamera.utils.CompassMagnetic;
import com.dortazo.stampcamera.utils.CoordinateConverter;
import com.dortazo.stampcamera.utils.CustomTypefaceSpan;
import com.dortazo.stampcamera.utils.FileManager;
import com.dortazo.stampcamera.utils.GPUImageFilterTools;
import com.dortazo.stampcamera.utils.Typefaces;
import com.dortazo.stampcamera.utils.UnitConverter;
import com.dortazo.stampcamera.weather.WeatherCallBack;
import com.dortazo.stampcamera.weather.WeatherInfo;
import com.dortazo.stampcamera.weather.YahooWeatherHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is itself the listener for both seek bars (exposure and zoom), the magnetic sensor,
 * four buttons, the Play services connection, location updates and the location-settings check, so
 * these callbacks all share its fields.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, SensorEventListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    private View layInfo;
    private View layZoom;
    private ImageView imgFocus;
    private View viewAnim;
    private CameraLoader mCamera;
    private ImageView imgGallery;
    /**
     * Filled once in onCreate from the package manager's flash feature; the flash button checks it
     * before touching the camera.
     */
    private boolean hasFlash;
    /**
     * Mirrors whether torch mode was last set; turnOnFlash and turnOffFlash test it, so calling
     * either twice in a row changes nothing the second time.
     */
    private boolean isFlashOn;
    private ImageView btnFlash;
    protected GoogleApiClient mGoogleApiClient;
    private TextView txtHeading;
    private View layCompass;
    /**
     * The orientation listener only assigns 0, 90 or 270; takePicture reads it to pick the
     * portrait or landscape layout and the rotation of the saved bitmap.
     */
    private int screenDegree = 0;
    private TextView txtLat;
    private TextView txtLng;
    private CameraHelper mCameraHelper;
    private TextView txtZoom;
    private ImageView btnGrid;
    private ImageView imgGrid;
    private CompassMagnetic compass;
    private View layTemp;
    private TextView txtTemp;
    private TextView txtHigh;
    private TextView txtLow;
    private TextView txtTempType;

    private TextView txtGMTTime;
    private TextView txtTime;
    private TextView txtDate;
    private TextView txtLng1;
    private TextView txtLat1;
    private TextView lblLng;
    private TextView lblLat;
    private TextView txtAddress;
    private TextView txtAlt;
    /**
     * Hidden portrait capture layout; takePicture copies the live overlay values into the views
     * whose names end in 1 and then draws this layout into the saved image.
     */
    private View layPort;
    private ImageView imgPort;
    private TextView txtTime1;
    private TextView txtDate1;
    private TextView txtLng2;
    private TextView txtLat2;
    private TextView txtTemp1;
    private View layTemp1;
    private TextView txtHigh1;
    private TextView txtLow1;
    private TextView txtTempType1;
    /**
     * Hidden landscape capture layout; takePicture fills the views whose names end in 2 and
     * rotates layLandInfo and txtAddress2 inside it before drawing it.
     */
    private View layLand;
    private ImageView imgLand;
    private TextView txtGMTTime1;
    private TextView lblLng1;
    private TextView lblLat1;
    private TextView txtAddress1;
    private TextView txtAlt1;
    private TextView txtTime2;
    private TextView txtDate2;
    private TextView txtGMTTime2;
    private TextView lblLng2;
    private TextView lblLat2;
    private TextView txtAddress2;
    private TextView txtAlt2;
    private TextView txtTemp2;
    private View layTemp2;
    private TextView txtHigh2;
    private TextView txtLow2;
    private TextView txtTempType2;

    /**
     * These formatters get their patterns from settings in onResume and are used by updateTimes,
     * which runs from the handler's posted runnable; gmtTimeFormat alone is given the UTC zone.
     */
    private final SimpleDateFormat gmtTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private final SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", Locale.US);
    private TextView txtCourse;
    private TextView txtDensity;
    private TextView txtDensity1;
    private TextView txtDensity2;
    private TextView txtMagneticField1;
    private TextView txtMagneticField2;
    private TextView txtMagneticField;
    private TextView txtExp;
    private GPUImageFilter mFilter;
    private RelativeLayout layRoot;
    private GPUImageView mGPUImageView;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private OrientationEventListener myOrientationEventListener;
    private View layLandInfo;
    private ImageView btnCompass;
    private SeekBar seekBarExposure;
    private SeekBar seekBarZoom;
    private SensorManager mSensorManager;
    private InterstitialAd mInterstitialAd;
    /**
     * Time of the last interstitial shown; showInterstitial requires more than AdInterval to have
     * passed since it.
     */
    private long lastAdShown;
    /**
     * Pixel size of the display read once in onCreate; it places the hidden layouts, drives the
     * landscape rotation maths and bounds calculateTapArea.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Spacing between the first two pointers at the last zoom step; reset on ACTION_POINTER_DOWN,
     * and handleZoom acts only when the spacing moves more than 5 px away from it.
     */
    float mDist = 0;


    /**
     * Takes the default display's metrics once; later rotations do not refresh screenWidth or
     * screenHeight.
     */
    public void initScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public int dpToPx(int dp) {
        // Uses the physical horizontal dpi rather than the logical density: with xdpi 320 the
        // factor is 320 / 160 = 2, so dpToPx(10) returns 20.
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        initScreenSize();

        // If an ad was already shown in this process, the clock starts now, so the next
        // interstitial waits a full AdInterval.
        if(AppManager.getInstance().isAdShowed)
            lastAdShown = System.currentTimeMillis();

        layInfo = findViewById(R.id.layPermissionInfo);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        ImageView btnCapture = findViewById(R.id.btnCapture);
        imgGallery = findViewById(R.id.imgGallery);
        layCompass = findViewById(R.id.layCompass);
        btnCompass = findViewById(R.id.btnCompass);
        txtHeading = findViewById(R.id.txtHeading);
        txtCourse = findViewById(R.id.txtCourse);
        txtDensity = findViewById(R.id.txtDensity);
        txtMagneticField = findViewById(R.id.txtMagneticField);
        ImageView imgCompass = findViewById(R.id.imgCompass);
        // Starts selected, so the first tap in onClick flips it off and hides the compass views.
        btnCompass.setSelected(true);
        layZoom = findViewById(R.id.layZoom);
        txtZoom = findViewById(R.id.txtZoom);

        seekBarZoom = findViewById(R.id.seekBarZoom);
        txtExp = findViewById(R.id.txtExp);
        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);
        seekBarZoom.setOnSeekBarChangeListener(this);
        // mFilterAdjuster is still null here, so any callback this triggers only updates the
        // percent label; setFilter later replays the bar's progress into the filter.
        seekBarExposure.setProgress(0);

        imgGrid = findViewById(R.id.imgGrid);
        btnGrid = findViewById(R.id.btnGrid);
        txtLat = findViewById(R.id.txtLat);
        txtLng = findViewById(R.id.txtLng);
        txtGMTTime = findViewById(R.id.txtGMTTime);
        txtTime = findViewById(R.id.txtTime);
        txtDate = findViewById(R.id.txtDate);
        txtLng = findViewById(R.id.txtLng);
        lblLat = findViewById(R.id.lblLat);
        lblLng = findViewById(R.id.lblLng);
        txtAddress = findViewById(R.id.txtAddress);
        txtAlt = findViewById(R.id.txtAlt);
        layTemp = findViewById(R.id.layTemp);
        txtTemp = findViewById(R.id.txtTemp);
        txtTempType = findViewById(R.id.txtTempType);
        txtHigh = findViewById(R.id.txtHigh);
        txtLow = findViewById(R.id.txtLow);

        layPort = findViewById(R.id.layPort);
        imgPort = findViewById(R.id.imgPort);
        txtLat1 = findViewById(R.id.txtLat1);
        txtLng1 = findViewById(R.id.txtLng1);
        lblLng1 = findViewById(R.id.lblLng1);
        lblLat1 = findViewById(R.id.lblLat1);
        txtGMTTime1 = findViewById(R.id.txtGMTTime1);
        txtTime1 = findViewById(R.id.txtTime1);
        txtDate1 = findViewById(R.id.txtDate1);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtAlt1 = findViewById(R.id.txtAlt1);
        txtDensity1 = findViewById(R.id.txtDensity1);
        txtMagneticField1 = findViewById(R.id.txtMagneticField1);
        layTemp1 = findViewById(R.id.layTemp1);
        txtTemp1 = findViewById(R.id.txtTemp1);
        txtTempType1 = findViewById(R.id.txtTempType1);
        txtHigh1 = findViewById(R.id.txtHigh1);
        txtLow1 = findViewById(R.id.txtLow1);

        layLand = findViewById(R.id.layLand);

        layLandInfo = findViewById(R.id.layLandInfo);
        imgLand = findViewById(R.id.imgLand);
        lblLng2 = findViewById(R.id.lblLng2);
        lblLat2 = findViewById(R.id.lblLat2);
        txtLat2 = findViewById(R.id.txtLat2);
        txtLng2 = findViewById(R.id.txtLng2);
        txtGMTTime2 = findViewById(R.id.txtGMTTime2);
        txtTime2 = findViewById(R.id.txtTime2);
        txtDate2 = findViewById(R.id.txtDate2);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtAlt2 = findViewById(R.id.txtAlt2);
        txtDensity2 = findViewById(R.id.txtDensity2);
        txtMagneticField2 = findViewById(R.id.txtMagneticField2);
        layTemp2 = findViewById(R.id.layTemp2);
        txtTemp2 = findViewById(R.id.txtTemp2);
        txtTempType2 = findViewById(R.id.txtTempType2);
        txtHigh2 = findViewById(R.id.txtHigh2);
        txtLow2 = findViewById(R.id.txtLow2);

        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });

        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        btnCompass.setOnClickListener(this);

        // CameraHelper must exist before the loader opens a camera in onResume, because
        // setUpCamera and getCameraInstance go through it.
        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Maps the device orientation to the screen degree used when saving pictures
                if (orientation == ORIENTATION_UNKNOWN) return;

                // Maps the sensor angle to three values: 45 to 134 gives 90, 225 to 314 gives 270,
                // and everything else, including upside-down (135 to 224) and near-upright (below
                // 45 or 315 and up), gives 0. For example, 100 gives 90, 200 gives 0 and 300 gives
                // 270.
                if (orientation < 315 && orientation >= 45) {
                    if (orientation >= 45 && orientation < 135) {
                        screenDegree = 90;
                    } else if (orientation >= 135 && orientation < 225) {
                        screenDegree = 0;
                    } else if (orientation >= 225 && orientation < 315) {
                        screenDegree = 270;
                    }
                } else {
                    screenDegree = 0;
                }
                // Runs on every orientation event, so the button icons follow the device as it
                // turns.
                rotateViews(screenDegree);
            }
        };
        // check whether the device has a camera flash
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // The compass object drives both the arrow image and the heading text; it is started in
        // onResume and stopped in onPause.
        compass = new CompassMagnetic(this);
        compass.setArrowImageView(imgCompass);
        compass.setAzimuthTextView(txtHeading, true);

        // Used by GetAddressTask on a background thread; the default locale sets the language of
        // the returned address parts.
        geocoder = new Geocoder(this, Locale.getDefault());

        // createLocationRequest must run before buildLocationSettingsRequest, which reads
        // mLocationRequest.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

        // The landscape info strip and address are later rotated by 90 or 270 degrees, so their
        // unrotated width is set to the screen height to make them span the long edge once turned.
        txtAddress2.getLayoutParams().width = screenHeight;
        layLandInfo.getLayoutParams().width = screenHeight;

        // Both capture layouts are moved just past the right edge, out of sight, yet still laid
        // out, so captureView can draw them at their measured size.
        layPort.setX(screenWidth);
        layLand.setX(screenWidth);

        btnGrid.setOnClickListener(v -> {
            // The grid flag lives in the shared AppManager, so the choice outlasts this activity;
            // configGridState then syncs the image and button.
            AppManager.getInstance().showGrid = !AppManager.getInstance().showGrid;
            configGridState();
        });

        configGridState();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Registered here and removed in onDestroy, matching the activity's whole lifetime rather
        // than its visible period.
        YahooWeatherHelper.getInstance().addWeatherListener(listener);

        initAdMob();

        // Any local broadcast of NVApplication.SHOW_AD reaches showInterstitial; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));

        if (!AppManager.getInstance().isAdsRemoved) {
            // One-shot timer: with the tick interval equal to the 10 s total, only onFinish
            // matters, and it opens AdActivity only if some activity of the app is still visible.
            new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (NVApplication.isAnyActivityVisible())
                        AdActivity.showAd(MainActivity.this);
                }
            }.start();
        }
    }

    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

    /**
     * Temperatures are treated as Fahrenheit strings; in Celsius mode each is parsed as an integer
     * and converted, and a parse failure is only logged, leaving the "C" label with the previous
     * numbers.
     */
    WeatherCallBack listener = new WeatherCallBack() {
        @Override
        public void updateFailed(WeatherInfo loc, boolean showProgress) {
            // On failure the temperature block is still shown, with whatever values it last held.
            layTemp.setVisibility(View.VISIBLE);
        }

        @Override
        public void weatherUpdated(WeatherInfo info) {
            layTemp.setVisibility(View.VISIBLE);

            if (AppManager.getInstance().isCelsius) {
                txtTempType.setText("C");
                try {
                    txtTemp.setText(String.format(Locale.US, "%d", UnitConverter.fahrenheitToCelsius(
                            Integer.parseInt(info.conditionTemp))));
                    txtLow.setText(String.format(Locale.US, "L %d°", UnitConverter.fahrenheitToCelsius(
                            Integer.parseInt(info.forecastLow))));
                    txtHigh.setText(String.format(Locale.US, "H %d°", UnitConverter.fahrenheitToCelsius(
                            Integer.parseInt(info.forecastHigh))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                txtTempType.setText("F");
                txtTemp.setText(String.format(Locale.US, "%s", info.conditionTemp));
                txtLow.setText(String.format(Locale.US, "L %s°", info.forecastLow));
                txtHigh.setText(String.format(Locale.US, "H %s°", info.forecastHigh));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the weather registration in onCreate; without it the helper would keep
        // calling this finished activity.
        YahooWeatherHelper.getInstance().removeWeatherListener(listener);

        // Unregistering is wrapped so a failure does not break destruction.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the grid image and selects its button exactly when AppManager's showGrid flag is set;
     * called at startup and after each toggle.
     */
    private void configGridState() {
        if (AppManager.getInstance().showGrid) {
            imgGrid.setVisibility(View.VISIBLE);
            btnGrid.setSelected(true);
        } else {
            imgGrid.setVisibility(View.INVISIBLE);
            btnGrid.setSelected(false);
        }
    }

    /**
     * Called on each onResume, because onPause removes the previous view; index 0 puts the preview
     * behind every other child of layRoot.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // A short single-finger tap triggers tap-to-focus and two-finger movement steps the zoom;
        // the listener consumes events only while a camera is open.
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            // A touch counts as a tap when neither axis moved more than this many pixels between
            // down and up.
            private int CLICK_ACTION_THRESHOLD = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mCamera != null && mCamera.mCameraInstance != null) {
                    // canFocus is false after any multi-finger event, so lifting the last finger
                    // of a pinch is not mistaken for a tap.
                    if (event.getPointerCount() == 1 && canFocus) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startX = event.getX();
                                startY = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                float endX = event.getX();
                                float endY = event.getY();
                                if (isAClick(startX, endX, startY, endY)) {
                                    autoFocus(event);
                                }
                                break;
                            }
                        }
                    }

                    // Re-enabled on every up event, after the tap check above, so the next gesture
                    // can focus again.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        canFocus = true;
                    }

                    // Parameters are read fresh on each event so the zoom step starts from the
                    // camera's current value.
                    Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                    int action = event.getAction();
                    if (event.getPointerCount() > 1) {
                        canFocus = false;
                        if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                            handleZoom(event, params);
                        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                            // A new finger going down resets the reference spacing, so the first
                            // move after it is measured from this distance.
                            mDist = getFingerSpacing(event);
                        }
                    }
                    return true;
                }
                return false;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                // For a down at (100, 100) and an up at (250, 120), the differences are 150 and
                // 20, both within 200, so it counts as a tap.
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }


            private void handleZoom(MotionEvent event, Camera.Parameters params) {
                // Steps zoom by one per move event: with mDist 300 and a new spacing of 310, zoom
                // rises by one and mDist becomes 310; spacings between 295 and 305 change nothing
                // and leave mDist as it was.
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                float newDist = getFingerSpacing(event);
                if (newDist > mDist + 5) {
                    //zoom in
                    if (zoom < maxZoom)
                        zoom++;
                } else if (newDist < mDist - 5) {
                    //zoom out
                    if (zoom > 0)
                        zoom--;
                } else {
                    return;
                }


                // The reference moves only after a step, so slow pinches add up until they leave
                // the 5 px band.
                mDist = newDist;
                params.setZoom(zoom);
                mCamera.mCameraInstance.setParameters(params);
            }

            private float getFingerSpacing(MotionEvent event) {
                // Straight-line distance between pointers 0 and 1; callers reach it only with at
                // least two pointers down.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    /**
     * Hides the focus ring a second after a focus attempt finishes; removeCallbacks in autoFocus
     * keeps an older hide from cutting a newer ring short.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };

    /**
     * Shared with the touch listener: cleared during multi-finger gestures and set again on each
     * up event.
     */
    private boolean canFocus = true;

    /**
     * Moves the focus ring to the tap, forces FOCUS_MODE_AUTO, restarts the preview and runs one
     * focus cycle, then shows success or failure for one second. Afterwards the camera stays in
     * auto mode, so capture takes its autoFocus path rather than shooting at once.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null)
            return;

        focusHandler.removeCallbacks(focusRunnable);
        // Subtracting half the ring's size centres it on the finger; integer division drops any
        // odd pixel.
        imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
        imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);

        Camera camera = mCamera.mCameraInstance;
        // Stops any focus cycle still running before the focus mode is changed.
        camera.cancelAutoFocus();
        Camera.Parameters params = camera.getParameters();
        if (!params.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.cancelAutoFocus();
            camera.setParameters(params);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any camera error here still shows the failed ring and schedules its removal, so the
            // ring never stays on screen.
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    private Rect calculateTapArea(float x, float y, float coefficient) {


        // The square's side is the driver's maximum number of focus areas times the coefficient,
        // then clamped inside the screen.
        int maxCount = mCamera.mCameraInstance.getParameters().getMaxNumFocusAreas();

        int areaSize = (int) (maxCount * coefficient);
        // With a maximum of 1, a coefficient of 300 and a tap at x = 50, areaSize is 300 and left
        // is clamp(50 - 150, 0, screenWidth - 300), which gives 0.
        int left = clamp((int) x - areaSize / 2, 0, screenWidth - areaSize);
        int top = clamp((int) y - areaSize / 2, 0, screenHeight - areaSize);

        return new Rect(left, top, left + areaSize, top + areaSize);
    }

    /**
     * The upper bound is tested first, so if min exceeds max the result is max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    private void setFilter() {
        // Builds a group holding one exposure filter starting at 0 and keeps its adjuster for the
        // exposure seek bar; it needs the GPU view that initGpuImageView has just made.
        List<GPUImageFilter> list = new LinkedList<>();
        GPUImageExposureFilter exposure = new GPUImageExposureFilter(0.0f);
        list.add(exposure);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposure);

        mFilter = new GPUImageFilterGroup(list);
        mGPUImageView.setFilter(mFilter);
        // Replays the bar's current progress so a resumed preview gets the exposure the user last
        // set instead of the filter's default.
        onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The handler exists even if onResume bailed out for permissions, because startTimer runs
        // before that check.
        stopTimer();
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
        }
        // Must run before the camera is released, since it needs the open instance to switch the
        // torch off.
        turnOffFlash();
        compass.stop();
        myOrientationEventListener.disable();

        // Camera release, GPU pause and view removal share one try, because after an early return
        // in onResume the GPU view may never have been created.
        try {
            mCamera.onPause();
            mGPUImageView.onPause();
            layRoot.removeView(mGPUImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Setting 0 gives month-first dates and 24-hour times; any other value gives day-first
        // dates and 12-hour times with am/pm.
        dateFormat.applyPattern(AppManager.getInstance().dateFormatType == 0 ? "MM.dd.yyyy" : "dd.MM.yyyy");
        timeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.applyPattern(AppManager.getInstance().timeFormatType == 0 ? "HH:mm:ss" : "hh:mm a");
        gmtTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (mSensorManager != null) {
            // The magnetic sensor is optional: with none present, onSensorChanged is never called
            // and the field text keeps its layout value.
            Sensor magneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticField != null) {
                mSensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
            }
        }

        // Started before the permission check, so stopTimer in onPause always has a handler to
        // clear.
        startTimer();
        compass.start();
        imgFocus.setVisibility(View.GONE);

        // If camera, coarse location or fine location is missing, the activity hands over to the
        // permissions screen and finishes before any camera is opened.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            // Any of the three permissions missing hands over to PermissionsActivity and ends this
            // screen before a camera is opened.
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }

        // On the first resume the client is usually not yet connected; onConnected then starts the
        // updates itself.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            if (mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

        // The GPU view must exist before the camera loader runs, since setUpCamera hands the
        // camera to it, and setFilter needs it too.
        initGpuImageView();

        mCamera.onResume();

        setFilter();

        try {
            // If the camera failed to open, the null instance throws here and is caught, so the
            // zoom row keeps its previous visibility.
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            layZoom.setVisibility(params.isZoomSupported() ? View.VISIBLE : View.GONE);
            if (params.isZoomSupported())
                seekBarZoom.setMax(params.getMaxZoom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
        // Refreshes the gallery thumbnail without the capture flash.
        displayImage(false);
        FileManager.getInstance().initPhotosPaths();

        // Redraws the last known fix so changes made in settings to coordinate format or units
        // show at once.
        updateLocationUI();
    }

    public String bbb(String a) {
        StringBuilder sb = new StringBuilder();
        StringBuilder result = new StringBuilder();
        // Reads the input two characters at a time as a hexadecimal number and appends the char
        // with that code; an odd final character is skipped, and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i < a.length() - 1; i += 2) {
            String output = a.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);

            result.append(decimal);
        }
        return sb.toString();
    }

    private void displayImage(boolean showAnim) {
        // The thumbnail is loaded through the image loader from the newest photo's URI; with no
        // photos it keeps its current image.
        String uri = FileManager.getInstance().getLastPhotoUri();
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, imgGallery);
        }

        if (showAnim) {
            // Capture flash: viewAnim fades to full opacity over 200 ms and is reset to
            // transparent when the animation ends.
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCapture: {
                // Capture first makes sure storage permission is granted and may only request it,
                // retrying after the permission result.
                capture();
                break;
            }
            case R.id.btnFlash: {
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            }
            case R.id.btnCompass:
                // The button's selected state is the single source for the compass, heading and
                // course visibility.
                btnCompass.setSelected(!btnCompass.isSelected());
                layCompass.setVisibility(btnCompass.isSelected() ? View.VISIBLE : View.INVISIBLE);
                txtHeading.setVisibility(btnCompass.isSelected() ? View.VISIBLE : View.INVISIBLE);
                txtCourse.setVisibility(btnCompass.isSelected() ? View.VISIBLE : View.INVISIBLE);
                break;
            case R.id.imgGallery:
                // Opens the gallery and, when photos exist, puts the photo viewer on top at the
                // newest item: with 5 photos, "pos" is 4.
                startActivity(new Intent(this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent intent = new Intent(this, PhotoViewActivity.class);
                    intent.putExtra("pos", FileManager.getInstance().getFilesCount() - 1);
                    startActivity(intent);
                }
                break;
        }
    }

    private void turnOnFlash() {
        try {
            if (!isFlashOn) {
                if (mCamera.mCameraInstance == null) {
                    return;
                }

                // Torch mode keeps the flash lit during the preview; without an open camera the
                // call returns with the state left unchanged.
                Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(parameters);
                isFlashOn = true;
                // changing button/switch image
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOffFlash() {
        if (isFlashOn) {
            if (mCamera.mCameraInstance == null) {
                return;
            }

            // Mirrors turnOnFlash, but without a try block.
            Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.mCameraInstance.setParameters(parameters);
            isFlashOn = false;

            // changing button/switch image
            toggleButtonImage();
        }
    }

    private void toggleButtonImage() {
        // The button's selected state is the flash indicator.
        btnFlash.setSelected(isFlashOn);
    }

    private void takePicture() {

        // Copies the live overlay's texts and visibilities into both hidden layouts, because which
        // of them gets drawn is decided only in the save callback.
        txtLat1.setText(txtLat.getText());
        txtLng1.setText(txtLng.getText());
        txtGMTTime1.setText(txtGMTTime.getText());
        txtTime1.setText(txtTime.getText());
        txtDate1.setText(txtDate.getText());
        txtAddress1.setText(txtAddress.getText());
        txtAlt1.setText(txtAlt.getText());
        lblLat1.setText(lblLat.getText());
        txtDensity1.setText(txtDensity.getText());
        txtMagneticField1.setText(txtMagneticField.getText());
        txtTemp1.setText(txtTemp.getText());

        txtTempType1.setText(txtTempType.getText());
        txtHigh1.setText(txtHigh.getText());
        txtLow1.setText(txtLow.getText());
        layTemp1.setVisibility(layTemp.getVisibility());
        txtAddress1.setVisibility(txtAddress.getVisibility());
        lblLng1.setVisibility(lblLng.getVisibility());
        txtLng1.setVisibility(txtLng.getVisibility());


        txtLat2.setText(txtLat.getText());
        txtLng2.setText(txtLng.getText());
        txtGMTTime2.setText(txtGMTTime.getText());
        txtTime2.setText(txtTime.getText());
        txtDate2.setText(txtDate.getText());
        txtAddress2.setText(txtAddress.getText());
        txtAlt2.setText(txtAlt.getText());
        lblLat2.setText(lblLat.getText());
        txtDensity2.setText(txtDensity.getText());
        txtMagneticField2.setText(txtMagneticField.getText());
        txtTemp2.setText(txtTemp.getText());
        txtTempType2.setText(txtTempType.getText());
        txtHigh2.setText(txtHigh.getText());
        txtLow2.setText(txtLow.getText());
        layTemp2.setVisibility(layTemp.getVisibility());
        txtAddress2.setVisibility(txtAddress.getVisibility());
        lblLng2.setVisibility(lblLng.getVisibility());
        txtLng2.setVisibility(txtLng.getVisibility());

        // The file name is the capture time in milliseconds, so two captures in the same
        // millisecond would share a name.
        String folder = getString(R.string.folder_name);
        String filename = System.currentTimeMillis() + ".jpg";

        // The GPU view renders the filtered frame with screenDegree; the callback receives it as a
        // bitmap, composes it with an overlay and writes the result to the same folder and name.
        mGPUImageView.saveToPictures(folder, filename, screenDegree, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Bitmap bitmap) {
                Bitmap finalBitmap;
                // Only 0 is ever assigned in practice, taking the portrait path; 90 and 270 take
                // the landscape one.
                if (screenDegree == 0 || screenDegree == 180) {
                    imgPort.setImageBitmap(bitmap);
                    finalBitmap = captureView(layPort);
                } else {
                    // Rotating about its centre turns a view of width screenHeight and height h
                    // into a vertical strip: with Y = (screenHeight - h) / 2 and X =
                    // -(screenHeight - h) / 2, the strip spans x 0 to h and the full height. For
                    // screenHeight 1920 and h 120, X is -900 and Y is 900. Adding screenWidth - h
                    // moves it to the right edge.
                    if (screenDegree == 270) {
                        txtAddress2.setRotation(90);
                        txtAddress2.setY((screenHeight - txtAddress2.getHeight()) / 2);
                        txtAddress2.setX(-(screenHeight - txtAddress2.getHeight()) / 2 + screenWidth - txtAddress2.getHeight());
                        layLandInfo.setRotation(90);
                        layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                        layLandInfo.setX(-(screenHeight - layLandInfo.getHeight()) / 2);
                    } else {
                        // For 90 degrees the sides swap: the address goes to the left edge and the
                        // info strip to the right.
                        txtAddress2.setRotation(270);
                        txtAddress2.setY((screenHeight - txtAddress2.getHeight()) / 2);
                        txtAddress2.setX(-(screenHeight - txtAddress2.getHeight()) / 2);
                        layLandInfo.setRotation(270);
                        layLandInfo.setY((screenHeight - layLandInfo.getHeight()) / 2);
                        layLandInfo.setX(-(screenHeight - layLandInfo.getHeight()) / 2 + screenWidth - layLandInfo.getHeight());
                    }

                    imgLand.setImageBitmap(bitmap);
                    Bitmap viewBitmap = captureView(layLand);
                    Matrix matrix = new Matrix();
                    // Rotates the whole composed image by screenDegree, swapping its sides, so
                    // that, for example, a 1080x1920 view bitmap becomes a 1920x1080 photo.
                    matrix.postRotate(screenDegree);
                    finalBitmap = Bitmap.createBitmap(viewBitmap, 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), matrix, true);
                }

                // The composed JPEG goes to the public Pictures folder under the app's folder
                // name, at quality 100.
                File baseFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                File file = new File(baseFile, folder + "/" + filename);

                try {
                    file.getParentFile().mkdirs();

                    FileOutputStream out = new FileOutputStream(file);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure skips adding the photo to the app's list and the media
                    // store.
                    return;
                }

                // Registers the new file with FileManager first, so displayImage picks it up as
                // the newest thumbnail.
                FileManager.getInstance().addPhoto(file);
                //showing image view animation
                displayImage(true);

                try {
                    // Inserts a media store row pointing at the written file through its _data
                    // path; the bucket ID is the hash of the lowercased parent path. Failures here
                    // are only logged.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.TITLE, "GPSCamera");
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "GPSCamera");
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.getParentFile().toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName().toLowerCase(Locale.US));
                    values.put("_data", file.getAbsolutePath());
                    ContentResolver contentResolver = getContentResolver();
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Renders a view at its current laid-out size into an ARGB_8888 bitmap; the view must already
     * have a nonzero width and height, which is why the hidden layouts stay laid out off-screen.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds, but does not create, a timestamped path in Pictures under the app folder, named IMG_
     * or VID_ plus yyyyMMdd_HHmmss; returns null if the folder cannot be made or the type is
     * neither constant.
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Type codes accepted by getOutputMediaFile.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    protected static final String TAG = "NarKira";

    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Tracks whether location updates are currently requested.
     */
    protected Boolean mRequestingLocationUpdates = false;

    /**
     * Latest fix, set from the last known location in onConnected and from each update;
     * updateLocationUI does nothing while it is null.
     */
    protected Location mCurrentLocation;

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        // The client is connected in onStart and disconnected in onStop; its callbacks come back
        // to this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with high accuracy and a fast update interval.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // High accuracy asks the fused provider for GPS-grade fixes, which the altitude and course
        // readouts rely on.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Needs mLocationRequest to be built first, as the call order in onCreate ensures.
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        // The result arrives in onResult below, which may start updates or ask the user to change
        // settings.
        result.setResultCallback(this);
    }

    /**
     * The callback invoked when
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} is called. Examines the
     * {@link LocationSettingsResult} object and determines if
     * location settings are adequate. If they are not, begins the process of presenting a location
     * settings dialog to the user.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                // Settings already satisfy the request, so updates start at once.
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");

                try {
                    // Show the dialog by calling startResolutionForResult(), and check the result
                    // in onActivityResult().
                    status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // Only acceptance starts updates; cancelling leaves the screen on the last known
                // fix.
                case RESULT_OK:
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    break;
            }
        }
    }

    /**
     * Requests location updates from the FusedLocationApi if a location permission is granted.
     */
    protected void startLocationUpdates() {
        // Returns only when both location permissions are missing; either one is enough to request
        // updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // The flag is set once the request's result arrives, whatever its status;
                    // onResume reads it to decide whether to restart updates.
                    mRequestingLocationUpdates = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLocationUI() {
        if (mCurrentLocation != null) {
            try {
                // Builds the geomagnetic model for the current position and time and stores it in
                // the shared AppManager for other code to read; construction errors are only
                // logged.
                AppManager.getInstance().geomagneticField = new GeomagneticField(
                        (float) mCurrentLocation.getLatitude(),
                        (float) mCurrentLocation.getLongitude(),
                        (float) mCurrentLocation.getAltitude(),
                        System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resets the latitude label and longitude views first, so switching away from the UTM
            // or MGRS formats, which hide them, brings them back.
            lblLat.setText("LATITUDE");
            lblLng.setVisibility(View.VISIBLE);
            txtLng.setVisibility(View.VISIBLE);
            // cordType 0 to 4 give separate latitude and longitude texts; 5 and 6 put one grid
            // reference in the latitude view; any other value leaves the previous texts.
            switch (AppManager.getInstance().cordType) {
                case 0: {
                    txtLat.setText(CoordinateConverter.decDegs(mCurrentLocation.getLatitude()));
                    txtLng.setText(CoordinateConverter.decDegs(mCurrentLocation.getLongitude()));
                    break;
                }
                case 1: {
                    txtLat.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decDegsMicro(mCurrentLocation.getLongitude(), false));
                    break;
                }
                case 2: {
                    txtLat.setText(CoordinateConverter.decMins(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decMins(mCurrentLocation.getLongitude(), false));
                    break;
                }
                case 3: {
                    txtLat.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.degMinSecs(mCurrentLocation.getLongitude(), false));
                    break;
                }
                case 4: {
                    txtLat.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLatitude(), true));
                    txtLng.setText(CoordinateConverter.decMinSecs(mCurrentLocation.getLongitude(), false));
                    break;
                }
                case 5: {
                    txtLat.setText(CoordinateConverter.utmFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    txtLng.setText("");
                    lblLng.setVisibility(View.GONE);
                    txtLng.setVisibility(View.GONE);
                    lblLat.setText("UTM");
                    break;
                }
                case 6: {
                    txtLat.setText(CoordinateConverter.mgrsFromLatLon(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                    txtLng.setText("");
                    lblLng.setVisibility(View.GONE);
                    txtLng.setVisibility(View.GONE);
                    lblLat.setText("MGRS, USNG");
                    break;
                }
            }
            // The bearing is truncated, not rounded: 271.8 becomes 271, shown with its compass
            // symbol.
            int bearing = (int) mCurrentLocation.getBearing();
            String text = String.format(Locale.US, "COURSE %s %d° GPS", UnitConverter.headingSymbol(bearing), bearing);
            txtCourse.setText(text);

            // Without altitude in the fix, the altitude and density texts keep their previous
            // values.
            if (mCurrentLocation.hasAltitude()) {
                double alt = mCurrentLocation.getAltitude();
                if (AppManager.getInstance().isMetric) {
                    txtAlt.setText(String.format(Locale.US, "ALTITUDE %d METER", (int) alt));

                } else {
                    txtAlt.setText(String.format(Locale.US, "ALTITUDE %d FEET", (int) UnitConverter.meterToFeet(alt)));
                }
                // Altitude is in metres whatever the display unit: 6000 gives "VERY LOW", 4000
                // gives "LOW" and 1000 gives "IN NORM".
                String density = "IN NORM";
                if (alt >= 5500)
                    density = "VERY LOW";
                else if (alt >= 3300)
                    density = "LOW";

                txtDensity.setText(density);
            }

            // Every fix asks for fresh weather and an address; getAddress skips the request while
            // a lookup is still running.
            YahooWeatherHelper.getInstance().updateWeather(mCurrentLocation);
            getAddress();
        }
    }

    private SpannableString getSpannableString(String txt) {
        // Adds no spaces around txt; "COURSE" and "GPS" are drawn at 60% size, the middle at full
        // size.
        String finalTxt = "COURSE" + txt + "GPS";
        SpannableString spannableString = new SpannableString(finalTxt);
        // set size
        spannableString.setSpan(new RelativeSizeSpan(0.6f), 0, "COURSE".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - "GPS".length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this
        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Cleared only when the removal result arrives, after onPause has already
                // returned.
                mRequestingLocationUpdates = false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here pairs with the disconnect in onStop, so location work follows the
        // visible lifetime.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        // Updates are requested on every connect, including reconnects after onStart.
        startLocationUpdates();

        // If no location is known yet, use the last known location and check the location settings.
        if (mCurrentLocation == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // getLastLocation can return null; updateLocationUI then does nothing, and the next
            // connect tries again.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            updateLocationUI();
            // Runs only while no fix was known at connect time, so the settings dialog is not
            // shown on every reconnect.
            checkLocationSettings();
        }
    }

    @Override

    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    @Override

    public void onConnectionFailed(@NonNull ConnectionResult result) {
// Refer to the javadoc for ConnectionResult to see what error codes might be returned in
// onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update replaces the stored fix and redraws everything derived from it.
        mCurrentLocation = location;
        updateLocationUI();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Total field strength is the length of the three-axis vector in microtesla: readings
            // (30, 40, 0) give 50, shown as "50 μT" with the number in bold.
            double mag = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
            txtMagneticField.setText(getFirstBoldSpannableString(String.format(Locale.US, "%.0f", mag), "μT"));
            if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                onAccuracyChanged(event.sensor, event.accuracy);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The exposure bar shows its progress as a percentage and passes it to the filter adjuster
        // once setFilter has created one.
        if (seekBar.getId() == R.id.seekBarExposure) {
            txtExp.setText(String.format(Locale.US, "%d%%", progress));
            if (mFilterAdjuster != null)
                mFilterAdjuster.adjust(progress);

        } else {
            try {
                // Any other bar is the zoom bar: progress is the camera's zoom index, and the
                // label shows the matching ratio, stored in hundredths, so 250 gives "x 2.5". A
                // closed camera or an index outside the list is caught and logged.
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                params.setZoom(progress);
                mCamera.mCameraInstance.setParameters(params);

                List<Integer> ratios = params.getZoomRatios();
                int value = ratios.get(progress);
                float ratio = value / 100.0f;

                txtZoom.setText(String.format(Locale.US, "x %.1f", ratio));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void startTimer() {
        // A new handler is made on each resume; the first update runs right away, then once a
        // second.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer() {
        // Removing the pending post ends the self-rescheduling chain in timerRunnable.
        handler.removeCallbacks(timerRunnable);
    }

    private Handler handler;
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            // Re-posts itself, so the clock keeps ticking until stopTimer removes the next run.
            handler.postDelayed(this, 1000);
        }
    };

    private void updateTimes() {
        Date d = new Date();
        // Produces the weekday in upper case followed by the date, plus "LOCAL" and "GMT" time
        // lines, using the patterns chosen in onResume.
        txtDate.setText(String.format("%s %s", dayOfWeekFormat.format(d).toUpperCase(Locale.US),
                dateFormat.format(d)));
        txtTime.setText(String.format("LOCAL %s", timeFormat.format(d)));
        txtGMTTime.setText(String.format("GMT %s", gmtTimeFormat.format(d)));
    }

    private Geocoder geocoder;
    /**
     * True when no address lookup is running; getAddress clears it and the task's onPostExecute
     * sets it again.
     */
    private boolean loadAddress = true;

    private void getAddress() {
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    /**
     * Reverse-geocodes the latitude and longitude on the thread pool and posts the text to
     * txtAddress; as an inner class it reads the activity's geocoder and flags.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String> {
        public GetAddressTask() {
            super();
        }

        @Override
        protected String doInBackground(Double... values) {
            if (!isOnline()) {
                // Offline, the task returns an empty string, so onPostExecute keeps any address
                // already shown.
                return "";
            }

            double lat = values[0];
            double lon = values[1];
            String msg = "";

            try {
                List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
                if (addresses.size() == 0)
                    return "";
                Address address = addresses.get(0);
                String addressLine = address.getAddressLine(0);
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String country = address.getCountryName();
                String postCode = address.getPostalCode();
                // A full address line is used unless it is empty or "Unnamed Road"; otherwise
                // parts are joined, so admin area "A", locality "B", no country and post code "C"
                // give "A, B, C, ", trimmed to "A, B, C".
                if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road")) {
                    msg += addressLine;
                } else {
                    if (adminArea != null && adminArea.length() > 0) {
                        msg += adminArea + ", ";
                    }
                    if (locality != null && locality.length() > 0) {
                        msg += locality + ", ";
                    }
                    if (country != null && country.length() > 0) {
                        msg += country + ", ";
                    }
                    if (postCode != null && postCode.length() > 0) {
                        msg += postCode + ", ";
                    }
                    if (msg.length() > 0)
                        msg = msg.substring(0, msg.length() - 2);
                }

            } catch (IOException e) {
                // A geocoder failure returns whatever was built so far, here the empty string.
                e.printStackTrace();
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Output the address here
            loadAddress = true;
            if (txtAddress != null) {
                if (result.length() > 0) {
                    txtAddress.setText(result);
                    txtAddress.setVisibility(View.VISIBLE);
                } else {
                    // An empty result hides the address only if none was ever shown, so an older
                    // address survives lookups that find nothing.
                    if (txtAddress.getText().length() == 0)
                        txtAddress.setVisibility(View.GONE);
                }
            }
        }
    }

    private SpannableString getFirstBoldSpannableString(String s1, String s2) {
        // Joins the two parts with a space only when the unit is non-empty and sets a bold
        // typeface over the first part alone.
        if (s2.length() > 0)
            s2 = " " + s2;

        SpannableString str = new SpannableString(s1 + s2);
        str.setSpan(new CustomTypefaceSpan("", Typefaces.get(MainActivity.this, getString(R.string.font_arial_bold))), 0, s1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return str;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online, so the geocoder may still fail and
        // return an empty address.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    private void rotateViews(int degree) {
        // The screen stays in portrait, so the icons turn against the device to stay upright.
        for (View v : new View[]{btnFlash, btnGrid, btnCompass, imgGallery})
            v.setRotation(-degree);
    }


    private void initAdMob() {
        // Keeps one interstitial loaded: it reloads after each close, retries 10 s after a failed
        // load and starts the first load at once.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 10000);
            }
        });

        loadAds();
    }

    /**
     * Minimum gap of 60 s between two interstitials.
     */
    private static final long AdInterval = 60000;

    private void showInterstitial() {
        // Ads removed in settings stop showing here; loading is left to loadAds' own checks.
        if (AppManager.getInstance().isAdsRemoved)
            return;

        // Shows only when an app screen is visible, an ad is loaded and over AdInterval has
        // passed; otherwise, while visible, it makes sure a load is under way.
        if (NVApplication.isAnyActivityVisible() && mInterstitialAd != null && mInterstitialAd.isLoaded() && System.currentTimeMillis() - lastAdShown > AdInterval) {
            lastAdShown = System.currentTimeMillis();
            AppManager.getInstance().isAdShowed = true;
            mInterstitialAd.show();
        } else if (NVApplication.isAnyActivityVisible()) {
            loadAds();
        }
    }

    private void loadAds() {
        if (mInterstitialAd == null) return;

        // Skips a request while one is loading or an ad is already waiting, so repeated calls do
        // not stack requests.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void capture() {
        // Without storage permission this only asks for it; onRequestPermissionsResult calls
        // capture again after a grant.
        if (!checkPermissionsForCapture())
            return;

        if (mCamera.mCameraInstance == null)
            mCamera.mCameraInstance = mCamera.getCameraInstance(mCamera.mCurrentCameraId);
        if (mCamera.mCameraInstance != null) {
            // In continuous-picture mode the shot is taken at once; after a tap-to-focus the mode
            // is auto, so a focus cycle runs first.
            if (mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                takePicture();
            } else {
                List<String> supportedFocusModes = mCamera.mCameraInstance.getParameters().getSupportedFocusModes();
                if (supportedFocusModes != null && supportedFocusModes
                        .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    try {
                        // The picture is taken whether focus succeeds or fails; if autoFocus
                        // throws, it is taken unfocused.
                        mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        takePicture();
                    }
                } else {
                    takePicture();
                }
            }
        }
    }

    private boolean checkPermissionsForCapture() {
        // request storage permission, so that the picture can be saved.
        // The result of the permission is handled by a callback,
        // onRequestPermissionsResult
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 is matched in onRequestPermissionsResult to retry the capture.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 100);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry marks the whole request as refused; an empty results array leaves it as
        // granted, and capture then checks the permission again itself.
        boolean ok = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {

                ok = false;
                break;
            }
        }

        if (requestCode == 100) {
            if (ok) {
                // Retries capture after a second, and only while a GPU view exists, since
                // takePicture saves through it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mGPUImageView != null)
                            capture();
                    }
                }, 1000);
            } else {
                // On refusal the info panel asks the user to grant access from system settings.
                layInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    public void btnTurnOn_Click(View v) {
        // Opens this app's details page in system settings, where denied permissions can be
        // granted by hand.
        layInfo.setVisibility(View.GONE);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }


    @Override
    public void onBackPressed() {
        // Back first closes the permission info panel if it is open and only otherwise leaves the
        // screen.
        if (layInfo.getVisibility() == View.VISIBLE)
            layInfo.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }


    /**
     * Owns the open camera and its ID; the outer class reads and even replaces mCameraInstance
     * directly, so every caller checks it for null.
     */
    private class CameraLoader {

        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
        }


        void switchCamera() {
            releaseCamera();
            // Cycles through the cameras in order: with two, the ID goes 0, 1, 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Refresh the current camera
         */
        void refreshCamera() {
            // stop preview and release camera
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Setting up the camera
         *
         * @param id front or back camera
         */
        private void setUpCamera(final int id) {
            // If the camera cannot be opened the method returns, leaving mCameraInstance null,
            // which the outer handlers test for.
            mCameraInstance = getCameraInstance(id);
            if (null == mCameraInstance) return;

            Camera.Parameters params = mCameraInstance.getParameters();
            params.get("iso-values");
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            // Continuous-picture focus is used when supported; capture relies on it to shoot
            // without a separate focus cycle.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            mCameraInstance.setParameters(params);

            // The display orientation and a horizontal flip for front cameras let the GPU view
            // show the preview upright and mirrored like a mirror; mGPUImageView must already
            // exist.
            int orientation = mCameraHelper.getCameraDisplayOrientation(MainActivity.this,
                    mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        /**
         * Safe method for getting a camera instance.
         *
         * @return {@link Camera} object
         */
        private Camera getCameraInstance(final int id) {
            // Failures when opening are logged and turned into null.
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c; // returns null if camera is unavailable
        }

        /**
         * Release camera
         */
        void releaseCamera() {
            // Resetting the zoom bar first makes onProgressChanged set zoom 0 on the camera that
            // is still open; the preview callback is then cleared before release.
            seekBarZoom.setProgress(0);
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        void changeToVideo() {
            // Both mode switches need an open camera; they pick a continuous focus mode when
            // supported and clear focus areas when the driver supports any.
            Camera.Parameters params = mCameraInstance.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }

            mCameraInstance.setParameters(params);
        }

        void changeToPhoto() {
            Camera.Parameters params = mCameraInstance.getParameters();
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(null);
            }

            mCameraInstance.setParameters(params);
        }
    }
}
