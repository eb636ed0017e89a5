package com.MeldeRix.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.CyvaNor.R;
import com.MeldeRix.utils.StreamData;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server picker where exactly one ServerListInfo carries isSelect; choosing a row switches the
 * client connection to that server.
 */
public class ServerSelectAdapter extends BaseAdapter {

	Activity context;
	private LayoutInflater inflater;
	/**
	 * Held by reference; the isSelect flags are written straight into the caller's list objects.
	 */
	private List<ServerListInfo> nodeList;

	ViewHolder vh = null;
	/** Runs the restarts one at a time, in the order the rows were chosen. */
	static final ExecutorService RESTART = Executors.newSingleThreadExecutor();

	public ServerSelectAdapter(Activity context, List<ServerListInfo> nodeList) {
		this.context = context;
		this.nodeList = nodeList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 自定义listView填充值操作
	 * 
	 * @param position
	 *            当前数据集 item索引
	 * @param convertView
	 *            当前ListView item布局
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_server_select,
					null);
			vh.tv_server = (TextView) convertView
					.findViewById(R.id.tv_server);
			vh.tv_select = (TextView) convertView
					.findViewById(R.id.tv_select);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 获取当前 item 数据
		ServerListInfo node = this.nodeList.get(position);
		// The alias is preferred; the country is the fallback when the alias is null or empty. The
		// + "" turns a null country into the text "null" rather than throwing.
		if(TextUtils.isEmpty(node.ust_alias)){
			vh.tv_server.setText(node.ust_country + "");
		}else{
			vh.tv_server.setText(node.ust_alias + "");
		}
		
		vh.tv_select.setSelected(node.isSelect);
		vh.tv_select.setOnClickListener(new SelectItem(position));

		return convertView;
	}

	class ViewHolder {
		public TextView tv_select;
		public TextView tv_server;
	}

	/**
	 * Clicking the selected row again returns early, so no reconnect is started; otherwise every
	 * other row is cleared in the same pass.
	 */
	class SelectItem implements View.OnClickListener {
		int position = 0;

		public SelectItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 只保留被点击的项为选中状态，已选中则不处理
			for (int i = 0; i < nodeList.size(); i++) {
				if (position == i) {
					if (nodeList.get(i).isSelect) {
						return;
					} else {
						nodeList.get(i).isSelect = true;
					}
				} else {
					nodeList.get(i).isSelect = false;
				}
			}
			ServerListInfo info = nodeList.get(position);
			ClientCore clientCore = ClientCore.getInstance();
			clientCore.setCurrentBestServer(context,info.ust_ip, info.ust_port);
			
			StreamData.ServerAddress = info.ust_ip + ":"+ info.ust_port;
			// Stop and start run off the UI thread, one restart after another, so after fast
			// repeated clicks the last one chosen is the server left connected.
			RESTART.execute(new ReStartClient(info.ust_ip,info.ust_port));
			
			ServerSelectAdapter.this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stops the current client first, then starts it on the given address; both calls run on the
	 * restart thread.
	 */
	class ReStartClient implements Runnable {

		String server = "";
		int port = 0;
		public ReStartClient(String server,int port){
			this.server = server;
			this.port = port;
		}
		@Override
		public void run() {
			ClientCore clientCore = ClientCore.getInstance();
			clientCore.CLTStopClient();
			clientCore.CLTStartClient(server,port);
		}
	}
}
