/*
 * Lets the user choose one of seven coordinate display formats from a list. Each row shows the
 * format name and the same sample location written in that format. The chosen row index is stored
 * in AppManager's cordType and saved at once. The screen sends the SHOW_AD local broadcast when it
 * is created and again when the back key is pressed.
 */
package com.dortazo.stampcamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortazo.stampcamera.utils.AppManager;

public class DisplayingCoordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_displaying_coord);

        RecyclerView recView = findViewById(R.id.recView);
        recView.setHasFixedSize(true);
        recView.setLayoutManager(new LinearLayoutManager(this));

        recView.setAdapter(new CoordAdapter());

        // ask for an ad to be shown
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Sent after super.onBackPressed, so the broadcast goes out while this activity is already
        // finishing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    public void btnBack_Click(View v){
        finish();
    }

    private class CoordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * This array is indexed in parallel with arrCoord, and the row index is the value stored
         * as cordType. Both arrays must therefore stay the same length and order, and reordering
         * them changes what previously saved values mean.
         */
        String[] arrTitles = new String[]{
                "Dec Degs",
                "Dec Degs Micro",
                "Dec Mins",
                "Deg Min Secs",
                "Dec Mins Secs",
                "UTM",
                "MGRS, USNG"
        };

        String[] arrCoord = new String[]{
                "38.959390°  -95.265483°",
                "38.959390N  95.265483W",
                "3857.5634N  09515.92890W",
                "38°57'33.804\"N  95°15'55.739\"W",
                "385733.804N  0951555.739W",
                "15S 303704E  4314710N",
                "15S UD 03704 14710"
        };

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_cord, parent, false);
            return new RegularViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder regularHolder = (RegularViewHolder) holder;

            regularHolder.txtTitle.setText(arrTitles[position]);
            regularHolder.txtCoord.setText(arrCoord[position]);
            // The dot is selected only on the row whose index equals the stored cordType.
            regularHolder.imgDot.setSelected(AppManager.getInstance().cordType == position);

            // The position is kept in the view's tag because the click listener reads it at click
            // time, after rows may have been rebound to other positions.
            regularHolder.itemView.setTag(position);
            regularHolder.itemView.setOnClickListener(v -> {
                AppManager.getInstance().cordType = (int) v.getTag();
                AppManager.getInstance().save();

                // Rebinding every row moves the selected dot from the old row to the new one.
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return arrTitles.length;
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder{

            ImageView imgDot;
            TextView txtTitle, txtCoord;

            public RegularViewHolder(View itemView) {
                super(itemView);

                imgDot = itemView.findViewById(R.id.imgDot);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtCoord = itemView.findViewById(R.id.txtCoord);
            }
        }
    }
}
