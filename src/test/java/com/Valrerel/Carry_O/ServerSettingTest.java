package com.Valrerel.Carry_O;

import com.Valrerel.Carry_O.controller.UserController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A client call goes through the carry_o.server setting to the server stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    @Test
    public void loginReachesTheStandInThroughTheSetting() {
        TestSupport.login("13800000009");
        assertTrue(UserController.getInstance().isLoggedIn());
        assertEquals("13800000009", UserController.getInstance().getUserInfo().getPhone());
    }
}
