/*
 * Shows a first-run screen with a button and links to terms and privacy pages. It asks for
 * contacts, camera, audio and storage permissions. After a four-second loading dialog it opens
 * SampleCirclesDefault, first showing an interstitial ad when one is loaded. The "isFirst" flag in
 * the "splash" preferences decides the path: on first run only the button leads on; after that the
 * screen moves on by itself once permissions are settled. startNextScreen is the only way forward,
 * and each call to it either checks isFirstRun or comes from the button.
 */
package com.misavio.fakecallprank2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {

	public static boolean isLaunched = false;
	/**
	 * Milliseconds the loading dialog stays before moving on.
	 */
	private final int splashDelay = 4000;
	private SampleApplication app;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * True until the button has been pressed once; read only in onCreate.
	 */
	boolean isFirstRun;
	int splashState;
	Button letsGoButton;
	TextView termsView;
	TextView privacyView;
	ProgressDialog progressDialog;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		app = (SampleApplication) getApplication();
		// Loading the interstitial at launch gives it the splash delay to arrive before
		// startNextScreen checks it.
		app.createInterstitialAd();
		app.loadInterstitialAd();
		prefs = getSharedPreferences("splash", MODE_PRIVATE);

		letsGoButton = (Button) findViewById(R.id.letsgo);
		termsView = (TextView) findViewById(R.id.terms_and_conditions);
		privacyView = (TextView) findViewById(R.id.privacy);

		isFirstRun = prefs.getBoolean("isFirst", true);

		prefsEditor = prefs.edit();

		letsGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				prefsEditor = prefs.edit();
				prefsEditor.putBoolean("isFirst", false);
				prefsEditor.commit();
				startNextScreen();
			}
		});

		privacyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String data = String
							.format("http://www.appdeveloper.example/privacy-policy.html");
					showWebPage(data, "Privacy Policy");
				} catch (Exception e) {
				}
			}
		});

		termsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String data = String
							.format("http://www.appdeveloper.example/terms-and-conditions.html");
					showWebPage(data, "Terms and Conditions");

				} catch (Exception e) {
				}
			}
		});

		// Below API 23 a returning user skips the permission step and goes straight on. Every
		// other case, including a first run on older devices, goes through requestPermissions,
		// with the button and links hidden only for returning users.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isFirstRun) {
			if (!isFirstRun) {
				letsGoButton.setVisibility(View.GONE);
				termsView.setVisibility(View.GONE);
				privacyView.setVisibility(View.GONE);
				startNextScreen();
			}
		} else {
			if (!isFirstRun) {
				letsGoButton.setVisibility(View.GONE);
				termsView.setVisibility(View.GONE);
				privacyView.setVisibility(View.GONE);
			}
			requestPermissions();
		}
	}

	@Override
	protected void onDestroy() {
		// Closed or turned within the delay: the dialog goes, and the next screen is left to the
		// splash that follows.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Shows the page in a WebView inside a dialog; loading the URL and returning true keeps
	 * followed links inside the same view.
	 */
	public void showWebPage(String url, String name) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(name);
		WebView wv = new WebView(this);
		wv.loadUrl(url);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		alert.setView(wv);
		alert.setNeutralButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/*
	 * Runtime permissions
	 */

	List<String> deniedPermissions;

	private final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

	/**
	 * Collects the four permissions not yet granted and asks for them in one request. When none
	 * are missing, a returning user moves on directly while a first-run user still needs the
	 * button.
	 */
	private void requestPermissions() {

		deniedPermissions = new ArrayList<>();

		List<String> listPermissionsNeeded = new ArrayList<>();

		if (!checkAndAddPermission(listPermissionsNeeded,
				Manifest.permission.READ_CONTACTS)) {
			deniedPermissions.add("READ_CONTACTS");
		}
		if (!checkAndAddPermission(listPermissionsNeeded,
				Manifest.permission.CAMERA)) {
			deniedPermissions.add("CAMERA");
		}
		if (!checkAndAddPermission(listPermissionsNeeded,
				Manifest.permission.RECORD_AUDIO)) {
			deniedPermissions.add("RECORD_AUDIO");
		}
		if (!checkAndAddPermission(listPermissionsNeeded,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			deniedPermissions.add("WRITE_EXTERNAL_STORAGE");
		}

		if (listPermissionsNeeded.size() > 0) {

			// Both branches make the same request; the answer arrives in
			// onRequestPermissionsResult.
			if (deniedPermissions.size() > 0) {
				String message = "You need to grant access to "
						+ deniedPermissions.get(0);
				for (int i = 1; i < deniedPermissions.size(); i++)
					message = message + ", " + deniedPermissions.get(i);

				ActivityCompat
						.requestPermissions(
								this,
								listPermissionsNeeded
										.toArray(new String[listPermissionsNeeded
												.size()]),
								REQUEST_ID_MULTIPLE_PERMISSIONS);

			} else {

				ActivityCompat
						.requestPermissions(
								this,
								listPermissionsNeeded
										.toArray(new String[listPermissionsNeeded
												.size()]),
								REQUEST_ID_MULTIPLE_PERMISSIONS);

				return;
			}

			return;
		} else {
			if (!isFirstRun) {
				startNextScreen();
			}
		}
	}

	/**
	 * Adds a missing permission to the list. It returns false when no rationale is due, which
	 * covers a first request and a lasting refusal. A granted permission, or a missing one with a
	 * rationale due, returns true.
	 */
	private boolean checkAndAddPermission(List<String> permissionsList,
			String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		switch (requestCode) {
		case REQUEST_ID_MULTIPLE_PERMISSIONS: {

			int grantedCount = 0;
			// Passes only if every requested permission came back granted.
			if (grantResults.length == permissions.length) {
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						grantedCount++;
					}
				}
			}
			// If the array lengths differ, grantedCount stays 0; an interrupted request delivers
			// empty arrays, so 0 equals 0 and this branch runs.
			if (grantedCount == permissions.length) {

				if (!isFirstRun) {
					startNextScreen();
				}
			} else {
				showPermissionDeniedDialog();
			}
		}
		break;
		}
	}

	/**
	 * The dialog cannot be cancelled. OK lets a returning user continue without the permissions,
	 * while a first-run user stays on the button.
	 */
	public void showPermissionDeniedDialog() {

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Sorry, Permissions Denied.");

		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Sorry, This app may not work properly with out permissions."
								+ " Please re-open the app & accept those permissions.")
				.setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (!isFirstRun) {
							startNextScreen();
						}
					}
				});
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	public void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading....");
		progressDialog.show();
	}

	/**
	 * Assumes showProgress ran first; otherwise progressDialog is null.
	 */
	public void hideProgress() {
		progressDialog.dismiss();
	}

	/**
	 * After splashDelay it closes the dialog and this screen and opens the next activity. When a
	 * network is up and an interstitial is loaded, it opens it only after the ad is closed.
	 */
	public void startNextScreen() {

		showProgress();

		handler.postDelayed(new Runnable() {
			public void run() {
				hideProgress();
				finish();
				try {
					if (isNetworkConnected()) {
						if (app.isInterstitialLoaded()) {
							app.showInterstitialAd();

							// The listener is set after show; openNextActivity runs when the ad is
							// dismissed.
							app.interstitialAd.setAdListener(new AdListener() {
								public void onAdClosed() {
									openNextActivity();

								}
							});
						} else {
							openNextActivity();
						}
					} else {
						openNextActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, splashDelay);
	}

	/**
	 * True if any network the ConnectivityManager reports is in the CONNECTED state; false when
	 * there is no service or no network list.
	 */
	public boolean isNetworkConnected() {
		boolean isNetworkConnected = false;
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(
				CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] array = cm.getAllNetworkInfo();
			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					if (array[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetworkConnected = true;
						break;
					}
				}
			}
		}
		return isNetworkConnected;
	}

	public void openNextActivity() {

		// The "splash" int is not written in this class. 0, the default, opens
		// SampleCirclesDefault, a positive value opens it too, and a negative value opens
		// nothing.
		splashState = prefs.getInt("splash", 0);
		if (splashState == 0) {

			Intent i = new Intent(getBaseContext(), SampleCirclesDefault.class);

			startActivity(i);
			finish();
		} else {
			if (splashState > 0) {
				Intent i = new Intent(getBaseContext(), SampleCirclesDefault.class);
				startActivity(i);
				finish();
			}

		}
	}
}
