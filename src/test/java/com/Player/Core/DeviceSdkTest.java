package com.Player.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Player.Source.TFileListNode;
import com.Player.sim.SimHost;
import com.Player.web.websocket.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device SDK as the app's own code drives it: the local tree FileUtils reads after edits, with
 * the pushes the edits send.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
	static final int UPDATE = Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE;
	static final int DELETE = Constants.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		SimHost.reset();
	}

	PlayerClient localLogin(File tree) {
		PlayerClient pc = new PlayerClient();
		pc.SetSaveMode(1);
		pc.SetSaveDirName(tree.getPath());
		assertTrue(pc.LoginEx() > 0);
		return pc;
	}

	/** The whole tree as FileUtils reads it, as "name:online" in walk order. */
	static String tree() {
		List<TFileListNode> nodes = new ArrayList<TFileListNode>();
		FileUtils.GetDevList(0, nodes);
		List<String> names = new ArrayList<String>();
		for (TFileListNode n : nodes) {
			names.add(n.sNodeName + ":" + n.ucDevState);
		}
		return names.toString();
	}

	@Test
	public void localTreeEditsShowThroughFileUtilsPushAndLastBetweenRuns() {
		File file = new File(tmp.getRoot(), "NodelistXml.xml");
		PlayerClient pc = localLogin(file);
		TFileListNode dir = new TFileListNode();
		dir.sNodeName = "Home";
		dir.dwNodeId = pc.DevListAddNode(dir);
		TFileListNode cam = new TFileListNode();
		cam.dwParentNodeId = dir.dwNodeId;
		cam.iNodeType = 2;
		cam.sNodeName = "Door";
		cam.sDevId = "SIMCAM001";
		cam.dwNodeId = pc.DevListAddNode(cam);
		cam.sNodeName = "Porch";
		assertEquals(0, pc.DevListModifyNode(cam));
		assertEquals("[Home:0, Porch:1]", tree());
		assertEquals(UPDATE, pc.GetPushMsg());
		assertEquals(UPDATE, pc.GetPushMsg());
		assertEquals(UPDATE, pc.GetPushMsg());
		assertEquals(-1, pc.GetPushMsg());

		// the next run reads the tree back from its file
		SimHost.reset();
		pc = localLogin(file);
		assertEquals("[Home:0, Porch:1]", tree());
		assertEquals(0, pc.DevListDeleteNode(dir.dwNodeId));
		assertEquals(DELETE, pc.GetPushMsg());
		assertFalse(FileUtils.GetDevList(0, new ArrayList<TFileListNode>()));
		assertEquals(-1, pc.DevListDeleteNode(dir.dwNodeId));
	}
}
