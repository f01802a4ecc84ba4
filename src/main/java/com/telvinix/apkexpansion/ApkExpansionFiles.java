/*
 * Runs a Google Play license check whose policy also carries the APK expansion-file download
 * details, and exposes those details once the check allows access. start builds the policy from
 * the package name and the device's ANDROID_ID, clears any stored policy state, and fires an
 * asynchronous checkAccess. The license callback stores its outcome in the shared static
 * sCheckSuccess and forwards it to any registered ApkExpansionFilesCallback. The URL, name and
 * size getters answer only after that outcome is CHECK_ALLOW, and needDownload compares the files
 * on disk with those expected sizes. setCallback must run before the result arrives, or the
 * notification is missed.
 */
package com.telvinix.apkexpansion;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;

public class ApkExpansionFiles
{
	//检测结果
	public static final int CHECK_WAIT			= 0;
	public static final int CHECK_ALLOW			= 1;
	public static final int CHECK_NOT_ALLOW		= 2;
	public static final int CHECK_ERROR			= 3;
	
	//URL索引
	public static final int MAIN_FILE_URL_INDEX		= 0;		//主文件
	public static final int PATCH_FILE_URL_INDEX	= 1;		//补丁文件
	
	/**
	 * Salt for the policy cipher, combined in start with the package name and device id.
	 */
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private static Context sContext;		//上下文对象引用
	private static AESObfuscator sObfuscator;
	private static APKExpansionPolicy sAEP;
	private static String sDeviceId;
	private static String BASE64_PUBLIC_KEY;
	private static LicenseChecker sChecker;
	private static int sCheckSuccess;								//检测结果
	private static ApkExpansionFilesCallback sCallback = null;		//回调对象接口引用
	
	public static void start(Context ctx, String pk)
	{
		sContext = ctx;
		sCheckSuccess = CHECK_WAIT;
		sDeviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		sObfuscator = new AESObfuscator(SALT, sContext.getPackageName(), sDeviceId);
        sAEP = new APKExpansionPolicy(sContext, sObfuscator);
        // Clears policy state saved by an earlier run, so the URLs, names and sizes come from this
        // check's response.
        sAEP.resetPolicy();
		BASE64_PUBLIC_KEY = pk;
        sChecker = new LicenseChecker(sContext, sAEP, BASE64_PUBLIC_KEY);
        
        // checkAccess returns at once and the outcome arrives later through one of the methods
        // below, so sCheckSuccess reads CHECK_WAIT until then.
        sChecker.checkAccess(new LicenseCheckerCallback() 
        {
            public void allow(int policyReason) 
            {
            	sCheckSuccess = CHECK_ALLOW;
            	if (sCallback != null)
            	{
            		sCallback.onSuccess();
            	}
                Log.w("APK_EXPANSION", "Check allowed");
            }

            public void dontAllow(int policyReason) 
            {
            	sCheckSuccess = CHECK_NOT_ALLOW;
            	if (sCallback != null)
            	{
            		// onError gets CHECK_NOT_ALLOW here and CHECK_ERROR in applicationError,
            		// letting the listener tell a refusal from a failure.
            		sCallback.onError(sCheckSuccess);
            	}
            	Log.w("APK_EXPANSION", "Check did not allow");
            }

            public void applicationError(int errorCode) 
            {
            	sCheckSuccess = CHECK_ERROR;
            	if (sCallback != null)
            	{
            		sCallback.onError(sCheckSuccess);
            	}
            	Log.w("APK_EXPANSION", "Check error");
            }
        });
	}
	
	//获取下载URL
	public static String getExpansionURL(int index)
	{
		// Returns null while the check is pending, refused or failed, for example when called
		// before allow has run.
		return (sCheckSuccess == CHECK_ALLOW) ? sAEP.getExpansionURL(index) : null;
	}
	
	//获取APK扩展文件名
	public static String getExpansionFileName(int index)
	{
		return (sCheckSuccess == CHECK_ALLOW) ? sAEP.getExpansionFileName(index) : null;
	}

	//获取APK扩展文件大小
	public static long getExpansionFileSize(int index)
	{
		// Returns 0 when no size is known because the check has not allowed access.
		return (sCheckSuccess == CHECK_ALLOW) ? sAEP.getExpansionFileSize(index) : 0;
	}
	
	//获取APK扩展文件目录
	public static String getExpansionFilesDir()
	{
		String rets;
		// Builds external storage + "/Android/obb/" + package + "/", with a trailing slash so
		// callers can append a file name; needs start to have set sContext.
		rets = Environment.getExternalStorageDirectory().toString() + "/Android/obb/" + sContext.getPackageName() + "/";
		File f = new File(rets);
		if (!f.exists())
		{
			// The result of mkdirs is not checked, and the path is returned either way.
			f.mkdirs();
		}
		return rets;
	}
	
	//获取APK扩展文件个数
	public static int getExpansionFilesCount()
	{
		// Reads the policy directly, without the CHECK_ALLOW test the other getters use, so start
		// must have run first.
		return sAEP.getExpansionURLCount();
	}
	
	//判断是否需要下载APK扩展文件
	public static boolean needDownload()
	{
		if (sCheckSuccess == CHECK_ALLOW)
		{
			int ecount = getExpansionFilesCount();
			for (int ixe = 0; ixe < ecount; ixe++)
			{
				// A file counts as present only at the exact expected length: expected 1000 bytes
				// with 900 on disk makes this return true.
				File f = new File(getExpansionFilesDir() + getExpansionFileName(ixe));
				if (!f.exists() || f.length() != getExpansionFileSize(ixe))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// A pending, refused or failed check is treated as needing a download.
			return true;
		}
	}

	//获取APK扩展文件检查是否成功
	public static int checkSuccessed()
	{
		return sCheckSuccess;
	}
	
	//设置回调对象
	public static void setCallback(ApkExpansionFilesCallback callback)
	{
		sCallback = callback;
	}
}
