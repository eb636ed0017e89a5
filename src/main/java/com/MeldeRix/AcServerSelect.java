/*
 * Fetches the list of servers and shows it with the current one marked. getServerList asks the
 * ClientCore singleton for the list and handles the reply in a Handler created on the calling
 * thread. Here that is the main thread, from onCreate, so the adapter is updated there. The
 * default server, built from StreamData.defaultServerAddress, always comes first, followed by the
 * fetched entries. Selection marks come from the login info saved in shared preferences.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.CyvaNor.R;
import com.MeldeRix.adapter.ServerSelectAdapter;
import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.StreamData;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class AcServerSelect extends Activity implements android.view.View.OnClickListener {

    ClientCore clientCore;
    ListView serverListView;
    ServerSelectAdapter serverAdapter;
    List<ServerListInfo> serverListInfosArray = new ArrayList<ServerListInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_server_select);
        clientCore = ClientCore.getInstance();

        serverListView = (ListView) findViewById(R.id.server_list);
        serverAdapter = new ServerSelectAdapter(this, serverListInfosArray);
        serverListView.setAdapter(serverAdapter);

        findViewById(R.id.back_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        getServerList();
    }

    public class AreaServer {
        String ust_continent;
    }

    public void getServerList() {
        clientCore.getServerList(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ResponseGetServerList responseGetServerList = (ResponseGetServerList) msg.obj;
                if (responseGetServerList != null && responseGetServerList.h != null) {
                    // 200 in the header is the success code; a success reply with no srvs array
                    // takes the failure branch.
                    if (responseGetServerList.h.e == 200 && responseGetServerList.b.srvs != null) {
                        ServerListInfo[] serverListInfos = responseGetServerList.b.srvs;
                        // Cleared first so a repeated reply replaces the list instead of appending
                        // to it.
                        serverListInfosArray.clear();
                        // The default address is split at the colon into host and port, as in
                        // "host:port"; the port part must be numeric or parseInt throws.
                        String[] temp = StreamData.defaultServerAddress.split(":");
                        String address = temp[0];
                        int port = Integer.parseInt(temp[1]);
                        ServerListInfo defaultServerInfo = new ServerListInfo(getString(R.string.defaultServer), address, port);
                        ResponseServer responseServer = SharedPrefsUtil.getLoginInfo(AcServerSelect.this, "loginInfo");
                        // With no saved login, the default server is treated as the current one;
                        // else it is when its host is the saved one.
                        if (responseServer == null || (responseServer != null
                                && address.equals(responseServer.b.ust_ip))) {
                            defaultServerInfo.isSelect = true;
                        }
                        serverListInfosArray.add(defaultServerInfo);
                        // Any fetched server whose ust_ip matches the saved one is marked too. The
                        // default and a listed server can therefore both be marked when they share
                        // a host.
                        for (int i = 0; i < serverListInfos.length; i++) {
                            if (responseServer != null && responseServer.b.ust_ip.equals(serverListInfos[i].ust_ip))
                                serverListInfos[i].isSelect = true;
                            serverListInfosArray.add(serverListInfos[i]);
                        }
                        serverAdapter.notifyDataSetChanged();
                    } else {
                        // The logged code is the header's, so it reads 200 when only srvs was
                        // missing.
                        Log.e("WebSdkApi_Error", "获取服务器列表失败! code=" + responseGetServerList.h.e);
                        Show.toast(
                                AcServerSelect.this,
                                R.string.get_server_list_failed);
                    }
                } else {
                    // Reached when there is no parsed response or no header; msg.what is logged
                    // instead.
                    Log.e("WebSdkApi_Error", "获取服务器列表失败! error=" + msg.what);
                    Show.toast(
                            AcServerSelect.this,
                            R.string.get_server_list_failed);
                }
                super.handleMessage(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
