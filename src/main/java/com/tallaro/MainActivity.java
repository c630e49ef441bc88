/*
 * Launches a native HTML5 game runtime and bridges it to the device. onCreate configures the
 * runtime and checks the network. The first launch also asks for storage permission. getWebConfig
 * then fetches a remote JSON config on a worker thread, sets gameUrl and socketUrl, and signals
 * uiHandler, whose message 0 runs next() to load gameUrl + "index.html" and install the bridge.
 * The game calls native code through the "callNative" interface with a JSON "type". Native code
 * answers through setMessageToEgret, so results of login, payment, resource patches, APK updates
 * and config or notice fetches all flow back as JSON messages. downrequest and noStoragePermission
 * steer the permission dialogs, and mSavePath and lastVersionName link the APK download to its
 * install.
 */
package com.tallaro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private final String packconfigUrl = "https://config.example/app_a/webConfig.json";
	private final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Prefix for every game file: next loads gameUrl + "index.html", and the patch, notice and
	 * update-config requests append their file names. It is written on a worker thread by
	 * getWebConfig and must be set before next runs.
	 */
	private String gameUrl;
	private String socketUrl;

	/**
	 * The runtime instance; it stays uninitialized until next, which is why onPause and onResume
	 * test it for null.
	 */
	public EgretNativeAndroid nativeAndroid;
	private ImageView launchScreenImageView = null;
	public JSONObject userData;
	// loading有关的
	private FrameLayout rootLayout = null;

	private KeyEvent _KeyEvent;
	private int _keyCode;
	/**
	 * Root folder for downloaded game resources; onCreate replaces this initial value before any
	 * download can start.
	 */
	private String preloadPath = "/sdcard/bizbattlegame/.res/";
	/**
	 * File name appended to gameUrl for the resource download; a "need_up" message rewrites it,
	 * e.g. oldver "3" and newver "4" give "3_4_up.zip".
	 */
	private String zipUrl = "gengxin.zip";
	private int baseVer;
	/**
	 * Becomes true once the game has asked to hide the launch image.
	 */
	boolean enterFlag;
	private int deniedTimes = 0;// 拒绝的次数
	/**
	 * Set when storage permission is denied; preloadGame refuses to run while it is true.
	 */
	private boolean noStoragePermission;// 没有读写权限
	private String custom_log_data = "";
	/**
	 * Static, so a restarted activity in the same process shares the value; showLoadingView does
	 * nothing when it is false.
	 */
	private static boolean NeedLoadView = true;

	/**
	 * Startup happens in this order: create and check the runtime, pick its config, then branch on
	 * the network. With no network, the user goes to the settings dialog. On the first launch, the
	 * permission flow runs. Otherwise the app goes straight to the config fetch. The game view
	 * itself appears only later, through getWebConfig, uiHandler and next.
	 */
	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent().getStringExtra("logo");

		nativeAndroid = new EgretNativeAndroid(this);

		// Without OpenGL ES 2.0 the activity only shows a toast and returns, so no config is
		// fetched and no content view is ever set.
		if (! nativeAndroid.checkGlEsVersion()) {
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
			return;
		}

		// The int is concatenated as text, giving "/sdcard/bizbattlegame10012/.res/".
		preloadPath = "/sdcard/bizbattlegame" + 10012 + "/.res/";

		// The literal is "0", so the release branch always applies: no FPS overlay and immersive
		// mode on.
		String Debug_mode = "0";
		if(Debug_mode.equals("1")){
		    // debug
		    nativeAndroid.config.showFPS = true;
		    nativeAndroid.config.fpsLogTime = 30;
		    nativeAndroid.config.disableNativeRender =false;
		    nativeAndroid.config.clearCache = false;
		    nativeAndroid.config.loadingTimeout = 0;
			nativeAndroid.config.immersiveMode = false;
		}else{
		    // release
		    nativeAndroid.config.showFPS = false;
		    nativeAndroid.config.fpsLogTime = 30;
		    nativeAndroid.config.disableNativeRender = false;
		    nativeAndroid.config.clearCache = false;
		    nativeAndroid.config.loadingTimeout = 0;
			nativeAndroid.config.immersiveMode = true;
		}


		// Baseline for onNetChange, so the game hears only about real changes from this state.
		netConnected = Utils.isNetworkConnected(MainActivity.this);

		// A result of -1 means no connection. In that case startup continues only through the
		// settings dialog, whose return restarts the app.
		if (NetUtil.getNetWorkState(this) == -1) {
			setNetworkMethod(MainActivity.this);
		} else {
			// The flag is cleared before permissions are requested, so the permission prompt is
			// driven from here only once; later launches fetch the config directly.
			if (getSharedPreferences("first_open", MODE_PRIVATE).getBoolean("is_first_open", true)) {
				// 保存首次打开状态为false
				SharedPreferences.Editor editor = getSharedPreferences("first_open", MODE_PRIVATE).edit();
				editor.putBoolean("is_first_open", false);
				editor.commit();
				request_permissions();
			} else {
				getWebConfig();
			}
		}

	}

	// 初始化游戏界面
	public void next() {
		// If the runtime fails to load the entry page, the method returns before any view, wake
		// lock or receiver is set up.
		if (!nativeAndroid.initialize(gameUrl + "index.html")) {
			return;
		}

		setContentView(nativeAndroid.getRootFrameLayout());
		// rootLayout must be assigned before showLoadingView, which adds the launch image to it.
		rootLayout = nativeAndroid.getRootFrameLayout();
		// Reports action id 1 on a background thread once the game view is up.
		postplat(1);
		// 屏幕常亮设置
		pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A lock left from an earlier call is released before a new one replaces it, so a repeated
		// call does not leave a lock held.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mywakelocktag");
		wl.acquire();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The bridge is installed only after initialize succeeds, because it registers callbacks
		// on the runtime that was just set up.
		setExternalInterfaces();
		showLoadingView();
		// 网络监听
		mReceiver = new NetReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		SDKTemplate.getInstance(this).Init();
		setBugly();
	}

	/**
	 * Works in two modes chosen by downrequest. In startup mode it asks for storage permission if
	 * needed and otherwise goes on to getWebConfig. In in-game update mode, set by a "need_up"
	 * message while storage was denied, it never fetches the config. It either tells the game
	 * "continuegame" when permission is still missing or starts preloadGame once permission is
	 * granted.
	 */
	private void request_permissions() {
		List<String> mPermissionList = new ArrayList<String>();// 存放没有授权的权限
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if (downrequest) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "continuegame");
					setMessageToEgret(map);
				}
				mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				// 权限申请成功
				if (downrequest) {
					noStoragePermission = false;
					preloadGame();
				}

			}
			// The in-game update mode stops here: the game must not be reloaded through
			// getWebConfig while it is running.
			if (downrequest) {
				return;
			}
			if (!mPermissionList.isEmpty()) {// 请求授权
				requestnum = mPermissionList.size();
				// The answer arrives in onRequestPermissionsResult under request code 1002.
				ActivityCompat.requestPermissions(MainActivity.this,
						mPermissionList.toArray(new String[mPermissionList.size()]), 1002);
			} else {

				getWebConfig();

			}
		} else {
			// Below API 23 storage permission comes with installation, so the config can be
			// fetched right away.
			getWebConfig();
		}

	}

	private int requestnum;// 申请权限的数量

	/**
	 * A denial only sets noStoragePermission, and the game still starts without resource
	 * preloading. A denial with "don't ask again", where no rationale may be shown, opens the
	 * settings dialog and returns, leaving the config fetch to that dialog's buttons. An empty
	 * result, as from a cancelled request, also goes on to the config fetch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1002) {
			// 权限有赋予的
			if (grantResults.length > 0) {
				// 权限有的得，有的拒绝

				for (int i = 0; i < grantResults.length; i++) {
					// 授权失败
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							noStoragePermission = true;
						}

					}
					// 权限禁止提示
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(
							this, permissions[i])) {
						if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							noStoragePermission = true;
							showTipGoSetting();
							return;
						}

					}

				}

				getWebConfig();

			} else {

				getWebConfig();

			}

		}
	}

	/**
	 * Stops the runtime and then ends the whole VM with exit code 0, so nothing after this call
	 * runs.
	 */
	public void _exitgame() {
		super.onDestroy();
		nativeAndroid.exitGame();
		System.exit(0);
	}

	/**
	 * Covers the game view with a full-screen image until the game sends "hide_logo"; rootLayout
	 * must already hold the runtime's layout.
	 */
	private void showLoadingView() {
		if(!NeedLoadView)
			return;
		launchScreenImageView = new ImageView(this);
		Resources resources = getResources();
		Drawable tempDrawable = resources.getDrawable(R.drawable.antiinsertion_1);
		if ("5" == "1") {
			tempDrawable = resources.getDrawable(R.drawable.antiinsertion_1);
		}
		if ("5" == "2") {
			tempDrawable = resources.getDrawable(R.drawable.antiinsertion_2);
		}
		if ("5" == "3") {
			tempDrawable = resources.getDrawable(R.drawable.antiinsertion_3);
		}
		if ("5" == "4") {
			tempDrawable = resources.getDrawable(R.drawable.antiinsertion_4);
		}
		if ("5" == "5") {
			tempDrawable = resources.getDrawable(R.drawable.antiinsertion_5);
		}
		launchScreenImageView.setImageDrawable(tempDrawable);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(launchScreenImageView, layoutParams);
	}

	/**
	 * The view work is posted to the UI thread, so it runs there whichever thread delivers the
	 * game message. Clearing the drawable's callback drops its reference to the view being
	 * discarded.
	 */
	private void hideLoadingView() {
		enterFlag = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rootLayout.removeView(launchScreenImageView);

				Drawable drawable = launchScreenImageView.getDrawable();
				launchScreenImageView.setImageDrawable(null);
				drawable.setCallback(null);
				launchScreenImageView = null;
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
		SDKTemplate.getInstance(this).onStop();
	}

	/**
	 * Releases only what next acquired: the wake lock and the network receiver, if they exist.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		SDKTemplate.getInstance(this).onDestroy();
	}

	/**
	 * The wake lock is released while the app is in the background, and onResume takes it again
	 * only when next has created one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (nativeAndroid != null) {
			nativeAndroid.pause();
		}
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
		SDKTemplate.getInstance(this).onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (nativeAndroid != null) {
			nativeAndroid.resume();
		}
		if (wl != null && !wl.isHeld()) {
			wl.acquire();
		}

		SDKTemplate.getInstance(this).onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SDKTemplate.getInstance(this).onRestart();
	}

	/**
	 * Request codes link back to their starters. Code 123 returns from the app settings opened by
	 * goToAppSetting and reruns the permission check. Code 124 returns from the network settings
	 * and restarts the app so startup repeats. Code 10086 returns from the unknown-sources setting
	 * and retries the install.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKTemplate.getInstance(this).onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123) {

			request_permissions();

		}
		if (requestCode == 124) {

			restartApp();

		}
		if (requestCode == 10086) {
			installAPK();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// "1".equals("1") is always true, so the back key always hands exit handling to the SDK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals("1")) {
				SDKTemplate.getInstance(this).doExit();
			} else {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("type", Define.CALL_NATIVE_EXIT);
				JSONObject jsonData = new JSONObject(data);
				_keyCode = keyCode;
				_KeyEvent = event;
				nativeAndroid.callExternalInterface("EgretInterface", jsonData.toString());
			}

		}
		return false;
	}

	PowerManager pm;
	PowerManager.WakeLock wl;

	private static String getFileDirByUrl(String url) {
		int i = url.lastIndexOf('/');
		return url.substring(0, i + 1).replaceFirst("://", "/").replace(":", "#0A");
	}

	/**
	 * Registers the callbacks the game script can invoke; the messages sent back to the game go
	 * out through setMessageToEgret.
	 */
	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {

			}
		});
		nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// Script errors reach the crash reporter as caught exceptions, so they are
				// recorded without crashing the app.
				CrashReport.postCatchedException(new Throwable(message));
			}
		});
		// Each message is a JSON object with a "type" string and, for most types, a "data" field
		// that is a string or an object depending on the type. A missing key or wrong JSON type
		// throws JSONException, which ends handling of that message and is only printed.
		nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {

				try {

					JSONObject jsonData = new JSONObject(message);
					String type = (String) jsonData.get("type");

					if (type.equals(Define.CALL_NATIVE_EXIT)) {

						// The game must confirm with data "1"; any other value leaves the app
						// running.
						if (((String) jsonData.get("data")).equals("1")) {
							_exitgame();
						}

					}
					if (type.equals(Define.CALL_NATIVE_GET_DEVICE_INFO)) {
						HashMap<String, String> data = new HashMap<String, String>();
						DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
						// The array is read as index 0 for width and index 1 for height.
						int[] resolution = deviceInfoModel.getResolution(MainActivity.this);
						data.put("type", Define.CALL_NATIVE_GET_DEVICE_INFO);
						data.put("width", resolution[0] + "");
						data.put("height", resolution[1] + "");
						data.put("os", "android");
						data.put("os_ver", deviceInfoModel.getOS());
						data.put("phoneModel", deviceInfoModel.getPhoneModel());
						data.put("Mac", Utils.getHostIpAddress(MainActivity.this));
						data.put("deviceid", DeviceInfoModel.getAndroidID(MainActivity.this));
						data.put("channel", deviceInfoModel.getMetaData(MainActivity.this, "UMENG_CHANNEL"));

						data.put("debug", "0");
						// These come from the config chosen by getWebConfig, so the game learns
						// which server variant was selected.
						data.put("SocketUrl", socketUrl);
						data.put("gameUrl", gameUrl);
						data.put("logotype", "19");
						data.put("faxing", "4");
						data.put("ignore_update", "1");
						data.put("nomal", "1");
						data.put("need_loginout_btn", "1");
						data.put("versioncode", "10012");
						// The string literals are fixed, so only the third test matches and
						// sdklogin is always "1".
						if ("hy_sdk".equals("NONE")) {
							data.put("sdklogin", "0");
						} else if ("hy_sdk".equals("cant")) {
							data.put("sdklogin", "2");
						} else if ("hy_sdk".equals("hy_sdk")) {
							data.put("sdklogin", "1");
						}

						String netstate = "1";
						if (!Utils.isNetworkConnected(MainActivity.this)) {
							netstate = "0";

						}
						data.put("netState", netstate);
						data.put("AppID", "YOUR_APP_ID");
						setMessageToEgret(data);
					}
					// "StartGame" and "loginoff" both start the SDK login; a switch of account
					// reuses the same flow.
					if (type.equals("StartGame")) {
						// 登录
						SDKTemplate.getInstance(MainActivity.this).doLogOn();
					}
					if (type.equals("loginoff")) {
						// 切换登录
						SDKTemplate.getInstance(MainActivity.this).doLogOn();
					}
					if (type.equals(Define.CALL_NATIVE_SDK_SUBMIT_DATA)) {
						// 上传数据
						JSONObject dataObject = jsonData.getJSONObject("data");
						SDKTemplate.getInstance(MainActivity.this).doSetRoleData(dataObject);
					}
					if (type.equals(Define.CALL_NATIVE_SDK_PAY)) {
						// 支付
						JSONObject dataObject = jsonData.getJSONObject("data");
						SDKTemplate.getInstance(MainActivity.this).doPay(dataObject);
					}
					if (type.equals(Define.CALL_NATIVE_SDK_CHECK_NETWORK)) {
						// 检查网络
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("type", Define.CALL_NATIVE_SDK_CHECK_NETWORK);
						String netstate = "1";
						if (!Utils.isNetworkConnected(MainActivity.this)) {
							netstate = "0";

						}
						data.put("netState", netstate);
						setMessageToEgret(data);
					}
					if (type.equals(Define.CALL_NATIVE_SDK_CHECK_MEMORY)) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("type", Define.CALL_NATIVE_SDK_CHECK_MEMORY);
						data.put("memoryinfo", Utils.getMoreMemoryInfo());
						setMessageToEgret(data);
					}
					if (type.equals("reloadGame")) {
						restartApp();
					}
					if (type.equals("hide_logo")) {
						hideLoadingView();

					}
					// "clearup" is optional and counts as "0" when missing. With "1", the whole
					// resource folder for the current gameUrl is deleted and the app restarts so
					// the game reloads without cached files. Otherwise the patch named by the two
					// versions is downloaded. If storage was denied, the app enters in-game update
					// mode and shows the settings prompt instead.
					if (type.equals("need_up")) {

						JSONObject dataObject = jsonData.getJSONObject("data");
						String oldver = dataObject.getString("oldver");
						String newver = dataObject.getString("newver");
						String clearup = "0";
						try {
							clearup = dataObject.getString("clearup");
						} catch (JSONException e) {
							clearup = "0";
						}
						zipUrl = oldver + "_" + newver + "_up.zip";

						// 开始下载
						if (clearup.equals("1")) {
							// 清掉老的再下
							String filedir = getFileDirByUrl(gameUrl);
							// The local variable shadows the field; it joins the field's root with
							// the folder derived from gameUrl, exactly as preloadGame does, so the
							// deletion hits the same folder the patches unpack into.
							String preloadPath = MainActivity.this.preloadPath + filedir;
							File file = new File(preloadPath);
							if (file.exists()) {
								deleteDir(file);
							}
							restartApp();
						} else {
							if (noStoragePermission) {
								downrequest = true;
								showTipGoSetting();
								return;
							}

							preloadGame();
						}

					}
					// Here "data" is the plain URL; the saved file name comes from that URL unless
					// "install_apk" set one earlier.
					if (type.equals("down_apk")) {

						String url = (String) jsonData.get("data");

						downloadAPK(url);

					}
					// The file is fetched relative to gameUrl, and the parsed JSON comes back to
					// the game as a "gengxinconfig" message.
					if (type.equals("down_gengxinconfig")) {

						gethttpresult(gameUrl + "gengxinconfig.json");

					}
					if (type.equals("get_notice")) {

						getNotice(gameUrl + "notice.json");

					}
					if (type.equals("platinterface")) {
						// postplat
						JSONObject dataObject = jsonData.getJSONObject("data");
						int actid = dataObject.getInt("actid");
						postplat(actid);

					}
					// Puts the game's text on the system clipboard.
					if (type.equals("Copy")) {
						// 单机复制
						JSONObject dataObject = jsonData.getJSONObject("data");
						String msg = dataObject.getString("msg");
						saveCopymsg(msg);

					}
					if (type.equals("custom_log_error")) {

						// Both log types only add the text to the crash reporter's log buffer
						// under one tag; nothing is uploaded by this call alone.
						BuglyLog.v("WJGAME", (String) jsonData.get("data"));

					}
					if (type.equals("custom_log")) {
						BuglyLog.v("WJGAME", (String) jsonData.get("data"));

					}
					// 测试后台崩溃上报
					if (type.equals("test_crashReport")) {

						// Posted to the UI thread so the test crash happens on the main thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CrashReport.testJavaCrash();
							}
						});

					}
					if (type.equals("install_apk")) {

						JSONObject dataObject = jsonData.getJSONObject("data");
						// Set before downloadAPK, so the file is saved and later installed under
						// this name instead of the URL's last segment.
						lastVersionName = dataObject.getString("versionname");
						String url = dataObject.getString("url");
						downloadAPK(url);

					}
					if (type.equals("show_ad")) {

						JSONObject dataObject = jsonData.getJSONObject("data");
						dataObject.getString("aId");

					}
					// Logs out through the SDK.
					if (type.equals("game_login_out")) {
						SDKTemplate.getInstance(MainActivity.this).doLogOff();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Every message from native code to the game passes through here as a flat JSON object of
	 * strings sent to "EgretInterface"; download and fetch threads call it directly from their
	 * worker threads.
	 */
	public void setMessageToEgret(HashMap<String, String> data) {
		JSONObject jsondata = new JSONObject(data);
		nativeAndroid.callExternalInterface("EgretInterface", jsondata.toString());
	}

	/**
	 * 设置bugly捕获异常
	 */
	protected void setBugly() {
		// Crash reports are uploaded only from the main process, or when the process name cannot
		// be read, so helper processes of the app do not report.
		Context context = getApplicationContext();
		String packageName = context.getPackageName();
		String processName = Utils.getProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		strategy.setUploadProcess(processName == null || processName.equals(packageName));
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);

	}

	/**
	 * Refuses to run without storage permission. Otherwise it makes sure the resource folder for
	 * the current gameUrl exists before the download writes into it.
	 */
	private void preloadGame() {
		if (noStoragePermission) {
			return;
		}
		String filedir = getFileDirByUrl(gameUrl);
		String preloadPath = MainActivity.this.preloadPath + filedir;
		File file = new File(preloadPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		downloadGameRes(zipUrl, preloadPath);

	}

	// 清除程序重新下
	private boolean deleteDir(File dir) {
		// Deletes depth-first, children before their folder, and stops at the first failure,
		// leaving the rest in place. It returns whether the given path itself was deleted.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Downloads gameUrl + filename on a new thread into the resource folder, reporting progress as
	 * "downbar" messages, and unpacks it when the transfer succeeds. A failed transfer sends
	 * "continuegame" so the game goes on with its current files.
	 */
	private void downloadGameRes(final String filename, final String preloadPath) {
		System.out.println("开始下，，，，");
		String filepath = preloadPath + filename;
		File saveFile = new File(filepath);
		// The file is opened in append mode below, so an old copy must be deleted first or a retry
		// would add to its bytes.
		if (saveFile.exists()) {
			saveFile.delete();
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// 下载进度
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("type", "downbar");
				int downloadOk = 1;
				HttpURLConnection conn = null;
				InputStream input = null;
				FileOutputStream output = null;
				try {
					conn = (HttpURLConnection) new URL(gameUrl + filename).openConnection();

					// The length is -1 when the server sends no Content-Length, and that value is
					// passed on to the game as "max".
					int max = conn.getContentLength();
					data.put("max", max + "");
					data.put("cur", 0 + "");
					setMessageToEgret(data);
					int contLen = 0;
					int readLen = 0;
					byte buf[] = new byte[1024 * 4];

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						input = conn.getInputStream();
						output = new FileOutputStream(saveFile, true);

						while ((readLen = input.read(buf)) != -1) {
							output.write(buf, 0, readLen);
							contLen += readLen;

							// The same map is reused for every 4 KB chunk, so each message carries
							// the running total, e.g. after three full reads "cur" is 12288.
							data.put("max", max + "");
							data.put("cur", contLen + "");
							// 发送进度
							setMessageToEgret(data);
						}

					}

				} catch (Exception ex) {
					ex.printStackTrace();
					downloadOk = 0;
					// 下载失败，告诉游戏继续
					HashMap<String, String> fail = new HashMap<String, String>();
					fail.put("type", "continuegame");
					setMessageToEgret(fail);
				} finally {
					try {
						if (output != null) {
							output.close();
						}
						if (input != null) {
							input.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// If closing fails, the method returns before unpacking so a possibly
						// incomplete file is not extracted.
						return;
					}
				}

				if (downloadOk != 0) {
					unzip(saveFile);
				}
			}
		};

		new Thread(run).start();
	}

	/**
	 * 解压已下载的游戏资源
	 * */

	private void unzip(File saveFile) {
		// Extracts into the folder that holds the zip, overwriting existing files there. On
		// success it tells the game "loadGameComplete" and deletes the zip. Any failure sends
		// "continuegame" and stops, keeping both the zip and the entries already written.
		String targetPath = saveFile.getParent() + "/";// 解压路径
		String zipFilePath = saveFile.getAbsolutePath();
		ZipInputStream zipInputStream = null;
		BufferedOutputStream bos = null;
		// 解压失败，告诉游戏继续
		HashMap<String, String> fail = new HashMap<String, String>();
		fail.put("type", "continuegame");

		try {
			InputStream is = new FileInputStream(zipFilePath);
			zipInputStream = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				try {
					byte[] buffer = new byte[4096];
					int cur;
					/**
					 * 文件名称
					 */
					String fileName = zipEntry.getName();
					/**
					 * 创建要解压到的绝对存储路劲、
					 */
					File temp = new File(targetPath + fileName);
					// 跳过解压目录之外的条目
					if (!temp.getCanonicalPath().startsWith(new File(targetPath).getCanonicalPath() + File.separator)) {
						continue;
					}
					// Entries ending in "/" are folders, so they are created and have no data to
					// copy.
					if (fileName.endsWith("/")) {
						temp.mkdirs();
						continue;
					}
					// 检查文件的所在路径是否存在，若不存在则创建
					File pFile = new File(temp.getParent());
					if (!pFile.exists()) {
						pFile.mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(temp);
					bos = new BufferedOutputStream(fos, buffer.length);
					while ((cur = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, cur);
					}

					bos.flush();
					bos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					setMessageToEgret(fail);
					return;
				}
			}
			zipInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			setMessageToEgret(fail);
			return;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (zipInputStream != null) {
					zipInputStream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "loadGameComplete");
		setMessageToEgret(data);
		saveFile.delete();
	}

	private boolean netConnected;
	private NetReceiver mReceiver;

	/**
	 * Treats -1 as disconnected and any other value as connected, and tells the game only when the
	 * state changes. For example, a first -1 after being online sends netState "0", and a second
	 * -1 sends nothing.
	 */
	public void onNetChange(int netStatus) {
		boolean connected;
		String netstate = "1";
		if (netStatus == -1) {
			netstate = "0";
		}
		connected = netstate == "1" ? true : false;
		if (netConnected != connected) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("type", Define.CALL_NATIVE_SDK_CHECK_NETWORK);
			data.put("netState", netstate);
			setMessageToEgret(data);
		}
		netConnected = connected;

	}

	/**
	 * Starts a fresh MainActivity with the extra "logo" set to "0" and then kills its own process,
	 * so the new activity comes up in a new process and runs the full startup again.
	 */
	public void restartApp() {
		new Thread() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					Bundle extras = new Bundle();
					extras.putString("logo", "0");
					intent.putExtras(extras);
					// 销毁当前的应用的进程
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/*
	 * 提示前去开启权限
	 */
	private void showTipGoSetting() {
		// The dialog cannot be dismissed, so one of the buttons always decides how to go on.
		// "立即开启" opens the app settings, and the return (code 123) repeats the permission check.
		// "取消" either repeats the check in in-game update mode, which tells the game to continue,
		// or fetches the config and starts without storage.
		new AlertDialog.Builder(this).setTitle("读写手机存储权限不可用")
				.setMessage("尊敬的玩家，没有该权限，将不能体验游戏新功能，请在-应用设置-权限-中，允许APP手机存储权限来测试").setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToAppSetting();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (downrequest) {
							// 游戏中更新：同从设置返回，无权限则告诉游戏继续
							request_permissions();
						} else {
							getWebConfig();
						}
					}
				}).setCancelable(false).show();
	}

	// 前往应用系统设置页面
	private void goToAppSetting() {
		// Opens this app's own details screen; the return arrives in onActivityResult under code
		// 123.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 123);
	}

	/**
	 * Set when the game asked for an update while storage was denied; it switches
	 * request_permissions and the "取消" button into in-game update mode.
	 */
	boolean downrequest;

	/**
	 * Reads the whole body line by line, so line breaks are dropped before parsing. It sends the
	 * JSON back as a "gengxinconfig" message, and any failure is only printed, so the game gets no
	 * answer.
	 */
	public void gethttpresult(final String urlStr) {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {

					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream stream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					String line;
					StringBuffer strb = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						strb.append(line);
					}
					reader.close();
					conn.disconnect();
					JSONObject json = new JSONObject(strb.toString().trim());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "gengxinconfig");
					map.put("data", json.toString());
					setMessageToEgret(map);

				} catch (Exception e) {
					System.out.println("xxxxxxxxx" + e.toString());
				}
			}
		};

		new Thread(runable).start();
		System.out.println("11111开始加载gengxin.json");

	}

	/**
	 * "nomal" equal to "0" picks the gameUrl and SocketUrl keys, and any other value picks the n_
	 * prefixed ones. The fields are written on the worker thread and are read only after uiHandler
	 * receives message 0 on the UI thread. Any failure, including a missing key, sends message 1
	 * instead.
	 */
	public void getWebConfig() {
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {

					URL url = new URL("https://config.example/app_b/webConfig.json");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream stream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					String line;
					StringBuffer strb = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						strb.append(line);
					}
					reader.close();
					conn.disconnect();
					JSONObject json = new JSONObject(strb.toString().trim());
					if (json.getString("nomal").equals("0")) {
						gameUrl = json.getString("gameUrl");
						socketUrl = json.getString("SocketUrl");
					} else {

						gameUrl = json.getString("n_gameUrl");
						socketUrl = json.getString("n_SocketUrl");
					}

					uiHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					System.out.println("xxxxxxxxx" + e.toString());
					uiHandler.sendEmptyMessage(1);
				}
			}
		};

		new Thread(runable).start();
		System.out.println("11111开始加载gengxin.json");

	}

	// 加载公告
	public void getNotice(final String urlStr) {
		// Same read-and-parse pattern as gethttpresult, but the reply type is "noticeconfig";
		// errors are printed and never reported to the game.
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					System.out.println("开始加载Notice.json");
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream stream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					System.out.println(conn.getResponseCode());
					String line;
					StringBuffer strb = new StringBuffer();
					while ((line = reader.readLine()) != null) {
						strb.append(line);
					}
					reader.close();
					conn.disconnect();
					JSONObject json = new JSONObject(strb.toString().trim());

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "noticeconfig");
					map.put("data", json.toString());
					setMessageToEgret(map);

				} catch (Exception e) {
					System.out.println("xxxxxxxxx" + e.toString());
				}
			}
		};

		new Thread(runable).start();
		System.out.println("11111开始加载gengxin.json");

	}

	/**
	 * Sends the device id and the action id on a background thread; errors are swallowed, so the
	 * caller never learns the outcome.
	 */
	public void postplat(final int actid) {

		Runnable runable = new Runnable() {
			@Override
			public void run() {
				try {
					Utils.post(DeviceInfoModel.getAndroidID(MainActivity.this), actid);

				} catch (Exception e) {
				}
			}
		};

		new Thread(runable).start();

	}

	public void saveCopymsg(String str) {
		// Uses the legacy setText of the clipboard service, which replaces the current clip with
		// plain text.
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(str);
	}

	/*
	 * 判断是否打开网络设置 设置的方法
	 */
	public void setNetworkMethod(Context context) {
		// 提示对话框
		new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?").setPositiveButton("设置", new DialogInterface.OnClickListener() {
			// Opening settings with code 124 makes onActivityResult restart the app on return, so
			// startup repeats with whatever network is then available; the other button exits the
			// app.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				if (android.os.Build.MANUFACTURER.equals("Meizu")) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction(Intent.ACTION_VIEW);

				}
				startActivityForResult(intent, 124);
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_exitgame();
			}
		}).show();
	}

	private int mProgress;
	private boolean mIsCancel = false;

	private String mVersion_name = "1.0";// 版本
	private String mSavePath;

	// 下载apk函数
	private void downloadAPK(final String apk_file_url) {
		// A name set by "install_apk" is kept; only without one is the URL's last path segment
		// used, e.g. ".../game.apk" saves as "game.apk".
		if (lastVersionName == null) lastVersionName = Uri.parse(apk_file_url).getLastPathSegment();
		mIsCancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// Nothing happens when external storage is not mounted, and the game receives
					// no message in that case.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String sdpath = Environment.getExternalStorageDirectory() + "/";
						mSavePath = sdpath + "oil";
						File dir = new File(mSavePath);
						if (!dir.exists()) {
							dir.mkdir();
						}
						URL url = new URL(apk_file_url);
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(10000);
						conn.connect();
						is = conn.getInputStream();
						int length = conn.getContentLength();
						File apkFile = new File(mSavePath, lastVersionName);
						fos = new FileOutputStream(apkFile);
						int count = 0;
						byte buf[] = new byte[1024 * 4];
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("type", "downbar");
						// The loop ends when read returns -1. That posts message 2 so installAPK
						// runs on the main thread, and sets mIsCancel to stop further reads.
						while (!mIsCancel) {
							int numread = is.read(buf);
							if (numread > 0) {
								count += numread;
							}
							// Whole-number percentage, e.g. 512 of 2048 bytes gives 25.
							mProgress = (int) (((float) count / length) * 100);
							// 更新进度
							data.put("max", length + "");
							data.put("cur", count + "");
							setMessageToEgret(data);

							if (numread < 0) {
								// 下载完成，通知安装
								mUpdateProgressHandler.sendEmptyMessage(2);
								mIsCancel = true;
								break;
							}
							fos.write(buf, 0, numread);
						}
						fos.close();
						is.close();

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private String lastVersionName;

	/**
	 * Needs the folder and name recorded by downloadAPK and does nothing if that file is missing.
	 * On API 24 and later the file goes to the installer as a FileProvider content URI with read
	 * permission granted. The process is killed after launching the installer, and also when no
	 * activity can handle the intent.
	 */
	private void installAPK() {
		File apkfile = new File(mSavePath, lastVersionName);
		if (!apkfile.exists()) {
			return;
		}
		// 适配安装方式
		// 在AndroidN以后，通过intent启动安装时报错，所以适配7.0
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (null != apkfile) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(this, "com.hyhh.jptzz.fileProvider", apkfile);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
					// From API 26 on, installs from unknown sources must be allowed for this app;
					// the settings screen returns under code 10086, which calls installAPK again.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 适配Android 8.0
						if (!getPackageManager().canRequestPackageInstalls()) {
							// 跳转到允许安装未知来源的设置界面
							startInstallPermissionSettingActivity();
							return;
						}
					}

				} else {
					intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				PackageManager manager = getPackageManager();
				List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
				if (infoList.size() > 0) {
					startActivity(intent);
				}

				// 结束当前进程
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The unknown-sources setting used here exists only from API 26 on; installAPK opens it only
	 * on those versions.
	 */
	private void startInstallPermissionSettingActivity() {
		// 注意这个是8.0新API
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 10086);
	}

	// 下载完成后安装
	@SuppressLint("HandlerLeak")
	private Handler mUpdateProgressHandler = new Handler() {
		// Built while the activity is constructed, so its messages run on the main thread, where
		// the install intent is started.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				installAPK();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Carries the result of getWebConfig from its worker thread to the UI thread: 0 loads the game
	 * through next, and 1 shows the network dialog so the user can fix the connection or exit.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			Log.e(">>>>>Mhandler", "开始handleMessage");
			switch (m.what) {
			case 0:
				next();
				break;
			case 1:
				// 取不到配置：提示设置网络或退出
				setNetworkMethod(MainActivity.this);
			}

		}
	};
}
