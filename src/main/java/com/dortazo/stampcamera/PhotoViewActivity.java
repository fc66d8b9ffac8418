/*
 * Shows the photos and videos listed by FileManager in a full-screen pager, opened at the position
 * passed in the pos extra. The adapter builds each page from FileManager's list: images go in a
 * zoomable PhotoView, and videos show a thumbnail with a play button that hands the file to an
 * external player. Tapping a page toggles the top and bottom bars, and share and delete act on the
 * current page. When more than one item exists, deleting first slides the pager to a neighbour and
 * removes the file only once scrolling goes idle. Back returns the current position to the caller
 * as newPosition.
 */
package com.dortazo.stampcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.stampcamera.utils.FileManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity
{
	private View bottomBar, layBar;
	private TextView txtTitle;
	private ViewPager pager;
	private SamplePagerAdapter adapter;

	/**
	 * Set by the delete dialog and consumed once when the pager goes idle; deletePos holds the
	 * index to remove at that moment.
	 */
	private boolean needReload = false;
	private int deletePos = 0;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_photo_view);

		txtTitle = findViewById(R.id.txtTitle);
		layBar = findViewById(R.id.layBar);
		bottomBar = findViewById(R.id.bottomBar);

		findViewById(R.id.btnBack).setOnClickListener(view -> PhotoViewActivity.this.onBackPressed());

		txtTitle.setOnLongClickListener(view -> {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(PhotoViewActivity.this);
			// cc turns the hex text into the dialog's title and message at run time.
			builder1.setTitle(cc("436f7079726967687473"));
			builder1.setMessage(cc("546869732070726f64756374206372656174656420616e6420636f707972696768746564206279202250737963686f7322"));
			builder1.setPositiveButton("OK", null);
			builder1.show();
			return true;
		});

		pager = findViewById(R.id.viewPager);
		pager.addOnPageChangeListener(new OnPageChangeListener()
		{
			@Override public void onPageSelected(int pos)
			{
				updateTitleText(pos);
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override public void onPageScrollStateChanged(int state)
			{
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						// The list changes only here, after the slide has settled. Example with 5
						// items, deleting index 2: the pager slid to 3, index 2 is removed, the
						// old index 3 becomes 2, and setCurrentItem(2) keeps that same item on
						// screen without animation.
						if (needReload) {
							needReload = false;
							deleteFile(deletePos);
							adapter.notifyDataSetChanged();
							// After deleting the last item, for example index 4 of 5, deletePos is
							// past the new end, and ViewPager clamps it to 3, the item the pager
							// slid to.
							pager.setCurrentItem(deletePos, false);
							updateTitleText(pager.getCurrentItem());
						}
						break;
					default:
						break;
				}
			}
		});

		pager.setAdapter(adapter = new SamplePagerAdapter());

		int pos = 0;
		// Without a pos extra the pager starts at the first item.
		if (getIntent() != null && getIntent().getExtras() != null)
			pos = getIntent().getIntExtra("pos", 0);
		updateTitleText(pos);
		pager.setCurrentItem(pos);

		findViewById(R.id.btnShare).setOnClickListener(view -> share());

		findViewById(R.id.btnDelete).setOnClickListener(view -> delete());

		// Sends the SHOW_AD local broadcast on opening; onBackPressed sends it again on leaving.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
	}

	private void updateTitleText(int pos)
	{
		// The title is 1-based over the current count, so pos 0 of 7 items reads 1/7; Locale.US
		// keeps the digits ASCII.
		txtTitle.setText(String.format(Locale.US, "%d/%d", pos + 1, FileManager.getInstance().getFilesCount()));
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Bars come back on every resume, which also undoes the hideBars that share does before
		// opening the chooser.
		showBars();
	}

	private void share()
	{
		hideBars();
		String filePath = null;
		try {
			filePath = FileManager.getInstance().getPath(pager.getCurrentItem());
			// The authority must match the FileProvider declared for this app, or getUriForFile
			// throws, the bars return and the toast below is shown.
			Uri contentUri = FileProvider.getUriForFile(this, "com.dortazo.stampcamera.provider", new File(filePath));
			// Only names ending in jpg or png are shared as images; every other name is sent as
			// video.
			if (filePath.endsWith("jpg") || filePath.endsWith("png")) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(share, "Share Image"));
			} else {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("video/*");
				share.putExtra(Intent.EXTRA_STREAM, contentUri);
				startActivity(Intent.createChooser(share, "Share Video"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showBars();
			Toast.makeText(this, "Sorry something went wrong", Toast.LENGTH_LONG).show();
		}
	}

	private void delete()
	{
		String filePath = FileManager.getInstance().getPath(pager.getCurrentItem());
		String mode = "video";
		if (filePath.endsWith("jpg") || filePath.endsWith("png"))
			mode = "photo";

		new AlertDialog.Builder(this).setTitle("Delete " + mode).setMessage("Are you sure you want to delete this " + mode + "?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				int curPos = pager.getCurrentItem();
				// With one item left there is no neighbour to slide to, so the file is removed at
				// once and the screen closes. This path skips onBackPressed, so no newPosition
				// result is set.
				if (FileManager.getInstance().getFilesCount() == 1) {
					deleteFile(curPos);
					finish();
				} else {
					needReload = true;
					deletePos = curPos;
					// Slides backward from the last item and forward otherwise, so with two or
					// more items the slide has a target; the removal itself waits for the idle
					// state.
					if (curPos == FileManager.getInstance().getFilesCount() - 1)
						pager.setCurrentItem(curPos - 1);
					else
						pager.setCurrentItem(curPos + 1);
				}
			}
		}).setNegativeButton(android.R.string.no, null).show();
	}

	private void deleteFile(int pos)
	{
		String filePath = FileManager.getInstance().getPath(pos);
		// The path is read before FileManager drops the entry at pos, since afterwards pos names
		// the following item.
		new File(filePath).delete();
		FileManager.getInstance().deleteFile(pos);
	}

	@Override public void onBackPressed()
	{
		Intent data = new Intent();
		// The caller gets the page last shown, which can differ from the pos it passed in after
		// swipes or deletions.
		data.putExtra("newPosition", pager.getCurrentItem());
		setResult(RESULT_OK, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

		super.onBackPressed();
	}

	/**
	 * Pages are built straight from FileManager's list, so its current count and order decide what
	 * the pager shows.
	 */
	class SamplePagerAdapter extends PagerAdapter
	{
		@Override public int getCount()
		{
			return FileManager.getInstance().getFilesCount();
		}

		@Override public View instantiateItem(ViewGroup container, int position)
		{
			// The image loader gets the URI form, while the play button keeps the plain path for
			// FileProvider; both come from the same position.
			String url = FileManager.getInstance().getUriForPosition(position);
			// Uses the same extension rule as share and delete: jpg or png gives a zoomable
			// PhotoView, and anything else gives a video page.
			if (url.endsWith("jpg") || url.endsWith("png")) {
				PhotoView photoView = new PhotoView(container.getContext());
				ImageLoader.getInstance().displayImage(url, photoView);

				photoView.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v)
					{
						toggleViewVisible();
					}
				});

				container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

				return photoView;
			} else {
				FrameLayout frameLayout = new FrameLayout(container.getContext());
				final ImageView photoView = new ImageView(container.getContext());
				ImageView playBtn = new ImageView(container.getContext());
				playBtn.setImageResource(R.drawable.ic_play);

				frameLayout.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(url, photoView);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				playBtn.setLayoutParams(layoutParams);

				frameLayout.addView(playBtn);

				// The tag carries this page's file path into the click handler, which reads it
				// back from the clicked view.
				playBtn.setTag(FileManager.getInstance().getPath(position));
				playBtn.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v)
					{
						try {
							File newFile = new File((String) v.getTag());
							Uri contentUri = FileProvider.getUriForFile(PhotoViewActivity.this, "com.dortazo.stampcamera.provider", newFile);

							Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
							intent.setDataAndType(contentUri, "video/*");
							// Grants the chosen player read access to the content URI, which it
							// needs to open the file.
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				frameLayout.setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v)
					{
						toggleViewVisible();
					}
				});

				container.addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				return frameLayout;
			}
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override public int getItemPosition(Object object)
		{
			// POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, so after a
			// deletion no page keeps a removed file or a shifted index.
			return POSITION_NONE;
		}

	}

	private void toggleViewVisible()
	{
		// layBar's visibility stands for both bars, because showBars and hideBars change them
		// together.
		if (layBar.getVisibility() == View.VISIBLE)
			hideBars();
		else
			showBars();
	}

	private void showBars()
	{
		layBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		pager.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Reads the input two hex digits at a time and turns each pair into one char; for example, 41
	 * becomes char 65. The loop bound drops a trailing single digit of odd-length input, and a
	 * non-hex pair makes parseInt throw NumberFormatException.
	 */
	public String cc(String code)
	{
		StringBuilder oneLetter = new StringBuilder();
		StringBuilder fullName = new StringBuilder();
		int start = 0;
		while (start < code.length() - 1) {
			int val = Integer.parseInt(code.substring(start, start += 2), 16);
			oneLetter.append((char) val);
			fullName.append(val);
		}
		return oneLetter.toString();
	}

	private void hideBars()
	{
		layBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		// Black behind the media while the bars are hidden, white while they show.
		pager.setBackgroundColor(Color.BLACK);
	}

}
