package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.sim.SimHost;
import com.Player.web.response.DevItemInfo;
import com.Player.web.websocket.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device tree as the screens edit and show it: directories added and renamed in AcAddDir, and
 * the cloud's list turned into nodes with their routes as AcLogin and FgListManager do it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {
	AppMain appMain;

	@Before
	public void setUp() {
		SimHost.reset();
		appMain = (AppMain) RuntimeEnvironment.getApplication();
		appMain.setPlayerclient(new PlayerClient());
		appMain.setNodeList(new ArrayList<PlayNode>());
	}

	/** Saves name in AcAddDir started with extras, and waits for the screen to close. */
	void saveDir(Intent extras, String name) throws Exception {
		AcAddDir screen = Robolectric.buildActivity(AcAddDir.class,
				extras.setClass(appMain, AcAddDir.class)).setup().get();
		((EditText) screen.findViewById(R.id.et_user_alias)).setText(name);
		screen.findViewById(R.id.btn_save).performClick();
		assertTrue(AppStart.idleUntil(screen::isFinishing));
	}

	PlayNode named(String name) {
		for (PlayNode node : appMain.getNodeList()) {
			if (name.equals(node.getName())) {
				return node;
			}
		}
		throw new AssertionError(name + " not in the tree");
	}

	@Test
	public void directoriesAddedAndRenamedShowInTheTree() throws Exception {
		saveDir(new Intent(), "Home");
		int homeId = named("Home").node.dwNodeId;
		saveDir(new Intent().putExtra("currentParent", homeId), "Garage");
		saveDir(new Intent().putExtra("isModify", true).putExtra("currentId", homeId), "House");

		PlayNode house = named("House");
		assertTrue(house.IsDirectory());
		assertEquals(1, house.getChildrenCount());
		assertEquals("House###Garage", named("Garage").getRoute());
		assertEquals(2, appMain.getNodeList().size());
	}

	@Test
	public void cloudItemsBecomeNodesWithRoutes() {
		List<PlayNode> nodes = new ArrayList<PlayNode>();
		DevItemInfo dir = FileUtils.toDevItemInfo("Shop", 0, 0, 0, 0, 5, "", "", 0, "", "", 0, 0, 0);
		DevItemInfo dvr = FileUtils.toDevItemInfo("Recorder", 5, 1, 1, 0, 6, "SIMDVR01", "", 0, "admin", "", 4, 0, 0);
		DevItemInfo cam = FileUtils.toDevItemInfo("Till", 6, 2, 1, 0, 7, "SIMCAM001", "", 0, "admin", "pw", 1, 2, 1);
		for (DevItemInfo item : new DevItemInfo[] { dir, dvr, cam }) {
			nodes.add(PlayNode.ChangeData(item));
		}
		CommonData.GetChildrenRoute(nodes);

		PlayNode camera = nodes.get(2);
		assertTrue(nodes.get(0).IsDirectory() && nodes.get(1).IsDvr() && camera.isCamera());
		assertEquals("SIMCAM001", camera.getDeviceId());
		assertEquals("SIMCAM001", camera.umid);
		assertEquals(6, camera.node.dwParentNodeId);
		assertEquals("pw", camera.node.sDevPwd);
		assertEquals(2, camera.node.iChNo);
		assertEquals("Shop###Recorder###Till", camera.getRoute());
		assertEquals(1, nodes.get(0).getChildrenCount());
		assertEquals(camera, CommonData.getNodeByID(nodes, "SIMCAM001"));
	}
}
