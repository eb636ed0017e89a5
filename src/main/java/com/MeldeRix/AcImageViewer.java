/*
 * Shows the images from AcImageList.data one at a time, scaled to screen width, with wrapping
 * previous and next buttons, a page counter and touch handling by Imagedeal. Unless a static
 * drawable was preset, onCreate starts a thread that filters out videos, maps the incoming
 * position into that image-only list and decodes its bitmap, then posts to the main thread to
 * publish list and position and send MESSAGE. The handler shows map, attaches a fresh Imagedeal
 * and updates the counter. lastPhoto, nextPhoto and deletePhtos change position and map, then send
 * MESSAGE the same way.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.utils.Imagedeal;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AcImageViewer extends Activity implements View.OnTouchListener,
		View.OnClickListener {

	private ImageView img;
	private Imagedeal deal;
	/**
	 * Static, so it outlives the activity; onDestroy clears it. When set, it is shown at once and
	 * no list is built, so prev and next do nothing.
	 */
	private static Drawable drawable;
	/**
	 * The only message code the handler checks.
	 */
	private static int MESSAGE = 0;
	private TextView pageNumber;

	private int position;
	private List<MediaListItem> data;
	private Button back;
	private Button last;
	private Button next;
	private Bitmap map;
	private float screenWidth;
	private Toast toast;
	/**
	 * Created with the activity on the main thread, so it runs there. It reads map, position and
	 * data: position 2 of 5 images shows "3/5".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE) {
				img.setImageBitmap(map);
				deal = Imagedeal.getdeal(img);
				pageNumber
						.setText((AcImageViewer.this.position + 1) + "/" + data.size());
				
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);

		// An index into AcImageList.data, videos included; it is remapped once the image list is
		// built.
		position = getIntent().getIntExtra("position", 0);
		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber = (TextView) findViewById(R.id.number_photos);
		back = (Button) findViewById(R.id.back_btn);
		last = (Button) findViewById(R.id.last_photo);
		next = (Button) findViewById(R.id.next_photo);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		toast = Toast.makeText(this, getResources().getString(R.string.wait_list),
				Toast.LENGTH_SHORT);

		if (drawable != null) {
			img.setImageDrawable(drawable);
			deal = Imagedeal.getdeal(img);
		} else {
			toast.show();
			new Thread() {
				@Override
				public void run() {

					// 过滤掉视频，只保留图片
					List<MediaListItem> tempData = AcImageList.data;
					// Built here and handed to the UI thread only when complete, so prev and next
					// do nothing until then.
					final List<MediaListItem> images = new ArrayList<MediaListItem>();
					// index counts the images kept so far, and at takes its value when the source
					// position is reached. Example: with [video, image, video, image] and position
					// 3, images holds two items and at is 1. ArrayList.add always returns true, so
					// index rises with each image.
					int index = 0, at = position;
					for (int i = 0; i < tempData.size(); i++) {
						if (!tempData.get(i).isVideo) {
							if (i == position)
								at = index;
							if (images.add(tempData.get(i)))
								index++;
						}
					}
					final int shown = at;

					map = Utility.getBitmap(images.get(shown).fileName);

					// Scales to screen width and keeps the aspect ratio with float division: a
					// width of 720 and a 1000x800 bitmap give 720x576.
					map =  Bitmap.createScaledBitmap(map, (int) screenWidth,
							(int) (screenWidth / map.getWidth() * map.getHeight()),
							false);
					Log.i("map", map.getWidth()+";"+map.getHeight());
					try {
						Thread.sleep(500);
						// Assigning data and position inside the posted runnable keeps them on the
						// main thread; MESSAGE is queued after that, so the handler sees both
						// already set.
						handler.post(new Runnable() {
							@Override
							public void run() {
								data = images;
								position = shown;
								handler.sendEmptyMessage(MESSAGE);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}.start();

		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Until an image is shown, each press re-shows the wait toast, cancelling the previous one
		// first. Returning true claims the whole gesture, so Imagedeal also receives the move and
		// up events.
		if (img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (toast != null)
				toast.cancel();
			toast.show();
		} else if (img.getDrawable() != null
				&& v.getId() == R.id.img)
			deal.set(v, event);
		return true;
	}

	public static Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Set before starting the viewer to show that drawable instead of building a list; onDestroy
	 * clears it.
	 */
	public static void setDrawable(Drawable drawable) {
		AcImageViewer.drawable = drawable;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the next launch builds a list again; the bitmap is recycled only after the
		// image view has let go of it.
		drawable = null;
		if (deal != null)
			deal.stop();
		img.setImageDrawable(null);

		if (map != null)
			map.recycle();

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_photo:
			Log.i("last_photo", "last_photo");
			lastPhoto();
			break;
		case R.id.next_photo:
			nextPhoto();
			Log.i("next_photo", "next_photo");
			break;
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void save(){
	}

	public void lastPhoto() {
		// No list yet (still loading, or the viewer shows the preset drawable).
		if (data == null)
			return;
		// Wraps from the first image to the last: position 0 of 5 becomes 4. Decoding and scaling
		// run on the main thread.
		if (position != 0) {
			position--;
		} else {
			position = data.size() - 1;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()),
				false);
		handler.sendEmptyMessage(MESSAGE);
	}

	public void nextPhoto() {
		if (data == null)
			return;
		// Wraps from the last image to the first: position 4 of 5 becomes 0.
		if (position != data.size() - 1) {
			position++;
		} else {
			position = 0;
		}
		map = Utility.getBitmap(data.get(position).fileName);
		map = Bitmap.createScaledBitmap(map, (int) screenWidth,
				(int) (screenWidth / map.getWidth() * map.getHeight()),
				false);
		handler.sendEmptyMessage(MESSAGE);
	}

	/**
	 * Asks for confirmation showing the file path, then deletes the file. Only this viewer's
	 * filtered list shrinks; AcImageList.data keeps the entry.
	 */
	public void deletePhtos() {
		if (data != null && data.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.delete))
					.setMessage(data.get(position).getFileName())
					.setPositiveButton(getResources().getString(R.string.positive),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (LocalFile.deleteFile(data.get(position)
											.getFileName())) {
										// With one image left the viewer closes; otherwise it
										// shows the item that slid into position 0, or the
										// previous one, so with three images deleting index 2
										// shows index 1.
										if (data.size() == 1) {
											Toast.makeText(
													AcImageViewer.this,
													R.string.none_files,
													Toast.LENGTH_SHORT)
													.show();

											data.remove(position);
											map = null;
											finish();
										} else {
											data.remove(position);
											if (position == 0) {
												map = Utility.getBitmap(data
														.get(position).fileName);
												map = Bitmap
														.createScaledBitmap(
																map,
																(int) screenWidth,
																(int) (screenWidth / map
																		.getWidth() * map
																		.getHeight()),
																false);
											} else {
												position--;
												map = Utility.getBitmap(data
														.get(position).fileName);
												map = Bitmap
														.createScaledBitmap(
																map,
																(int) screenWidth,
																(int) (screenWidth / map
																		.getWidth() * map
																		.getHeight()),
																false);
											}
										}
										handler.sendEmptyMessage(MESSAGE);
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							null).show();
		}
	}
}
