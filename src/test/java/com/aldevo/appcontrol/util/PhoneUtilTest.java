/*
 * Checks that PhoneUtil keeps accounts by address with their passwords, that an empty password
 * reads back as empty, and that deleting one account leaves the other and its password.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

	@Test
	public void accountWithEmptyPasswordIsReadAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		PhoneUtil.addAccount(context, "car1", "");
		PhoneUtil.addAccount(context, "car2", "pw");
		assertEquals("", PhoneUtil.getPassword(context, "car1"));
		PhoneUtil.delAccount(context, "car1");
		assertEquals(1, PhoneUtil.getAddress(context).length);
		assertEquals("pw", PhoneUtil.getPassword(context, "car2"));
	}
}
