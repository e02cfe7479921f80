/*
 * Decides whether the trial period has run out, measured from the app's install time. get() opens
 * the "trial" preferences only once, but it recomputes the install time on every call. That time
 * comes from PackageInfo.firstInstallTime, read through reflection, or from the APK file's
 * modification time when that fails. isExpired compares the install time plus TRIAL_DAYS with now
 * and stores the result; once true has been stored, it is returned without recomputing.
 */
package com.qualario.wear.watchfinder.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qualario.wear.watchfinder.common.defined.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrialManager {

	private static final String TRIAL = "trial";

	private static final String KEY_INSTALL_DATE = "KEY_INSTALL_DATE";
	private static final String KEY_TRAIL_EXPIRED = "KEY_TRAIL_EXPIRED";

    private static final String TAG = TrialManager.class.getSimpleName();

    /**
     * isExpired reads these two fields, so get() must be called before it or sSp is null; the
     * singleton instance itself holds no state.
     */
    private static SharedPreferences sSp;
    private static Date sDate;

	private static final class SingletonHolder{
		public static final TrialManager holder = new TrialManager();
	}

	public static TrialManager get(Context context){		
		if(sSp==null){
			sSp = context.getSharedPreferences(TRIAL, Context.MODE_PRIVATE);
		}
        // The install time is recomputed on every get() call, unlike sSp, which is cached.
        sDate = getInstallTime(context.getPackageManager(), context.getPackageName());
		return SingletonHolder.holder;
	}
	
	public boolean isExpired(){
        boolean expired = sSp.getBoolean(KEY_TRAIL_EXPIRED, false);
		
		// Without an install time, the stored flag is returned unchanged, which is false on a
		// first run.
		if(!expired && sDate!= null){
            Log.d(TAG, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(sDate));
            Calendar cInstallDay = Calendar.getInstance();
            cInstallDay.setTime(sDate);
            cInstallDay.add(Calendar.DATE, Constants.TRIAL_DAYS);
            // For example, an install at noon on day 1 gives noon on day 8, and any later moment
            // sets expired to true.
            expired = cInstallDay.before(Calendar.getInstance());
			// The result is stored even when it is false; once true is stored, the first read
			// short-circuits this whole check on every later call.
			sSp.edit().putBoolean(KEY_TRAIL_EXPIRED, expired).apply();
		}
		return expired;
	}

    private static void setInstallDate(long createDate){
        long installDate = sSp.getLong(KEY_INSTALL_DATE, 0); 
		if(installDate==0){
	    	sSp.edit().putLong(KEY_INSTALL_DATE, createDate).apply();
	    }
    }

    private static Date getInstallTime(PackageManager packageManager, String packageName){
        // Order matters here: the package manager's first-install time wins, and the APK timestamp
        // is used only when that call returns null.
        return firstNonNull(installTimeFromPackageManager(packageManager,packageName),apkUpdateTime(packageManager,packageName));
    }

    private static Date apkUpdateTime(PackageManager packageManager, String packageName) {
        Date date = null;
        try
        {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            File file = new File(applicationInfo.sourceDir);
            // The APK file's timestamp can be later than the first install, so this fallback may
            // shorten how long the trial appears to have run.
            date = file.exists() ? new Date(file.lastModified()) : null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return date;
    }

    private static Date installTimeFromPackageManager(PackageManager packageManager, String packageName) {
        Date date = null;
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            // The public field is read by reflection; if it is absent, the NoSuchFieldException
            // path yields null and the caller falls back to the APK time.
            Field field = PackageInfo.class.getField("firstInstallTime");
            long timestamp = field.getLong(packageInfo);
            date = new Date(timestamp);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException ignored)
        {
            date = null;
        }
        return date;
    }

    /**
     * Returns the first non-null argument, or null when all arguments are null or none are passed.
     */
    private static Date firstNonNull(Date... dates) {
        for (Date date : dates) {
            if (date != null)
                return date;
        }
        return null;
    }
}
