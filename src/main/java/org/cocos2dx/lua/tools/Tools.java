/*
 * Static helpers for the game's script side: clipboard, vibration, network type, location, version
 * and package queries, app and browser launch, dialogs, a floating button, and update queries and
 * restart through LebianSdk. Most methods depend on the static mActivity and mContext set by
 * initTools or initU3DTools, so one of these must run first. Those same calls fetch the vibrator
 * and clipboard services, which the vibration and clipboard methods check for null before use. UI
 * work is posted with runOnUiThread, and getters return plain or JSON strings built with org.json.
 * The update query reports back asynchronously through LuaCallJavaInterface.SendMessage under a
 * caller-given callback name.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cxx.base.R;
import com.excelliance.lbsdk.IQueryUpdateCallback;
import com.excelliance.lbsdk.LebianSdk;
import com.util.luajava.LuaCallJavaInterface;

import cxx.mobi.tools.LoginInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	private static Activity mActivity;
	private static Context mContext;
	/**
	 * Relative path appended to the external storage root by getShareFolder.
	 */
	final static private String SHARE_FOLDER = "/com.cxx/share/";//分享

	/**
	 * Set while an exit dialog is pending, so that showExitGameDialog opens only one at a time;
	 * cleared in the dialog's click listener.
	 */
	private static boolean mExistCommonDialog = false;
	
	private static ClipboardManager cmb;//复制系统粘贴板

	/**
	 * Created on the first showFloatActionButton call and reused afterwards; the later calls only
	 * hide or show it.
	 */
	private static DragFloatButton floatActionButton;
    private static Vibrator mVibrator;

    /**
     * Differs from initTools only in also calling LoginInfo.init; either must run before any
     * method that uses mActivity, mContext, mVibrator or cmb.
     */
    public static void initU3DTools(Activity act)
    {
        mActivity=act;
        mContext=mActivity;
        mVibrator = (Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);//震动先拿服务
        InitcopyString(mActivity);
        LoginInfo.init(mContext);
    }

	public static void initTools(Activity act)
	{
		mActivity=act;
		mContext=mActivity;
		mVibrator = (Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);//震动先拿服务的
		InitcopyString(mActivity);

	}


    /**
     * The SDK reports an int result, which is forwarded as its decimal string to the script
     * function named by callbackName; setPrivacyChecked is called before every queryUpdate.
     */
    public static void queryLBUpdate(final String callbackName) {
        IQueryUpdateCallback callback = new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                Log.d("lebianQueryLBUpdate", "result=" + result);
                LuaCallJavaInterface.SendMessage(callbackName, result + "");
            }
        };
        LebianSdk.setPrivacyChecked(mActivity.getApplication());
        LebianSdk.queryUpdate(mActivity, callback,null);
    }

   //获取渠道
    public static String GetChannel()
    {
        return ByConfig.BY_CHANNEL;
    }
	/**
	 * Returns a one-key JSON object holding ByConfig.PLAT_PRE under plat_pre, or an empty string
	 * only if put throws.
	 */
	public static String GetPlatInfo() {
		String result = "";
		JSONObject object = new JSONObject();
		try {
			object.put("plat_pre", ByConfig.PLAT_PRE);
			result = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检测手机是否安装微信应用
	 * @return "1"：安装微信；"0"：未安装微信
	 */
	public static String isInstallWeixin(){
		// Scans every installed package for an exact name match and returns the string "1" or "0";
		// the loop runs through the whole list even after a match.
		PackageManager pm = mContext.getPackageManager();
		//获取系统中安装的所有软件信息
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		String weixinPackageName ="com.tencent.mm";
		String result="0";
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo packageInfo = installedPackages.get(i);
				if(packageInfo.packageName.equals(weixinPackageName)){
					result = "1";
				}
			}
		}
		return result;
	}
	// 获取包名
	public static String getNameOfPackage()
	{
		Log.e("cxx", "getnamepaceage=="+mActivity.getPackageName());
		return mActivity.getPackageName();
	}

	//获取分享目录
	public static String getShareFolder()
	{
		// The result ends with a slash, e.g. /storage/emulated/0/com.cxx/share/, so callers can
		// append a file name directly.
		return Environment.getExternalStorageDirectory().getPath()+SHARE_FOLDER;
	}
	
	//打开浏览器
	public static void openBrowser(final String url) {
		// Posted to the UI thread, so the browser can be opened whatever thread the caller is on.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri
						.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			}
		});
	}

	//读取assets中文件的全部内容
	public static String GetAssetsFileInfo(String fileName) {
		// Lines are joined without their line breaks, so a multi-line file comes back as one line;
		// any failure, such as a missing asset, returns an empty string.
		String res = "";
		try {
			InputStream is = mActivity.getResources().getAssets().open(fileName);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(inputReader);

			String line = "";
			while ((line = reader.readLine()) != null)
				res += line;
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return res;
	}

	//将assets中的文件复制到指定目录（目标文件已存在时不复制）
	public static void copy_file(String srcFileName,String path,String fileName){

		File file=new File(path);
		InputStream myInput;
		/*判断是否有存储卡*/
		String sdStatus=Environment.getExternalStorageState();
		// Nothing is copied unless external storage is mounted.
		if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
			return;
		}else{
			if(!file.exists()){
				file.mkdirs();
			}
			// 目标文件
			file=new File(file, fileName);
			// An existing target is never overwritten, so a changed asset reaches disk only after
			// the old file is removed.
			if(!file.exists()){
				//将assets中的文件内容复制到目标文件
				try {
					myInput = mActivity.getAssets().open(srcFileName);

					FileOutputStream myOutput=new FileOutputStream(file);
					// Copies in 1024-byte chunks until read returns -1.
					byte[] buffer = new byte[1024];
					int length = myInput.read(buffer);
					while(length != -1){
						myOutput.write(buffer, 0, length);
						length = myInput.read(buffer);
					}
					myOutput.flush();
					myOutput.close();
					myInput.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//弹出退出游戏对话框，confirmText：确认按钮文字，cancelText：取消按钮文字
	public static void showExitGameDialog(final String title, final String msg, final String confirmText,final String cancelText,final int cishu) {
		// The check and set run on the caller thread before the UI work is posted, so a second
		// call made before the first dialog appears is dropped as well.
		if (mExistCommonDialog) {
			return;
		}
		mExistCommonDialog = true;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonDialog dialog = new CommonDialog(mActivity, R.style.dialog, msg, new CommonDialog.OnClickListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						// Only the confirm button dismisses the dialog; the flag is cleared for
						// either button, so a later call can open a new dialog.
						if (confirm) {
							dialog.dismiss();
						}
						mExistCommonDialog = false;
					}
				});
				dialog.setTitle(title).setPositiveButton(confirmText).setNegativeButton(cancelText).show();
			}
		});
	}

	//震动时长milliseconds，震动强度amplitude
	public static void VibrateOneShot(String param){
		// Reads the keys milliseconds and amplitude from the table ParseParamString builds from a
		// ';'-separated string; a null table ends the call here.
		Hashtable<String, String> datas = ParseParamString.parse(param, ";");
		if (datas == null) return;
		
		String milliseconds = datas.get("milliseconds");		
		int amplitude = Integer.parseInt(datas.get("amplitude"));
		if (mVibrator != null) {
			// From API 26 the amplitude is applied; on older devices only the duration is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				VibrationEffect effect = VibrationEffect.createOneShot(Long.valueOf(milliseconds), amplitude);
				mVibrator.vibrate(effect);
			} else {
				mVibrator.vibrate(Long.valueOf(milliseconds));
			}
		}
	}
	//设置震动
	public static void VibrateWaveform(String param) {
		// Needs the keys timings, amplitudes and rep; the first two are comma-separated number
		// lists, e.g. timings "0,100,200" become {0, 100, 200}.
		Hashtable<String, String> datas = ParseParamString.parse(param, ";");
		if (datas == null) return;
		
		String timings = datas.get("timings");
		String amplitudes = datas.get("amplitudes");
		String rep = datas.get("rep");		
		String[] timing_array_data = timings.split(",");
		String[] amplitudes_array_data = amplitudes.split(",");
		long[] timing_array = new long[timing_array_data.length];
		int[] amplitudes_array = new int[amplitudes_array_data.length];

		for (int i=0; i < timing_array_data.length; i++) {
			timing_array[i] = Long.valueOf(timing_array_data[i]);
		}
		for (int i=0; i<amplitudes_array_data.length; i++) {
			amplitudes_array[i] = Integer.parseInt(amplitudes_array_data[i]);
		}
		if (mVibrator != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// rep is the index into timings at which the pattern repeats, or -1 for no repeat;
				// on older devices the amplitudes are left out.
				VibrationEffect effect = VibrationEffect.createWaveform(timing_array, amplitudes_array, Integer.parseInt(rep));
				mVibrator.vibrate(effect);
			} else {
				mVibrator.vibrate(timing_array, Integer.parseInt(rep));
			}
		}
	}

	//取消震动
	public static void VibrateCancel(){
		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}
	/**初始化获取系统粘贴板
	 * @param act
     */
	public static void InitcopyString(Activity act)
	{
		// Must run before copyBoard or pasteBoard, which skip their work while cmb is null.
		cmb=(ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	/**复制到粘贴板
	 * @param Str
	 */
	public static void copyBoard(String Str)
	{
		if (cmb != null){
			if (Str != null){
				// The clip label is null; only the text is stored.
				ClipData clipdata = ClipData.newPlainText(null,Str);
				cmb.setPrimaryClip(clipdata);
			} else {
				Log.d("输入字符串为空","输入字符串为空");
			}
		}
	}
	/**从粘贴板读取文本
	 */
	public static String pasteBoard()
	{
		String result = "";
		if (cmb != null) {
			ClipData clip = cmb.getPrimaryClip();
			// Only the first clip item is read; an empty clipboard, no items or an item without
			// text all give an empty string.
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).getText();
				if (text != null) {
					result = text.toString();
				}
			}
		}
		return result;
	}
	/**
	 * @return 网络类型 ，2G、3G、4G、WIFI，而2G中还有分为GPRS、EGRS等，暂时不做处理，
	 * 3G多分还有WCDMA、CDMA、TD-SCDMA等，暂时也不做处理
	 */
	public static String GetNetworkType() {
		// Stays empty when no network is connected, when the network is neither Wi-Fi nor mobile,
		// or when any exception is caught.
		String strNetworkType = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					strNetworkType = "WIFI";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					String subTypeName = networkInfo.getSubtypeName();
					Log.e("cocos2d-x", "Network getSubtypeName : " + subTypeName);
					int networkType = networkInfo.getSubtype();
					switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11
							return "2G";
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by 14
						case TelephonyManager.NETWORK_TYPE_EHRPD:  //api<11 : replace by 12
						case TelephonyManager.NETWORK_TYPE_HSPAP:  //api<13 : replace by 15
							return "3G";
						case TelephonyManager.NETWORK_TYPE_LTE:    //api<11 : replace by 13
							return "4G";
						default:
							// Unknown mobile subtypes fall back to the subtype name, with three 3G
							// names mapped to "3G"; any other name is returned as is.
							if (subTypeName.equalsIgnoreCase("TD-SCDMA")
									|| subTypeName.equalsIgnoreCase("WCDMA")
									|| subTypeName.equalsIgnoreCase("CDMA2000")) {
								return "3G";
							} else {
								return subTypeName;
							}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strNetworkType;
	}

	/**
	 * Shared by the listener and getLocation; getLocation resets them to 0.0 after building its
	 * result.
	 */
	private static LocationManager locationManager = null;
	private static double latitude = 0.0;
	private static double longitude = 0.0;
	//获取经纬度

	public static LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {

		}
		@Override
		public void onProviderDisabled(String provider) {

		}
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				Toast.makeText(mContext, location.getLongitude() + " " + location.getLatitude(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static String getLocation() {
		try {
			locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
			criteria.setAltitudeRequired(false); // 不要求海拔信息
			criteria.setBearingRequired(false); // 不要求方位信息
			criteria.setCostAllowed(true); // 允许产生资费
			criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

			// Picks the best enabled provider for a coarse, low-power fix and reads only its last
			// known location, falling back to the network provider's; no new fix is requested.
			String provider = locationManager.getBestProvider(criteria, true);
			Location location = locationManager.getLastKnownLocation(provider);

			if(location != null ){
				// 不为空,显示地理位置经纬度
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}else{
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					// 不为空,显示地理位置经纬度
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Values are stored as strings, e.g. {"latitude":"12.5","longitude":"45.25"}; when no
		// location was found, both are "0.0".
		JSONObject json = new JSONObject();
		String result = "";
		try {
			json.put("latitude", ""+latitude);
			json.put("longitude", ""+longitude);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reset, so a later call that finds no location reports 0.0 rather than the previous
		// position.
		latitude = 0.0;
		longitude = 0.0;
		return result;
	}

	/**
	 * Returns versionName and versionCode as strings in JSON; both are empty if the package lookup
	 * fails, and versionName reads "null" when it is unset.
	 */
	public static String getVersionInfo() {
		String versionName = "";
		String versionCode = "";
		String result = "";
		PackageManager pm = mActivity.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = pinfo.versionCode+"";
			versionName = pinfo.versionName+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("versionName", versionName);
			json.put("versionCode", versionCode);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns "sucess" as spelled, or "fail" for any exception thrown by the lookup or the launch.
	 */
	public static String openApp(String packageName) {
		try {
			Intent resolveIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			mContext.startActivity(resolveIntent);
			return "sucess";
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
	}
	//检测apk是否安装
	public static boolean isAppInstalled(String packageName) {
		final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
		try {
			// The installed status comes only from whether NameNotFoundException is thrown; the
			// flag just widens what is fetched.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 压缩图片
	 *
	 * @param bitmap      源图片
	 * @param desFileName 压缩后文件路径
	 * @param maxSize     压缩图片最大值Kb
	 */
	public static void compressBmpToFile(Bitmap bitmap, String desFileName, int maxSize) {
		// 中等规格
		int width = 80;
		int height = 80;
		int options = 80;
		// 源图片
		Bitmap srcBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		bitmap.recycle();
		// 文件输出流
		FileOutputStream out = null;
		// 压缩结果输出流
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 格式压缩结果
		srcBitmap.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
		// JPEG quality starts at 80 and drops by 20% each pass until the size in whole KB fits
		// maxSize: 80, 64, 51, 40 and so on, truncated to int; the division rounds down, so 1.9 KB
		// counts as 1.
		while ((byteArrayOutputStream.toByteArray().length / 1024) > maxSize) {
			// 重置
			byteArrayOutputStream.reset();
			// 计算递减压缩尺寸
			options = (int) (0.8 * options);
			// 格式压缩结果
			srcBitmap.compress(Bitmap.CompressFormat.JPEG, options, byteArrayOutputStream);
		}
		byte[] bytes = byteArrayOutputStream.toByteArray();
		srcBitmap.recycle();
		try {
			// 实例文件
			File compressedFile = new File(desFileName);
			// Any existing file at the path is replaced.
			if (compressedFile.exists()) {
				// 文件存在删除掉
				compressedFile.delete();
			}
			compressedFile.createNewFile();
			out = new FileOutputStream(compressedFile);
			// 压缩结果写入文件
			out.write(bytes);
			out.flush();
			Log.i("Portraits", "srcFileSize:" + compressedFile.length() / 1024);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static int getVersionCode() {
		int code = 0;
		try {
			code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("11111111111111111", "" + code);
		return code;
	}

	/**
	 * The first call creates the button as a full-screen child of the content view; later calls
	 * reuse it, make it visible and show all its buttons. funId is set on both paths.
	 */
	public static void showFloatActionButton(String img, int funId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (floatActionButton != null) {
					setFloatBtnVisible(true);
					floatActionButton.showAllBtn();
					floatActionButton.setClickFunId(funId);
				} else {
					floatActionButton = new DragFloatButton(mContext);

					floatActionButton.setClickFunId(funId);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					mActivity.addContentView(floatActionButton, lp);
					// Measured with unspecified specs right after it is added, before layout runs;
					// that measured size is what setScreenSize receives.
					floatActionButton.measure(0, 0);
					floatActionButton.setScreenSize(floatActionButton.getMeasuredWidth(),
							floatActionButton.getMeasuredHeight());
				}
			}
		});
	}

	/**
	 * Only hides the button; the view stays in the layout so a later show can reuse it.
	 */
	public static void removeFloatActionButton() {
		setFloatBtnVisible(false);
	}

	public static void setFloatBtnVisible(final boolean visible) {
		if (floatActionButton != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (floatActionButton != null) {
						// INVISIBLE keeps the view's layout space, unlike GONE.
						floatActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					}
				}
			});
		}
	}

	public static void restartApp() {
		Log.v("restartApp:", "0");
		// The restart is delegated to LebianSdk with the application context.
		LebianSdk.restartGame(mActivity.getApplicationContext());
	}
}
