/*
 * Checks that the first login() on a fresh game opens NewMainDialogActivity with action
 * Loginentry, shows LoginEntryNewFragment in its login frame, and has the first-login, EG login
 * and Facebook buttons.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.LoginEntryNewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	@Test
	public void firstLoginOpensLoginEntryWithItsButtons() {
		Activity game = TestSupport.startGame();
		EGSDK.getInstance().login();

		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		assertEquals("Loginentry", dialog.getIntent().getStringExtra("Action"));
		// The frame id is looked up by resource name in the dialog's own resources, the same way
		// TestSupport.view finds the buttons below.
		assertTrue(dialog.getSupportFragmentManager().findFragmentById(dialog.getResources()
				.getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName())) instanceof LoginEntryNewFragment);
		assertNotNull(TestSupport.<Button>view(dialog, "eg_new_login_entry_firstlogin").getText());
		assertNotNull(TestSupport.view(dialog, "eg_new_login_entry_eglogin"));
		assertNotNull(TestSupport.view(dialog, "eg_new_login_entry_facebook"));
	}
}
