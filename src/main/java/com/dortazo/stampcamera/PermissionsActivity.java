/*
 * Gates the app on camera and location permissions. onCreate asks for all three at once.
 * MainActivity is launched once every one is granted, either from the permission result callback
 * or from onResume when the user comes back from the system settings page. If any is refused, the
 * layInfo panel is shown, and its button opens this app's settings screen. A separate helper asks
 * Play services whether the device location settings are adequate and, when they can be fixed,
 * shows the system dialog whose answer arrives in onActivityResult under request code 100.
 */
package com.dortazo.stampcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dortazo.stampcamera.utils.FileManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class PermissionsActivity extends AppCompatActivity
{
	/**
	 * Log tag used by every log message in this activity.
	 */
	protected static final String TAG = "StampLog";
	/**
	 * Made visible by onRequestPermissionsResult when any requested permission is refused.
	 */
	private View layInfo;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);

		layInfo = findViewById(R.id.layInfo);

		// The system answers asynchronously in onRequestPermissionsResult, which only acts on this
		// request code 100.
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick handler needs. It opens
	 * this app's page in system settings so refused permissions can be granted by hand, and
	 * onResume picks up the new grants on return.
	 */
	public void btnTurnOn_Click(View v)
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package URI built from getPackageName() tells the settings screen which app's details
		// to show.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);

	}

	@Override protected void onResume()
	{
		super.onResume();
		// Rechecked on every resume so grants made in system settings are noticed; a partial
		// grant, such as camera only, leaves the user on this screen.
		int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int accessCoarsePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		int accessFinePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (cameraPermission == PackageManager.PERMISSION_GRANTED && accessCoarsePermission == PackageManager.PERMISSION_GRANTED && accessFinePermission == PackageManager.PERMISSION_GRANTED)
			callMainActivity();
	}

	/**
	 * Builds a high accuracy location request with MainActivity's update intervals and asks Play
	 * services whether the current device settings can satisfy it; the verdict comes back
	 * asynchronously in the callback below.
	 */
	private void displayLocationSettingsRequest(Context context)
	{
		final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
		googleApiClient.connect();

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(MainActivity.UPDATE_INTERVAL_IN_MILLISECONDS);
		locationRequest.setFastestInterval(MainActivity.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		// Asks Play services to always show the resolution dialog when one is needed.
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>()
		{
			@Override public void onResult(@NonNull LocationSettingsResult result)
			{
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied. The client can initialize location
						// requests here.
						Log.i(TAG, "All location settings are satisfied.");
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " + "upgrade location settings ");

						try {
							// Show the dialog by calling startResolutionForResult(), and check the
							// result in onActivityResult().
							status.startResolutionForResult(PermissionsActivity.this, 100);
						} catch (IntentSender.SendIntentException e) {
							Log.i(TAG, "PendingIntent unable to execute request.");
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are inadequate, and cannot be fixed here. Dialog not created.
						Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " + "not created.");
						break;
				}
			}

		});
	}

	/**
	 * Receives the answer to the location settings dialog started with request code 100; both
	 * outcomes are only logged and no state changes.
	 */
	@Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode) {
			case 100:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Log.i(TAG, "User agreed to make required location settings changes.");
						break;
					case Activity.RESULT_CANCELED:
						Log.i(TAG, "User chose not to make required location settings changes.");
						break;
				}
				break;
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 100) {
			// Starts false for an empty results array, which the system delivers when the request
			// is interrupted, so an interrupted request counts as refused.
			boolean granted = grantResults.length > 0;
			// A single denial is enough: camera granted but fine location refused keeps granted
			// false and reveals the info panel.
			for (int permission : grantResults)
				if (permission != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}

			if (granted)
				callMainActivity();
			else
				layInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Photo paths are set up before MainActivity starts. finish() takes this screen off the back
	 * stack, so Back does not return to it. Once finishing, a second call (the permission result
	 * and onResume both arrive here) starts nothing more.
	 */
	private void callMainActivity()
	{
		if (isFinishing())
			return;
		FileManager.getInstance().initPhotosPaths();
		startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
		finish();
	}
}
