/*
 * Runs one device pre-connection on its own thread. It creates a camera from the connection string
 * with a new NewAllStreamParser and, when creation returns a nonzero id, connects it and logs the
 * result.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;
import com.stream.NewAllStreamParser;

/**
 * 
 * 预登陆线程类
 */
public class PreConnectDevThread extends Thread {
	
	public String connectParamters;
	
	public PreConnectDevThread(String  connectParamters) {
		this.connectParamters = connectParamters;
	}
	@Override
	public void run() {
		NewAllStreamParser newAllStreamParser =new NewAllStreamParser();
		int id=newAllStreamParser.Create_Camera(connectParamters);
		// A zero result skips the connect step; the connect result is only logged, never returned.
		if(id!=0){
			id=newAllStreamParser.Camera_Connect();
			LogOut.d("CreateCamera", connectParamters+"-->"+"Camera_Connect :"+id);
		}
		super.run();
	}

}
