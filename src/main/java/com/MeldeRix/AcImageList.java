/*
 * Lists the media files found in Config.UserImageDir as a thumbnail grid, and lets the user open,
 * view or delete them. onCreate shows a busy dialog and starts LoadDataThread, whose LoadMediaData
 * fills the static data list with items that have no bitmaps yet, then posts INIT_LIST to the
 * handler. On the UI thread the handler binds an ImageAdapter over that same list, dismisses the
 * dialog and starts ImageLoadTask, which fills in thumbnails and redraws after each item. Deleting
 * copies the adapter's selection flags into data, removes the files in ImageDeleteTask, clears
 * data and rescans with LoadMediaData.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.CyvaNor.R;
import com.MeldeRix.adapter.ImageAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcImageList extends Activity {
	/**
	 * Message codes for the handler: INIT_LIST once the list is built, CREATE_FAILE (8889) when
	 * the media directory cannot be created.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = INIT_LIST + 1;

	private ProgressDialog dlgBusy;
	private GridView list;
	private Button btnBack;
	private Button btnEdit;
	private boolean isEdit = false;
	private ImageAdapter adapter;
	/**
	 * Static so AcImageViewer can read it as AcImageList.data; a position sent to the viewer
	 * indexes this list, videos included. Each onCreate replaces it with a new empty list.
	 */
	public static List<MediaListItem> data = null;
	private int wigth = 0;
	private int height = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;

		// 初始化avtivity和界面
		data = new ArrayList<MediaListItem>();
		handler = new MyHandler();

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(new OnClick());
		btnEdit = (Button) findViewById(R.id.menu_btn1);
		btnEdit.setOnClickListener(new OnClick());

		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(this);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));

		}
		// The dialog cannot be cancelled, so it stays up until the handler dismisses it on
		// INIT_LIST or CREATE_FAILE.
		dlgBusy.show();

		// 加载数据
		new LoadDataThread().start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter exists only after the first INIT_LIST; on each later resume it is put into
		// edit mode and redrawn.
		if (adapter != null) {
			adapter.isEdit = true;
			adapter.notifyDataSetChanged();
		}
	}

	public void OpenMp4(String fileName) {

		Intent intent = new Intent(this, AcVideoPlayback.class);
		intent.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~" + fileName);
		startActivity(intent);
	}

	public void OpenImage(String fileName) {
		System.out.println("文件名：" + fileName);
		Intent it = new Intent(Intent.ACTION_VIEW);
		File f = new File(fileName);
		Uri uri = Uri.fromFile(f);
		it.setDataAndType(uri, "image/*");
		startActivity(it);
	}

	public void AddPicture(Bitmap bmp, String fileName, String des,
			boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		item.isVideo = isVideo;

		data.add(item);
	}

	/**
	 * Runs on LoadDataThread at start and on the UI thread after a delete. It only appends to
	 * data, so callers start from an empty list: a new one in onCreate, a cleared one in
	 * ImageDeleteTask.
	 */
	public void LoadMediaData() {
		boolean b = LocalFile.CreateDirectory(Config.UserImageDir);

		if (b) {
			// 查找符合条件的文件，mp4或者jpg产生一个列表数据
			List<String> files = LocalFile.GetMatchExtFiles(Config.UserImageDir);

			// 中间耗时,先产生列表，然后在异步更新
			String fileName;
			String name;
			String des;
			Bitmap bmp;
			boolean isVideo;
			for (int i = 0; i < files.size(); i++) {
				// 路径和文件名
				fileName = files.get(i);
				// Keeps the part after the last slash, so "/a/b/c.jpg" gives "c.jpg"; with no
				// slash, lastIndexOf returns -1 and the whole path is kept.
				name = fileName.substring(fileName.lastIndexOf("/") + 1);

				bmp = null;
				des = name;
				isVideo = false;
				// The test is case-sensitive and matches "mp4" anywhere in the path, folder names
				// included.
				if (fileName.contains("mp4"))
					isVideo = true;

				AddPicture(bmp, fileName, des, isVideo);
			}
			// 然后异步线程去更新bmp=
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		} else
			handler.sendEmptyMessage(CREATE_FAILE);
	}

	class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == INIT_LIST) {
				// The adapter gets the data list itself, so bitmaps set later by ImageLoadTask
				// appear on notifyDataSetChanged. A rescan after a delete builds a new adapter and
				// a new load task.
				adapter = new ImageAdapter(AcImageList.this, data, wigth,
						height);

				if (data.size() == 0)
					Toast.makeText(AcImageList.this, R.string.none_files,
							Toast.LENGTH_SHORT).show();

				list = (GridView) findViewById(R.id.menu_gridView);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				adapter.setEdit(isEdit);

				dlgBusy.dismiss();

				// Started only after the adapter exists, because onProgressUpdate calls it.
				new ImageLoadTask().execute();

			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(AcImageList.this, "无法创建访问SD卡内容",
						Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}

			super.handleMessage(msg);
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Images go to AcImageViewer by position in the mixed list, which the viewer maps to
			// its image-only list; videos go to AcVideoPlayback by path.
			if (!data.get(position).isVideo) {
				Intent it = new Intent(AcImageList.this, AcImageViewer.class);
				it.putExtra("position", position);
				startActivity(it);
			} else
				OpenMp4(data.get(position).getFileName());
		}
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.menu_btn1:
				boolean isselected = false;
				// Copies the adapter's selection flags into data by index, so both arrays must
				// have the same length and order. With no list loaded there is no adapter, and
				// nothing is selected.
				for (int i = 0; adapter != null && i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.isSelected[i]);
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i] == true) {
						isselected = true;
					}
				}
				if (isselected == true) {
					new ImageDeleteTask().execute();
				} else {
					Toast.makeText(AcImageList.this, R.string.tips_select,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	}

	/**
	 * Returns the first item whose path matches ignoring case, or null if none does.
	 */
	public MediaListItem GetItemByName(String fileName) {
		MediaListItem item;
		for (int i = 0; i < data.size(); i++) {
			item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName))
				return item;
		}
		return null;
	}

	/*
	 ** 删除当前图片
	 */
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		// Returns File.delete's result, false when the file is already gone; data itself is left
		// unchanged.
		File file = new File(data.get(position).fileName);
		return file.delete();
	}

	ShowProgress showProgress;

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Files are deleted while data is intact, so indices stay valid; the list is cleared
			// only afterwards, and the result is always true.
			for (int i = 0; i < data.size(); i++) {
				// 如果是选中的,从本地删除
				if (data.get(i).isSelected) {
					delete(i);
				}
			}
			// 从当前缓存列表内去掉
			data.clear();
			return true;
		}

		@Override
		protected void onPreExecute() {
			if (showProgress == null)
				showProgress = new ShowProgress(AcImageList.this);
			showProgress.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			Toast.makeText(AcImageList.this, getString(R.string.delete_success),
					Toast.LENGTH_SHORT).show();
			// Runs on the UI thread: rescans the directory into the cleared list and posts
			// INIT_LIST, which rebinds the grid.
			LoadMediaData();
			super.onPostExecute(result);
		}

	}

	// 加载显示图片
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Fallback picture for videos without a thumbnail, decoded at most once per task and
		 * shared by all such items.
		 */
		Bitmap tempBitmap;

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < data.size(); i++) {
				MediaListItem item = data.get(i);
				if (item.isVideo) {
					// 如果是视频，那么创建缩略图后显示
					File file = new File(item.fileName);
					if (file.exists()) {
						Bitmap getThumbBmp = ThumbnailUtils.createVideoThumbnail(
								item.fileName,
								Thumbnails.MICRO_KIND);
						if (getThumbBmp == null) {
							if (tempBitmap == null)
								tempBitmap = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.main_category_record);
							item.bmp = tempBitmap;
						} else {
							item.bmp = getThumbBmp;
						}
					}
				} else {
					item.bmp = Utility.GetThumbImage(item.fileName);
				}
				// Each item triggers one redraw on the UI thread through onProgressUpdate, so
				// thumbnails appear one by one.
				this.publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set in onCreate before LoadDataThread starts, since LoadMediaData posts to it.
	 */
	private Handler handler;
}
