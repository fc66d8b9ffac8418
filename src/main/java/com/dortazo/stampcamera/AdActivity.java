/*
 * Shows a full-screen, four-page image carousel promoting another app, and rations how often it
 * appears with counters kept in shared preferences. showAd decides whether to launch the activity
 * and then advances the counter. onCreate builds the pager, the page-indicator dots and the
 * buttons. The back key is swallowed, so the screen closes only through the download button or the
 * close button, and the close button is made visible by a five-second timer.
 */
package com.dortazo.stampcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class AdActivity extends AppCompatActivity {

    /**
     * There is one indicator dot per carousel page, and onPageSelected selects exactly the dot at
     * the pager position, so these four dots must stay matched to the four images in
     * AdPagerAdapter.
     */
    private View dot1, dot2, dot3, dot4;
    private ViewPager pager;
    private ImageView btnClose;

    /**
     * Offline calls return before the counter moves, so they are not counted. Tracing the
     * condition: counts 0, 1 and 2 pass because they are below 3, and after that only even counts
     * pass. Of the first eight online calls (counts 0 to 7), the ad launches on counts 0, 1, 2, 4
     * and 6. The eighth call raises the counter to 8 and sets dontshowad, which stops every later
     * call at the first check.
     */
    public static void showAd(Activity activity){
        SharedPreferences prefs = activity.getSharedPreferences("AdPrefStreetView", MODE_PRIVATE);
        if(!prefs.getBoolean("dontshowad", false)){
            if(!isOnline(activity)) return;
            int attemptCount = prefs.getInt("attemptCount", 0);
            if(attemptCount%2 == 0 || attemptCount < 3){ // every time at first, then every second time
                activity.startActivity(new Intent(activity, AdActivity.class));
            }

            attemptCount++;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("attemptCount", attemptCount);
            if(attemptCount >= 8){ // not to show again
                edit.putBoolean("dontshowad", true);
            }
            edit.apply();
        }

    }

    /**
     * If the connectivity lookup throws, the method falls through to returning true, so showAd
     * then treats the device as online.
     */
    private static boolean isOnline(Activity activity) {
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad);

        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);
        pager = findViewById(R.id.viewPager);
        btnClose = findViewById(R.id.btnClose);
        pager.setAdapter(new AdPagerAdapter());
        pager.setClipToPadding(false);
        pager.setPadding(dpToPx(40), 0,
                dpToPx(40), 0);
        pager.setPageMargin(dpToPx(12));

        // The interval equals the duration, so onTick has no work and only onFinish matters: after
        // five seconds it makes the close button visible, and the catch covers the case where the
        // activity has already gone away.
        new CountDownTimer(5000, 5000){ // 5 sec

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try{
                    btnClose.setVisibility(View.VISIBLE);
                }catch (Exception ignore){
                    ignore.printStackTrace();
                }

            }
        }.start();

        dot1.setSelected(true);

        findViewById(R.id.btnDownload).setOnClickListener(view -> {
            // other product
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vecto.streetview")));
            finish();
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                dot1.setSelected(position==0);
                dot2.setSelected(position==1);
                dot3.setSelected(position==2);
                dot4.setSelected(position==3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline. For example, 40 dp on a 480 dpi screen gives
     * 40 * 3 = 120 px, and the cast truncates any fraction.
     */
    public int dpToPx(float dp){
        float density = getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Left empty and never calls super, so pressing the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Each page is a plain ImageView built on demand and removed in destroyItem. isViewFromObject
     * can use identity because instantiateItem returns the view itself as the page key.
     */
    private class AdPagerAdapter extends PagerAdapter{

        private int[] arrImgs = {R.drawable.ad_img1, R.drawable.ad_img2, R.drawable.ad_img3, R.drawable.ad_img4};

        @Override
        public int getCount() {
            return arrImgs.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(AdActivity.this);
            img.setImageResource(arrImgs[position]);

            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
