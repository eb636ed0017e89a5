package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.CyvaNor.R;
import com.MeldeRix.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.sim.SimHost;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Directories added in AcAddDir, at the root and under a parent (the extra currentParent that the
 * device list's add dialog sends, as 0), the screen started as that dialog starts it. Adding from
 * the dialog and a rename are the device jobs' (DeviceJobsTest.addFolderFromAddDialog, renameDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {
	AppMain appMain;

	@Before
	public void setUp() {
		// Each test gets a new PlayerClient and an empty node list, so the count of two checked at
		// the end holds only this test's directories.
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
		// Saving closes the screen, and the node list is read only after that. The assert fails
		// the test if the screen never closes.
		assertTrue(AppStart.idleUntil(screen::isFinishing));
	}

	PlayNode named(String name) {
		for (PlayNode node : appMain.getNodeList()) {
			if (name.equals(node.getName())) {
				return node;
			}
		}
		// A missing name fails as an assertion here instead of returning null into the caller.
		throw new AssertionError(name + " not in the tree");
	}

	@Test
	public void directoriesAddedUnderTheirParentShowInTheTree() throws Exception {
		saveDir(new Intent(), "Home");
		// The parent is the node just added. Its dwNodeId is the value the add dialog sends as
		// "currentParent".
		int homeId = named("Home").node.dwNodeId;
		saveDir(new Intent().putExtra("currentParent", homeId), "Garage");

		PlayNode home = named("Home");
		assertTrue(home.IsDirectory());
		assertEquals(1, home.getChildrenCount());
		// A child's route is its parent's name and its own joined by "###".
		assertEquals("Home###Garage", named("Garage").getRoute());
		// Two nodes: the child sits in the same flat list as its parent, as well as being counted
		// under it.
		assertEquals(2, appMain.getNodeList().size());
	}
}
