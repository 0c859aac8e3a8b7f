package com.telvotra.mahtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignInTest extends AppTestBase {

    @Test
    public void newNumberRegistersAndReachesHomeWithNoDiamonds() throws Exception {
        register("09121234567", "Sara");
        assertTrue(prefs().getBoolean("checkLogin", false));
        Home home = next(Home.class);
        waitFor(() -> home.txtHomeGem.getText().length() > 0);
        assertEquals("0", home.txtHomeGem.getText().toString());
    }
}
