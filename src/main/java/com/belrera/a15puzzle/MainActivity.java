package com.belrera.a15puzzle;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	// the name of this application for the debug log
	private static final String TAG = "com.belrera.a15puzz";

	// activity result request codes
	private static final int ACTIVITY_REQUEST_CODE_PICK_IMAGE = 0x4D;
	/**
	 * Request codes of the share-result PendingIntents. Link and image use different values.
	 */
	private static final int ACTIVITY_REQUEST_CODE_SHARE_LINK = 0x4E;
	private static final int ACTIVITY_REQUEST_CODE_SHARE_IMAGE = 0x4F;

	// permission request codes
	private static final int PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE = 2;
	/**
	 * Must differ from the storage code, because onRequestPermissionsResult dispatches on it.
	 */
	private static final int PERMISSION_REQUEST_CODE_NOTIFICATIONS = 3;

	// Options manager instance
	private Options m_options = null;

	// main view
	private MainView m_mainView = null;
	
	// application package name
	private String m_packageName = "";

	// firebase manager
	protected static FirestoreManager m_firestoreManager;

	// main class instance
	private static MainActivity m_instance = null;

	// FPS
	private static int m_fps;

	// has game logics been initialized (used for world cup loading on application start from notification)
	private boolean m_gameLogicsInitialized = false;

	// need to show world cup dialog after logics initialization has finished
	private boolean m_needShowWorldCupDialog = false;

	// logs message for debugging purpose
	public static void logMessage(String message) {
		// Always logged to logcat. Crashlytics also gets the line unless getInstance() throws
		// IllegalStateException because it is not initialised.
		Log.d(TAG, message);
		try {
			FirebaseCrashlytics.getInstance().log(TAG + ": " + message);
		}
		catch (IllegalStateException ex) {
			// crashlytics is disabled
		}
	}

	// logs error message for debugging purpose
	public static void logError(String message) {
		Log.e(TAG, message);
		try {
			FirebaseCrashlytics.getInstance().log("E/" + TAG + ": " +message);
		}
		catch (IllegalStateException ex) {
			// crashlytics is disabled
		}
	}

	// logs exception for debugging purpose
	public static void logException(Exception ex) {
		// getMessage() may be null. The stack trace is still logged below.
		if (ex.getMessage() != null) {
			logError(ex.getMessage());
		}
		Log.e(TAG, "exception:", ex);
		try {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		catch (IllegalStateException logex) {
			// crashlytics is disabled
		}
	}

	// get Options object
	public static Options getOptions() {
		// Throws NullPointerException if called before onCreate has set m_instance.
		return m_instance.m_options;
	}

	// get asset manager
	public static AssetManager getAssetManager() {
		return m_instance.getAssets();
	}

	// get main view
	public static MainView getMainView() {
		return m_instance.m_mainView;
	}

	// activity is first created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first: the static getters and helpers below dereference m_instance, and the managers
		// created next may call them during onCreate.
		m_instance = this;
		// initializing FirebaseStorage singleton, do not remove
		FirebaseStorageManager.getInstance();

		logMessage("MainActivity.onCreate()");

		try {
			// On NameNotFoundException m_packageName stays empty, so the store links built from it
			// carry an empty id.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			m_packageName = pi.packageName;
			logMessage("MainActivity.onCreate versionName = " + versionName);
			logMessage("MainActivity.onCreate packageName = " + m_packageName);
		} catch (PackageManager.NameNotFoundException e) {
			logException(e);
		}

		logMessage("MainActivity.onCreate language = " + getString(R.string.language));

		// Initialised with a context here. Later code uses the no-argument getInstance(), as the
		// analytics reports do, and relies on this call having run first.
		SettingsManager.getInstance(this);

		// create Firestore object
		createFirestoreManager();

		// create Options object
		m_options = new Options(false);

		// load C++ library
		System.loadLibrary("a15puzzle");

		// create main view
		View layout = getLayoutInflater().inflate(R.layout.main_window, (ViewGroup)getWindow().getDecorView().getRootView(), false);
		// Inflated with the decor root for layout params only. Nothing is attached until
		// setContentView, and MainView is added to its container by hand.
		ConstraintLayout mainViewContainer = layout.findViewById(R.id.mainView);
		m_mainView = (MainView)getLayoutInflater().inflate(R.layout.main_view, mainViewContainer, false);
		mainViewContainer.addView(m_mainView);
		setContentView(layout);

		// initially, FPS view if invisible
		findViewById(R.id.fps_text).setVisibility(View.INVISIBLE);

		AdManager.getInstance().init();
		GooglePlayGamesManager.getInstance().init();
	}

	// activity is visible
	@Override
	protected void onResume() {
		super.onResume();
		logMessage("MainActivity.onResume()");
		// Reading the flag also removes the extra from the intent, so a later resume with the same
		// intent does not open the world cup dialog again.
		m_needShowWorldCupDialog = checkStartFromNotification();
		if (m_needShowWorldCupDialog) {
			analyticsCustomEvent(getInstance(), "open_from_notification", "where", "onResume");
			// If game logics are not ready yet, the flag stays set and onGameLogicsInitialized
			// shows the dialog once they are.
			if (m_gameLogicsInitialized) {
				if (m_mainView != null)
					m_mainView.showTodayWorldCupDialog();
				m_needShowWorldCupDialog = false;
			}
		}
		// Re-applied on every resume because the system bars may be shown again while the app is
		// away.
		setFullScreen();
		AlarmNotificationManager.setupAlarm(this);
		GooglePlayGamesManager.getInstance().signIn(false);
		analyticsReportOnResume();
		AdManager.getInstance().showAppOpenAd();
	}

	// activity is not visible
	@Override
	protected void onPause() {
		logMessage("MainActivity.onPause()");
		// Pauses only a game in progress. Menus are left as they are.
		if (m_mainView != null && GLESProxy.isGameActive()) {
			// pause the active game while the activity is not visible
			GLESProxy.setPaused(true);
		}
		super.onPause();
	}

	// handle activity destroyed
	@Override
	protected void onDestroy() {
		logMessage("MainActivity.onDestroy()");
		// Native GL cleanup runs before the activity is torn down.
		GLESProxy.onDestroy();
		super.onDestroy();
	}

	// handle receiving new intent
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		logMessage("MainActivity.onNewIntent");
		if (intent != null) {
			// Replaces the stored intent so the following onResume reads the notification extras
			// of the new launch rather than the old ones.
			this.setIntent(intent);
		}
	}

	// handle application focus change
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the navigation bar again when focus returns, for example after a dialog or the
		// picker.
		if (hasFocus)
			setFullScreen();
	}

	// set display orientation depending on its current metrics dimensions
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The renderer recomputes orientation from the new display metrics.
		MyGLRenderer.getInstance().setDisplayOrientation();
	}

	// handles permission requests result
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions,
							  final int[] grantResults) {
		logMessage("MainActivity.onRequestPermissionsResult requestCode = " + requestCode);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE) {
			logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE");
			// An interrupted request delivers an empty array, so only a single-entry result is
			// acted on. On denial nothing happens until the user triggers the action again.
			if (grantResults.length == 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE, grantResults[0] = PackageManager.PERMISSION_GRANTED");
					openImage();
				}
				else {
					logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE, grantResults[0] = PackageManager.PERMISSION_DENIED");
				}
			}
		}

		if (requestCode == PERMISSION_REQUEST_CODE_NOTIFICATIONS) {
			logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS");
			if (grantResults.length == 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS, grantResults[0] = PackageManager.PERMISSION_GRANTED");
					// Creates the channel only after the user grants the permission.
					createNotificationChannel();
				}
				else {
					logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS, grantResults[0] = PackageManager.PERMISSION_DENIED");
				}
			}
		}
	}

	// handle back navigation: move the task to background instead of finishing
	@Override
	public void onBackPressed() {
		logMessage("MainActivity.onBackPressed()");
		// Moves the task to the background instead of finishing, so the activity and its GL state
		// stay alive.
		if (m_instance != null) {
			m_instance.moveTaskToBack(true);
		}
	}

	// handle hardware back button pressing
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logMessage("MainActivity.onKeyDown() keyCode == KeyEvent.KEYCODE_BACK");
			if (m_instance != null) {
				m_instance.moveTaskToBack(true);
			}
			// Consuming BACK here means onBackPressed is not reached for hardware back keys.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// creates notifications channel for world cup notifications
	public void createNotificationChannel() {
		logMessage("MainActivity.createNotificationChannel()");
		// POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions create the
		// channel directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				// this permission is not granted, request it
				logMessage("MainActivity.createNotificationChannel() ContextCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
						PERMISSION_REQUEST_CODE_NOTIFICATIONS);
			}
			else {
				// we already have all permissions needed
				AlarmNotificationManager.createNotificationChannel();
			}
		}
		else {
			// we already have all permissions needed
			AlarmNotificationManager.createNotificationChannel();
		}
	}

	// start activity for selecting image file on the device
	public void startImagePickerIntent() {
		logMessage("MainActivity.startImagePickerIntent()");
		// From API 33 image access needs READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE. The
		// result arrives under PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE for either one.
		String permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			// we do not have READ_EXTERNAL_STORAGE/READ_MEDIA_IMAGES permission, request it
			logMessage("MainActivity.startImagePickerIntent() ContextCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");

			ActivityCompat.requestPermissions(this, new String[]{permission},
					PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE);
		}
		else {
			// we already have all permissions needed
			openImage();
		}
	}

	// run activity for selecting image file on the device
	private void openImage() {
		logMessage("MainActivity.openImage()");

		// image picker activity
		AdManager.getInstance().setSkipAppOpenAd();
		Intent imagePicker = new Intent(
				Intent.ACTION_GET_CONTENT, null);
		imagePicker.setType("image/*");

		startActivityForResult(imagePicker, ACTIVITY_REQUEST_CODE_PICK_IMAGE);
	}

	// handles onActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// if user has selected a file in an image picker
		if (requestCode == ACTIVITY_REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri imageUri = data.getData();
			logMessage("MainActivity.onActivityResult imageUri = " + imageUri);
			showLoadingPanel();
			// Loads off the UI thread. The outcome comes back through
			// callUserBackgroundDownloaded.
			new GalleryImageLoadingOperation(imageUri).execute("");
		}

	}

	// called when image file loaded from the device and uploaded to application cache folder
	public void callUserBackgroundDownloaded(String pictureFilePath) {
		// showing toast requires UI thread
		runOnUiThread(() -> {
			hideLoadingPanel();
			// An empty path signals a failed load. A null path would throw here.
			if (pictureFilePath.isEmpty())
				showImageLoadingErrorToast();
			else if (m_mainView != null)
				m_mainView.updatePictureModePicture();
		});
	}

	// refresh FPS unterlay view
	public static void setFPS(int fps) {
		// Kept in a static field so the analytics reports include the latest value. The UI-thread
		// lambda reads it when it runs, so queued updates all show the newest figure.
		m_fps = fps;
		m_instance.runOnUiThread(() -> {
			// refresh FPS text view
			TextView text = m_instance.findViewById(R.id.fps_text);
			text.setText(String.valueOf(m_fps));
		});
	}

	// report level starting event to Firebase
	public static void analyticsReportLevelStart(SettingsManager.GameMode gameMode, int matrixSize) {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportLevelStart");
		Bundle params = new Bundle();
		params.putString("tileSkin", m_instance.m_options.getCurrentTileSkinDescription().m_name);
		params.putString("tableSkin", m_instance.m_options.getCurrentTableSkinDescription().m_name);
		params.putString("tileShape", m_instance.m_options.getCurrentTileModelDescription().m_name);
		if (gameMode != SettingsManager.GameMode.WorldCup)
			params.putString("gameModeMatrixSize", (gameMode.ordinal() + "_" + matrixSize));
		params.putString("fps", String.valueOf(m_fps));
		params.putString("sound_enabled", SettingsManager.getInstance().m_soundEnabled ? "true" : "false");
		params.putString("language", m_instance.getResources().getString(R.string.language));
		params.putString("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent((gameMode == SettingsManager.GameMode.WorldCup ? "world_cup_level_start" : "level_start"), params);
	}

	// report level ending event to Firebase
	public static void analyticsReportLevelEnd(SettingsManager.GameMode gameMode, int matrixSize, float timeSpent, int movesCount) {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportLevelEnd");
		Bundle params = new Bundle();
		params.putString("tileSkin", m_instance.m_options.getCurrentTileSkinDescription().m_name);
		params.putString("tableSkin", m_instance.m_options.getCurrentTableSkinDescription().m_name);
		params.putString("tileShape", m_instance.m_options.getCurrentTileModelDescription().m_name);
		if (gameMode != SettingsManager.GameMode.WorldCup) {
			params.putString("gameModeMatrixSize", (gameMode.ordinal() + "_" + matrixSize));
			// Truncated toward zero to one decimal, not rounded: 12.37 becomes 123 and then 12.3.
			params.putString("solvingTime", String.valueOf(((int) (timeSpent * 10.0f)) / 10.0f));
			params.putString("solvingMoves", String.valueOf(movesCount));
		}
		params.putString("fps", String.valueOf(m_fps));
		params.putString("sound_enabled", SettingsManager.getInstance().m_soundEnabled ? "true" : "false");
		params.putString("language", m_instance.getResources().getString(R.string.language));
		params.putString("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent((gameMode == SettingsManager.GameMode.WorldCup ? "world_cup_level_end" : "level_end"), params);
	}

	// report on resume event to Firebase
	public static void analyticsReportOnResume() {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportOnResume");
		Bundle params = new Bundle();
		params.putString("tileSkin", m_instance.m_options.getCurrentTileSkinDescription().m_name);
		params.putString("tableSkin", m_instance.m_options.getCurrentTableSkinDescription().m_name);
		params.putString("tileShape", m_instance.m_options.getCurrentTileModelDescription().m_name);
		params.putString("sound_enabled", SettingsManager.getInstance().m_soundEnabled ? "true" : "false");
		params.putString("language", m_instance.getResources().getString(R.string.language));
		params.putString("hour_of_day", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent("on_resume", params);
	}

	/**
	 * No instance check, since the caller supplies the context. An empty paramName logs the event
	 * without parameters, and a null one throws.
	 */
	public static void analyticsCustomEvent(Context context, String eventName, String paramName, String paramValue) {
		logMessage("MainActivity.analyticsCustomEvent: '" + eventName + "' paramName = '" + paramName + "' param = '" + paramValue + "'");
		Bundle params = new Bundle();
		if (!paramName.isEmpty())
			params.putString(paramName, paramValue);
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.logEvent(eventName, params);
	}

	public static void analyticsReportOnPlayGamesLogin() {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportOnPlayGamesLogin");
		Bundle params = new Bundle();
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
	}

	public static void analyticsReportOnPlayGamesPostScore(long score, String leaderboardId) {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportOnPlayGamesPostScore" +
				" score = " + score +
				" leaderboardId = " + leaderboardId);
		Bundle params = new Bundle();
		params.putLong(FirebaseAnalytics.Param.SCORE, score);
		params.putString(FirebaseAnalytics.Param.LEADERBOARD_ID, leaderboardId);
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent("post_score", params);
	}

	public static void analyticsReportOnPlayGamesShowLeaderboard(String leaderboardId) {
		// getInstance() is null when application is unloading
		if (getInstance() == null)
			return;

		logMessage("MainActivity.analyticsReportOnPlayGamesShowLeaderboard" +
				" leaderboardId = " + leaderboardId);
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.LEADERBOARD_ID, leaderboardId);
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(m_instance);
		firebaseAnalytics.logEvent("show_leaderboard", params);
	}

	// sets full screen mode by hiding the navigation bar
	private void setFullScreen() {
		logMessage("MainActivity.setFullScreen");
		// Hide the navigation bar, show it transiently on swipe.
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
	}

	// shares google play store application page URL
	public static void shareGooglePlayStoreLink(File fileToShare) {
		logMessage("MainActivity.shareGooglePlayStoreLink(File)");

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri uri = null;
		// Without a file only text is shared. Otherwise the file goes out as a content URI from
		// FileProvider, and the authority string must match a declared provider or getUriForFile
		// throws.
		if (null == fileToShare) {
			shareIntent.setType("text/plain");
		}
		else {
			uri = FileProvider.getUriForFile(
					getInstance(),
					m_instance.getString(R.string.screenshot_provider_name),
					fileToShare);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + m_instance.m_packageName);
		try {
			Intent appIntent;
			// A chooser with a result IntentSender exists only from API 22. The PendingIntent stays
			// mutable so the chooser can fill in the chosen app; from API 31 that must be said.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
					flags |= PendingIntent.FLAG_MUTABLE;
				// Separate request codes and receivers keep the link and image callbacks as
				// distinct PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						getInstance(),
						null == fileToShare ? ACTIVITY_REQUEST_CODE_SHARE_LINK : ACTIVITY_REQUEST_CODE_SHARE_IMAGE,
						new Intent(getInstance(), null == fileToShare ? ShareLinkBroadcastReceiver.class : ShareImageBroadcastReceiver.class),
						flags);
				appIntent = Intent.createChooser(shareIntent, null, pendingIntent.getIntentSender());
			} else {
				appIntent = Intent.createChooser(shareIntent, null);
			}
			// grant read access to the shared file to every app that can handle the chooser intent
			if (null != uri) {
				List<ResolveInfo> resInfoList = m_instance.getPackageManager().queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					m_instance.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
			m_instance.startActivity(appIntent);
		} catch (ActivityNotFoundException ex) {
			logMessage("MainActivity shareGooglePlayStoreLink ActivityNotFoundException = " + ex.getMessage());
			logException(ex);
		}
	}

	// shares screenshot together with the application page link
	public static void shareScreenshot(Bitmap bitmap) {
		logMessage("MainActivity.shareScreenshot(Bitmap bitmap) bitmap = " + bitmap);
		if (null != bitmap) {
			// The cache "images" folder must be covered by the provider's configured paths.
			// mkdir's result is ignored because the folder may already exist.
			File file = new File(getInstance().getCacheDir(), "images");
			file.mkdir();
			// A fixed name, so each share overwrites the previous screenshot.
			File fileToShare = new File(file, "15Puzzle.jpg");
			FileOutputStream os;
			try {
				os = new FileOutputStream(fileToShare);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();
			} catch (IOException ex) {
				logException(ex);
				return;
			}

			shareGooglePlayStoreLink(fileToShare);
		}
		else
			shareGooglePlayStoreLink(null);
	}

	// shows google play store application page
	public static void showApplicationPage() {
		logMessage("MyActivity.showApplicationPage");
		if (m_instance != null) {
			try {
				// The market scheme needs a store app. Without one, ActivityNotFoundException is
				// logged and the ad-skip flag is not set.
				m_instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + m_instance.m_packageName)));
			} catch (ActivityNotFoundException ex) {
				logMessage("MyActivity.showApplicationPage ActivityNotFoundException = " + ex.getMessage());
				logException(ex);
				return;
			}
			// Set only after the store page actually started.
			AdManager.getInstance().setSkipAppOpenAd();
		}
	}

	// shows message with error description when user-picked image wasn't loaded
	public static void showImageLoadingErrorToast() {
		m_instance.runOnUiThread(() -> {
			Toast toast = Toast.makeText(m_instance, R.string.error_loading_image_file, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		});
	}

	// shows "loading" panel
	public static void showLoadingPanel() {
		m_instance.runOnUiThread(() -> {
			if (m_instance.m_mainView != null)
				m_instance.m_mainView.showLoadingPanel();
		});
	}

	// shows "downloading" panel
	public static void showDownloadingPanel() {
		m_instance.runOnUiThread(() -> {
			if (m_instance.m_mainView != null)
				m_instance.m_mainView.showDownloadingPanel();
		});
	}

	// hides "loading" panel
	public static void hideLoadingPanel() {
		m_instance.runOnUiThread(() -> {
			if (m_instance.m_mainView != null)
				m_instance.m_mainView.hideLoadingPanel();
		});
	}

	// retrieve if device is tablet (to set screen orientation accordingly to tablet/phone)
	public static boolean isTablet() {
		// Returns true when no activity exists yet, so tablet handling is the default.
		if (m_instance != null)
			return m_instance.getResources().getBoolean(R.bool.is_tablet);
		else
			return true;
	}

	// create FirestoreManager object
	protected void createFirestoreManager() {
		m_firestoreManager = new FirestoreManager();
	}

	// get maximum thumbnail size for skin carousel items
	public int getCarouselMaxSkinThumbnailSize() {
		// Returns 0 while the main view does not exist.
		if (null != m_mainView)
			return m_mainView.getCarouselMaxSkinThumbnailSize();
		else
			return 0;
	}

	// show new game dialog with Picture/Colors/World Cup modes
	public void showNewGameDialog(boolean instant) {
		// The null check runs on the caller's thread. The dialog itself opens on the UI thread.
		if (m_mainView != null)
			runOnUiThread(() -> m_mainView.showNewGameDialog(instant, false));
	}

	// check if application was started from notification click
	private boolean checkStartFromNotification() {
		logMessage("MainActivity.checkStartFromNotification()");
		boolean startWorldCupValue = false;
		Intent intent = getIntent();
		if (intent != null) {
			logMessage("MainActivity.checkStartFromNotification() intent != null");
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				logMessage("MainActivity.checkStartFromNotification() bundle != null");
				// start world cup mode
				if (bundle.getInt(AlarmNotificationManager.INTENT_EXTRA) != 0) {
					startWorldCupValue = true;
				}
				// Removed whether or not it was set, so the request is handled only once per
				// intent.
				intent.removeExtra(AlarmNotificationManager.INTENT_EXTRA);
			}
		}
		logMessage("MainActivity.checkStartFromNotification() returns " + startWorldCupValue);
		return startWorldCupValue;
	}

	// called on game logics module initialization
	public void onGameLogicsInitialized() {
		// Set before posting, while the flag check runs on the UI thread, the same thread onResume
		// uses, so exactly one of the two paths shows the dialog.
		m_gameLogicsInitialized = true;
		runOnUiThread( new Runnable() {
			public void run() {
				if (m_needShowWorldCupDialog) {
					if (m_mainView != null) {
						m_mainView.showTodayWorldCupDialog();
					}
					m_needShowWorldCupDialog = false;
				}
			}
		});
	}

	// called when native advertisement is loaded
	public void onNativeAdLoaded() {
		logMessage("MainActivity.onNativeAdLoaded()");
		if (m_mainView != null)
			m_mainView.updateNativeAdView();
	}

	/**
	 * Null before the first onCreate.
	 */
	public static MainActivity getInstance() {
		return m_instance;
	}
}
