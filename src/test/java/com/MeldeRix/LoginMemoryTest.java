package com.MeldeRix;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.utils.StreamData;

/**
 * The login screen remembers server, user and password in the config file that the splash
 * screen reads back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMemoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configFileReadsBack() throws Exception {
		StreamData.ConfigXmlname = new File(tmp.getRoot(), StreamData.ConfigXmlname_1).getPath();
		StreamData.WebAddress = "127.0.0.1";
		StreamData.UserName = "alice";
		StreamData.Password = "pw 123";
		StreamData.isRemenber = true;
		AcLogin.writeToXML();

		ConfigXml xml = new ConfigXml();
		xml.parseXml(xml.getXml(StreamData.ConfigXmlname));
		assertEquals("127.0.0.1", xml.server);
		assertEquals("alice", xml.username);
		assertEquals("pw 123", xml.password);
		assertEquals(true, xml.rememberPassword);
	}
}
