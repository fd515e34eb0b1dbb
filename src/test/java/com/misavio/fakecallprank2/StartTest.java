/*
 * Checks the splash screen Splash: the permission request on first run, the 4000 ms delay before
 * home after Let's go, the shortcut for a returning user, and cancelling when it is closed early.
 * It also checks the privacy and terms pages and the denied-permission dialog. A returning user is
 * set up through the "splash" preferences and by granting every permission in PERMISSIONS.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The four permissions the splash asks for; granting all of them sets up the returning-user
	 * path.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void firstRunAsksPermissionsAndGoesHomeAfterLetsGo() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		// A first run requests all four permissions in one request.
		assertEquals(4, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
		// Takes the intent the splash started while opening, so the null check below sees only
		// what the press starts.
		Device.started(splash);

		splash.findViewById(R.id.letsgo).performClick();
		// Home is due exactly 4000 ms after the press: nothing at 3999 ms, SampleCirclesDefault at
		// 4000 ms.
		Device.idle(3999);
		assertNull(Device.started(splash));
		Device.idle(1);

		assertEquals(SampleCirclesDefault.class.getName(), Device.startedClass(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void returningUserWithPermissionsGoesOnWithoutPress() {
		// isFirst false, with the granted permissions, hides Let's go and makes home start after
		// the delay with no press.
		RuntimeEnvironment.getApplication().getSharedPreferences("splash", 0).edit()
				.putBoolean("isFirst", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);

		Splash splash = Robolectric.setupActivity(Splash.class);
		assertEquals(View.GONE, splash.findViewById(R.id.letsgo).getVisibility());
		Device.idle(4000);

		assertEquals(SampleCirclesDefault.class.getName(), Device.startedClass(splash));
	}

	@Test
	public void splashClosedWithinTheDelayLeavesNoDialogAndOpensNothing() {
		RuntimeEnvironment.getApplication().getSharedPreferences("splash", 0).edit()
				.putBoolean("isFirst", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Destroying the activity dismisses the loading dialog and cancels the pending start, so
		// idling past the delay starts nothing.
		splash.pause().stop().destroy();
		assertFalse(loading.isShowing());
		Device.idle(4000);
		assertNull(Device.started(splash.get()));
	}

	@Test
	public void privacyAndTermsOpenTheirPageInADialog() {
		Splash splash = Robolectric.setupActivity(Splash.class);

		splash.findViewById(R.id.privacy).performClick();
		assertEquals("http://www.appdeveloper.example/privacy-policy.html", shownPage());
		splash.findViewById(R.id.terms_and_conditions).performClick();
		assertEquals("http://www.appdeveloper.example/terms-and-conditions.html", shownPage());
	}

	private static String shownPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The page is shown in a WebView placed in the dialog's custom panel, which has the
		// appcompat id custom.
		ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
		// Robolectric records the last URL loaded, so the page is checked without rendering it.
		return shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void refusedPermissionShowsDeniedDialog() {
		Splash splash = Robolectric.setupActivity(Splash.class);

		// Calls the result handler directly with one denial, for CAMERA; that single denial is
		// enough to show the denied dialog.
		splash.onRequestPermissionsResult(1, PERMISSIONS, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sorry, Permissions Denied.", shadowOf(dialog).getTitle());
	}
}
