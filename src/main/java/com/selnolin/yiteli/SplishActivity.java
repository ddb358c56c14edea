/*
 * Shows a splash screen for two seconds and then opens either the three-page guide or
 * MainActivity. The guide is chosen when the "splish" preference is empty or the stored "Version"
 * is missing or older than the installed versionName; otherwise MainActivity opens. Push is
 * registered with an empty tag and both callbacks ignore the result. The wait runs on a background
 * thread and the next activity is started through runOnUiThread.
 */
package com.selnolin.yiteli;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selnolin.yiteli.util.PreferencesUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class SplishActivity extends BaseActivity {
    private String id = "";
    private String splish = "";
    private PreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish);

        id = PreferencesUtils.getString(SplishActivity.this, "uid");
        splish = PreferencesUtils.getString(SplishActivity.this, "splish");

        String Version = PreferencesUtils.getString(SplishActivity.this, "Version");

        boolean isNew = false;
        // Shows the guide when no version is stored, or when the stored version is older. Versions
        // are compared part by part, so "1.1" < "1.2" and "1.9" < "1.10" trigger it.
        if (TextUtils.isEmpty(Version)) {
            isNew = true;
        } else if (compareVersions(Version, getVersion()) < 0) {
            isNew = true;
        } else {
            isNew = false;
        }
        //信鸽推送
        XGPushConfig.getToken(this);
        // An empty tag here, unlike MainActivity, which tags with the uid after login.
        XGPushManager.setTag(this, "");
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
        // "splish" is set to "1" only by the guide's last page, so users who never finished the
        // guide see it again.
        if (splish == null || "".equals(splish) || isNew) {
            new Thread() {
                public void run() {
                    // The sleep runs on its own thread so the splash layout stays responsive;
                    // starting the next activity is posted back to the UI thread.
                    SystemClock.sleep(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The current version is saved only when the guide is shown, so the
                            // next launch of the same version skips it once "splish" is also set.
                            PreferencesUtils.putString(SplishActivity.this, "Version", getVersion());
                            Intent intent = new Intent(SplishActivity.this, Splish_PagerActivity.class);
                            startActivity(intent);
                            // finish() removes the splash from the back stack, so back from the
                            // next screen does not return here.
                            finish();

                        }
                    });
                }
            }.start();
        } else {
            new Thread() {
                public void run() {
                    SystemClock.sleep(2000);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(SplishActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Returns the installed versionName, or "1.0" if the package lookup fails.
     */
    public String getVersion() {
        PackageManager manager = this.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.0";
        }

        return version;
    }

    /**
     * Compares two versionNames by their dot-separated numbers, a missing part counting as 0:
     * negative when a is older than b, so "1.0" < "1.0.1" < "1.2" < "1.10".
     */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Parts beyond the shorter array count as 0. For example, "1.9" vs "1.10": 1 = 1, then
            // 9 < 10 gives a negative result. A part that is not a plain integer makes parseInt
            // throw NumberFormatException.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
