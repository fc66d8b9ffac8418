/*
 * Shows every photo and video known to FileManager in a grid of square cells: three columns in
 * portrait, five in landscape, with a banner ad unless ads are removed. Tapping a cell opens
 * PhotoViewActivity at that index with a shared-element transition named photo. When the viewer
 * returns, onActivityReenter reads the index it ended on and scrolls there, and the exit callback
 * maps the transition to that cell. The scroll position survives recreation through saved instance
 * state, and a FileManager flag triggers a refresh on resume.
 */
package com.dortazo.stampcamera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.FileManager;
import com.dortazo.stampcamera.utils.GridSpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {

    private GalleryAdapter adapter;

    /**
     * The grid index to scroll to. A value of -1 means no position is known yet, and onResume
     * replaces it with a position near the end of the list.
     */
    private int lastFirstVisiblePosition = -1;
    /**
     * The index of the cell that the return transition should target. onActivityReenter sets it,
     * and the exit callback clears it once used.
     */
    private int newSharedPos = -1;
    private static String LASTPOS = "lastPos";
    private GridLayoutManager manager;

    private int spanCount = 3;
    private int screenWidth;

    /**
     * A single retriever is shared by all bindings to read video durations, and onDestroy releases
     * it.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery);
        initScreenWidth();

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A recreated activity starts from the first fully visible cell saved in
        // onSaveInstanceState.
        if(savedInstanceState!=null) {
            lastFirstVisiblePosition = savedInstanceState.getInt(LASTPOS, -1);
        }
        // The column count comes from the current rotation: 90 or 270 degrees gives five columns,
        // otherwise three. The same count drives both the spacing decoration and the cell size.
        spanCount = 3;
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display.getRotation()== Surface.ROTATION_90 || display.getRotation()==Surface.ROTATION_270)
            spanCount = 5;

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        manager = new GridLayoutManager(this, spanCount);
        recView.setLayoutManager(manager);
        adapter = new GalleryAdapter();
        recView.setAdapter(adapter);

        recView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        manager.scrollToPosition(lastFirstVisiblePosition);

        // When the viewer returns, the element named photo is mapped to the cell at newSharedPos,
        // so the animation lands on the cell the user ended on rather than the one first tapped.
        // Resetting to -1 makes a later ordinary exit use the default mapping.
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if(newSharedPos>-1){
                    sharedElements.put("photo", manager.findViewByPosition(newSharedPos));
                    newSharedPos = -1;
                }
            }
        });

        AdView adView = findViewById(R.id.adView);
        if(AppManager.getInstance().isAdsRemoved)
            adView.setVisibility(View.GONE);
        else{
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    @Override
    public void onBackPressed() {

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is consumed here, so a deletion made in another screen refreshes the grid only
        // once.
        if(FileManager.getInstance().fileDeleted) {
            FileManager.getInstance().fileDeleted = false;

            adapter.notifyDataSetChanged();
        }

        // On first display with nothing restored, the grid scrolls to three items before the end
        // so the newest files are in view.
        if(lastFirstVisiblePosition==-1) {
            lastFirstVisiblePosition = FileManager.getInstance().getFilesCount()-3;
            manager.scrollToPosition(lastFirstVisiblePosition);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The viewer's final index is read from the newPosition extra, falling back to the last
        // known position. It is both scrolled to and kept for the exit callback.
        newSharedPos = data.getIntExtra("newPosition", lastFirstVisiblePosition);
        manager.scrollToPosition(newSharedPos);

    }

    public void initScreenWidth(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records the first fully visible cell so a recreated activity can scroll back to it.
        lastFirstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();

        outState.putInt(LASTPOS, lastFirstVisiblePosition);
    }

    @Override
    protected void onDestroy() {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // HERE RECYCLERVIEW's ITEMS CREATION STARTS
    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularHolder = (RegularViewHolder) holder;

            final String uri = FileManager.getInstance().getUriForPosition(position);
            ImageLoader.getInstance().displayImage(uri, regularHolder.img);

            // Files whose URI ends in jpg or png count as images. Anything else is treated as a
            // video and shows the video icon and a duration label.
            if(uri.endsWith("jpg") || uri.endsWith("png")) {
                regularHolder.iconVideo.setVisibility(View.GONE);
                regularHolder.txtLength.setVisibility(View.GONE);
            }else {

                regularHolder.iconVideo.setVisibility(View.VISIBLE);

                regularHolder.txtLength.setVisibility(View.VISIBLE);
                // This placeholder stays in place if reading the duration throws at any step.
                regularHolder.txtLength.setText("00:00");
                try {

                    Uri videoUri = Uri.parse(uri);
                    // Reads metadata synchronously on the binding thread using one shared
                    // retriever. Any failure leaves the text at "00:00".
                    retriever.setDataSource(NVApplication.getContext(), videoUri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    // getting length and formatting
                    long timeInmillisec = Long.parseLong(time);
                    // Worked example: 3725000 ms gives 3725 s, so hours is 1, minutes is (3725 -
                    // 3600) / 60 = 2 and seconds is 3725 - 3720 = 5, shown as 01:02:05. Under an
                    // hour, 125000 ms shows 02:05.
                    long duration = timeInmillisec / 1000;
                    long hours = duration / 3600;
                    long minutes = (duration - hours * 3600) / 60;
                    long seconds = duration - (hours * 3600 + minutes * 60);

                    String m, s;
                    if (minutes < 10) {
                        m = String.format(Locale.US, "0%d", minutes);
                    } else
                        m = String.valueOf(minutes);

                    if (seconds < 10)
                        s = String.format(Locale.US, "0%d", seconds);
                    else
                        s = String.valueOf(seconds);

                    if (hours == 0) {
                        regularHolder.txtLength.setText(m + ":" + s);
                    } else {
                        regularHolder.txtLength.setText("0" + hours + ":" + m + ":" + s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The index is stored in the tag so the click handler opens the viewer at the position
            // this view was last bound to.
            regularHolder.img.setTag(position);
            regularHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                    intent.putExtra("pos", (int) v.getTag());

                    // Uses request code 100 with a scene transition. Below Jelly Bean the viewer
                    // starts plainly, with no transition and no result.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(GalleryActivity.this, v, "photo");
                        startActivityForResult(intent, 100, options.toBundle());
                    }
                    else{
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return FileManager.getInstance().getFilesCount();
        }

        // HERE RECYCLERVIEW SINGLE ITEM POINTING
        private class RegularViewHolder extends RecyclerView.ViewHolder {
            ImageView img, iconVideo;
            TextView txtLength;

            RegularViewHolder(View itemView) {
                super(itemView);

                img = itemView.findViewById(R.id.img);
                iconVideo = itemView.findViewById(R.id.iconVideo);
                txtLength = itemView.findViewById(R.id.txtLength);

                // Each cell is a square whose side is the screen width divided by the column
                // count. For example, a 1080 px wide portrait screen with three columns gives 360
                // px cells.
                img.getLayoutParams().width = screenWidth/spanCount;
                img.getLayoutParams().height = img.getLayoutParams().width;
            }
        }
    }
}
