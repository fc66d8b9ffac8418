/*
 * Settings screen for the stamp options kept in AppManager: north reference, units, temperature
 * scale, date and time formats, and the coordinate format label. Each option button writes one
 * AppManager field, and reloadData then redraws the selected state of every paired button from
 * those fields. The changes are persisted by AppManager.save() when the activity pauses. A
 * BillingManager runs the remove-ads purchase; on success or restore, the ads flag is set and
 * saved immediately.
 */
package com.dortazo.stampcamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dortazo.stampcamera.utils.AppManager;
import com.dortazo.stampcamera.utils.CustomTypefaceSpan;
import com.dortazo.stampcamera.utils.Typefaces;

import java.util.List;

public class SettingsActivity extends AppCompatActivity
{

	private TextView btnSelectedCoordinates;
	private TextView btnTrue, btnMagnetic;
	private TextView btnCelsius, btnFahrenheit;
	private TextView btnMetric, btnImperial;
	private TextView btnDateFormat1, btnDateFormat2;
	private TextView btnTimeFormat24, btnTimeFormat12;

	private TextView btnRemoveAds;

	private BillingManager billingManager;
	/**
	 * Labels indexed by AppManager.cordType, so cordType must stay within 0 to 6.
	 */
	String[] arrTitles = {"Dec Degs", "Dec Degs Micro", "Dec Mins", "Deg Min Secs", "Dec Mins Secs", "UTM", "MGRS, USNG"};

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_settings);
		// Views must be looked up before listeners are attached and before reloadData reads their
		// state.
		findViews();
		initListeners();
		reloadData();

		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

		SpannableString ss = new SpannableString(btnDateFormat1.getText());
		// The custom font covers the last 10 characters of each date label. The label text must be
		// at least that long, otherwise the span start is negative and setSpan throws.
		ss.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_msyi))), ss.length() - 10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnDateFormat1.setText(ss);

		ss = new SpannableString(btnDateFormat2.getText());
		ss.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_msyi))), ss.length() - 10, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnDateFormat2.setText(ss);

		ss = new SpannableString(btnTimeFormat24.getText());
		// The time labels style their last 8 characters for the 24-hour label and their last 7 for
		// the 12-hour label.
		ss.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_msyi))), ss.length() - 8, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnTimeFormat24.setText(ss);

		ss = new SpannableString(btnTimeFormat12.getText());
		ss.setSpan(new CustomTypefaceSpan("", Typefaces.get(this, getString(R.string.font_msyi))), ss.length() - 7, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnTimeFormat12.setText(ss);

	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
		// SHOW_AD is broadcast after super.onBackPressed has started finishing the screen.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
	}

	@Override protected void onPause()
	{
		super.onPause();
		// The option handlers only change AppManager fields in memory; this save on pause is what
		// persists them.
		AppManager.getInstance().save();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume rather than once in onCreate, so the label reflects cordType after
		// returning from DisplayingCoordActivity.
		btnSelectedCoordinates.setText(arrTitles[AppManager.getInstance().cordType]);
	}

	private void findViews()
	{
		btnRemoveAds = findViewById(R.id.btnRemoveAds);

		btnSelectedCoordinates = findViewById(R.id.btnSelectedCoordinates);
		btnMagnetic = findViewById(R.id.btnMagnetic);
		btnTrue = findViewById(R.id.btnTrue);
		btnCelsius = findViewById(R.id.btnCelsius);
		btnFahrenheit = findViewById(R.id.btnFahrenheit);
		btnMetric = findViewById(R.id.btnMetric);
		btnImperial = findViewById(R.id.btnImperial);
		btnDateFormat1 = findViewById(R.id.btnDateFormat1);
		btnDateFormat2 = findViewById(R.id.btnDateFormat2);
		btnTimeFormat24 = findViewById(R.id.btnTimeFormat24);
		btnTimeFormat12 = findViewById(R.id.btnTimeFormat12);
	}

	private void initListeners()
	{
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

		btnMagnetic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each pair of handlers sets one field to opposite values and redraws, so the two
				// buttons behave as a radio pair.
				AppManager.getInstance().isTrueNorth = false;
				reloadData();
			}
		});

		btnTrue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().isTrueNorth = true;
				reloadData();
			}
		});

		btnMetric.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().isMetric = true;
				reloadData();
			}
		});

		btnImperial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().isMetric = false;
				reloadData();
			}
		});

		btnDateFormat1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().dateFormatType = 0;
				reloadData();
			}
		});

		btnDateFormat2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().dateFormatType = 1;
				reloadData();
			}
		});

		btnTimeFormat24.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().timeFormatType = 0;
				reloadData();
			}
		});

		btnTimeFormat12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().timeFormatType = 1;
				reloadData();
			}
		});

		// Purchase success and restore both lead to removeAds; the list of available items is
		// ignored.
		billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {

			@Override
			public void onPurchaseSucceed(Purchase purchase) {
				removeAds();
			}

			@Override
			public void onPurchaseRestored() {
				removeAds();
			}

			@Override
			public void onItemsAvailable(List<SkuDetails> skuDetailsList) {
			}
		});

		btnRemoveAds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the purchase flow for BillingManager.SKU; the outcome arrives in the
				// listener above.
				billingManager.purchaseItem(BillingManager.SKU);
			}
		});

		btnCelsius.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().isCelsius = true;
				reloadData();
			}
		});

		btnFahrenheit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getInstance().isCelsius = false;
				reloadData();
			}
		});
	}

	/**
	 * Saves immediately instead of waiting for onPause, so the flag is stored as soon as the
	 * purchase is confirmed.
	 */
	private void removeAds() {
		AppManager.getInstance().isAdsRemoved = true;
		AppManager.getInstance().save();
	}

	/**
	 * Only updates views from AppManager state; date or time types other than 0 or 1 leave both of
	 * their buttons unselected.
	 */
	private void reloadData() {
		btnTrue.setSelected(AppManager.getInstance().isTrueNorth);
		btnMagnetic.setSelected(!AppManager.getInstance().isTrueNorth);
		btnMetric.setSelected(AppManager.getInstance().isMetric);
		btnImperial.setSelected(!AppManager.getInstance().isMetric);
		btnCelsius.setSelected(AppManager.getInstance().isCelsius);
		btnFahrenheit.setSelected(!AppManager.getInstance().isCelsius);
		btnDateFormat1.setSelected(AppManager.getInstance().dateFormatType == 0);
		btnDateFormat2.setSelected(AppManager.getInstance().dateFormatType == 1);
		btnTimeFormat24.setSelected(AppManager.getInstance().timeFormatType == 0);
		btnTimeFormat12.setSelected(AppManager.getInstance().timeFormatType == 1);
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick handler needs; the
	 * choice made in DisplayingCoordActivity appears through onResume on return.
	 */
	public void btnSelectCoord_Click(View v)
	{
		startActivity(new Intent(SettingsActivity.this, DisplayingCoordActivity.class));
	}
}
