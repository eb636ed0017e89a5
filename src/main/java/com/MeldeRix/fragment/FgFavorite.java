/*
 * Lists the devices the user marked as favorites and passes a tapped one to
 * onClickItemToAddListener. Favorites are the keys of the private SharedPreferences file named by
 * fileName. Each time the view is requested, GetList copies AppMain's node list, matches keys to
 * device IDs off the UI thread, then on the UI thread refreshes every copied node's isFavorite
 * flag and swaps the result into the adapter. The inflated view, list and adapter are kept across
 * calls while their contents are reloaded.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.FavoriteAdapter;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.ui.component.ShowProgress;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FgFavorite extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Activity con;
	private View view;
	private ListView list;
	private List<PlayNode> nodeList;
	SharedPreferences pref;
	/**
	 * Public and static; its value names the SharedPreferences file opened in onCreate.
	 */
	public static String fileName = "favorite";
	public AppMain appMain;
	private SlidingMenu sm;
	private ShowProgress progressDialog;
	private FavoriteAdapter adapter;
	private OnClickItemToAddListener onClickItemToAddListener;

	private Button btnMenu;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		pref = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
		}

		// The reload runs on every call, not just the first, so favorites added or removed
		// elsewhere show when the fragment returns.
		new GetList().execute();

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container, false);

		list = (ListView) view.findViewById(R.id.lvLive);
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onClickItemToAddListener != null) {
			// nodeList is replaced by each GetList result, so position indexes the rows last
			// shown. Nothing happens when no listener is set.
			onClickItemToAddListener.playItemNode(nodeList.get(position));

		}
	}

	/**
	 * Each run creates and shows a new progress dialog in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	class GetList extends AsyncTask<Void, Void, List<PlayNode>> {
		// Copied on the UI thread, which is the one that changes the app-wide list.
		List<PlayNode> nodelist;

		@Override
		protected List<PlayNode> doInBackground(Void... params) {
			List<PlayNode> playList = new ArrayList<PlayNode>();
			Map<String, ?> map = pref.getAll();
			// The outer loop runs over the stored keys, so the result follows key order, not the
			// node list's order. For example, keys A,B with nodes B,A,B give A,B. A key with no
			// matching device adds nothing, and each key adds at most the first node with that id.
			Object[] keySet = map.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				for (int j = 0; j < nodelist.size(); j++) {
					String id = nodelist.get(j).getDeviceId();
					if (keySet[i].equals(id)) {
						playList.add(nodelist.get(j));
						Log.i("nodeName", "NodeList.get(j):\t"
								+ nodelist.get(j).getName());
						break;
					}
				}
			}

			return playList;
		}

		@Override
		protected void onPostExecute(List<PlayNode> result) {
			progressDialog.dismiss();
			// The shared nodes' flags are set here, on the UI thread, and cleared for removed favorites.
			for (PlayNode node : nodelist) {
				node.isFavorite = pref.contains(node.getDeviceId());
			}
			// nodeList is swapped together with the adapter data, so onItemClick indexes the same
			// rows the list shows.
			nodeList = result;
			adapter.setNodeList(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			nodelist = new ArrayList<PlayNode>(appMain.getNodeList());
			super.onPreExecute();
		}
	}
}
