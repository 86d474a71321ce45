/*
 * Exercises JMessageService on the Robolectric database in one pass. Two added messages come back
 * from getAllMessage in the order they were added, with title, content, read flag and publish time
 * intact. After the first is marked read and the second deleted, only the first remains, and it is
 * now read.
 */
package com.aldevo.appcontrol.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldevo.appcontrol.bean.JMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JMessageServiceTest {

	@Test
	public void messagesAddListMarkReadAndDelete() {
		JMessageService service = new JMessageService(RuntimeEnvironment.getApplication());
		service.addMessage("Door", "The door is open", false, 1700000000);
		// Content with quote characters checks that text reaches the database and comes back
		// unchanged.
		service.addMessage("Shock", "It's 'shaken'", true, 1700000100);

		List<JMessage> list = service.getAllMessage();
		assertEquals(2, list.size());
		JMessage door = list.get(0);
		JMessage shock = list.get(1);
		assertEquals("Door", door.getTitle());
		assertEquals("The door is open", door.getContent());
		assertFalse(door.isRead());
		assertEquals(1700000000, door.getPublishTime());
		assertEquals("It's 'shaken'", shock.getContent());
		assertTrue(shock.isRead());

		service.updateReadStatus(door.getId(), true);
		service.delMessage(shock.getId());
		list = service.getAllMessage();
		assertEquals(1, list.size());
		assertEquals(door.getId(), list.get(0).getId());
		assertTrue(list.get(0).isRead());
	}
}
