/*
 * Logs in with a fresh phone number through the test support helper, then checks that the login
 * state and phone number are stored in the user preferences. It then runs the services that login
 * started and checks that a group id was stored and that the content provider reports exactly one
 * member for the group.
 */
package com.obdaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdaza.global.GlobalApplication;
import com.obdaza.utils.ContentProviderUtils;
import com.obdaza.utils.SPMUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
	static {
		// Touching AppTestSupport.SERVER forces AppTestSupport's static initialisation before the
		// test runs.
		AppTestSupport.SERVER.getPort();
	}

	@Test
	public void logInThenBackgroundSyncStoresUserGroupAndMembers() throws Exception {
		String phone = AppTestSupport.newPhone();
		AppTestSupport.logIn(phone, "secret1");
		assertTrue(SPMUtils.getUserLoginState(GlobalApplication.getUserSPM()));
		assertEquals(Long.parseLong(phone), SPMUtils.getUserPhoneNumber(GlobalApplication.getUserSPM()));
		// The group id and member list are checked only after this call, because the background
		// sync is what stores them.
		AppTestSupport.runStartedServices();
		long groupId = SPMUtils.getGroupId(GlobalApplication.getGroupSPM());
		assertNotEquals(-1L, groupId);
		// A newly used phone number's group is expected to hold one member only.
		assertEquals(1, ContentProviderUtils.getMembersInGroup(RuntimeEnvironment.getApplication()).size());
	}
}
