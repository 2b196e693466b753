/*
 * Static bridge between the Cocos game script and Android: the script calls these methods to list
 * installed apps and save their icons, play a timed focus track, collect logcat output, share an
 * image, check the network and screen, and open permission and settings screens. Results the
 * script waits for go back through AppActivity.InfoToJs on the game thread, either from a worker
 * thread (the app list) or from the activity callbacks onActivityResult and
 * onRequestPermissionsResult. State is shared through static fields: appActivity, which many
 * methods dereference and so must be set first; the single focusMediaPlayer; the popup texts,
 * which are mirrored into FocusUtils; and one preferences file holding the device id and the last
 * destroy time.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import com.cocos.game.libmindfulness.MindfulnessManagerWrapper;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosEditBox;
import com.cocos.lib.CocosHelper;

public class Utils {
    public static final int ANDROID_VERSION_POPUP_WINDOW = 29;
    private static final String TAG = "Utils";
    /**
     * Preferences file name used by both getUUID and saveOnDestroyLocal, so the id and the destroy
     * time share one file.
     */
    private static final String PREFS_NAME = "Utils";
    /** NotificationUtil.requestNotificationPermission asks with this code. */
    public static final int REQUEST_NOTIFICATION_CODE = 101;
    /**
     * The one focus-track player; null whenever nothing is playing, which is how playLoopMusic
     * tells it may build a new one.
     */
    private static MediaPlayer focusMediaPlayer = null;
    /**
     * Methods that use this dereference it without a null check, so it must be assigned before
     * they run.
     */
    public static AppActivity appActivity;
    /**
     * Fragments of package names; the last two entries also appear in specialBlackList.
     */
    public static final String[] systemBlackList = new String[]{"youtube","snapchat","whatsapp","instagram","com.zhiliaoapp.musically", "com.qihoo.magic", "com.miui.securityadd"};
    /**
     * checkInSpecialBlackList tests these as substrings, so any package whose name contains one of
     * them is dropped.
     */
    private static String[] specialBlackList = {"com.qihoo.magic", "com.miui.securityadd"};//这个名单中的应用不在应用列表中显示


    /**
     * Masks out the size bits of screenLayout and compares them with LARGE, so both LARGE and
     * XLARGE screens count as a pad.
     */
    public static boolean isPad() {
        boolean result = (AppActivity.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "isPad result = " + result);
        return result;
    }

    //获取当前应用的名称
    public static String getAppName(Context context) {
        // Reads the label through its resource id, so the string comes back in the current locale;
        // null is returned only when the package lookup fails.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Packages whose activities handle ACTION_DIAL, one entry per matching activity, so a package
     * can appear more than once.
     */
    public static List<String> getPackagesOfDialerApps(Context context) {
        List<String> packages = new ArrayList<>();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DIAL);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolves = pm.queryIntentActivities(i, 0);
        for (ResolveInfo res : resolves) {
            packages.add(res.activityInfo.applicationInfo.packageName);
        }
        return packages;
    }

    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull final Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size; Bitmap.createBitmap rejects a width or
        // height that is not positive, which a drawable without an intrinsic size reports.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Runs on a new thread, since it walks every installed package and writes an icon file for
     * each. Dialer, system and special-list packages are skipped, as is this app itself; each kept
     * app becomes "label:package". The entries are sorted for the given language, joined with ";"
     * and handed to sendPkgInfoList.
     */
    public static void getPKList(String language) {
        Runnable workThread = new Runnable() {
            @Override
            public void run() {
                Context context = AppActivity.getContext();
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                List<String> application = new ArrayList<>();//用来装填不是系统应用的其他app名称和包名
                for (PackageInfo pInfo : packages) {
                    String pkName = pInfo.packageName;
                    // The dialer list is queried again for every package.
                    if (getPackagesOfDialerApps(context).contains(pkName)) { // 去掉拨号应用
                        continue;
                    }
                    if (AppActivity.isSystemApp(pInfo.packageName)) {  //去掉系统应用
                        continue;
                    }
                    if (context.getPackageName().equals(pkName)) {  //去除本应用自身
                        continue;
                    }
                    if (checkInSpecialBlackList(pkName)) {
                        continue;
                    }
                    String appname = pInfo.applicationInfo.loadLabel(packageManager).toString();
                    // A failed icon save only logs, so that app still appears in the list without
                    // its icon.
                    try {
                        saveInternalStorage(pkName, AppActivity.getContext().getPackageManager().getApplicationIcon(pkName));
                    } catch (Exception e) {
                        Log.d(TAG, "getPKList icon error = " + e);
                    }
                    application.add(appname + ":" + pkName);
                }
                Locale locale = getLocaleByLanguage(language);
                // The label comes first in each entry, so sorting the whole string orders apps by
                // their visible name.
                application = sortStrList(application, locale);
                final String pkList = StringUtils.join(application.toArray(), ";");
                sendPkgInfoList(pkList);
            }
        };
        Thread thread = new Thread(workThread);
        thread.start();
    }

    /**
     * Substring match, not equality: a package named with any listed fragment anywhere in it
     * returns true.
     */
    private static boolean checkInSpecialBlackList(String name) {
        boolean result = false;
        for (int i = 0, len = specialBlackList.length; i < len; i++) {
            if (name.contains(specialBlackList[i]) ) {
                result = true;
                Log.i("Focus", ("in specialBlackList"));
                break;
            }
        }
        return result;
    }

    private static void sendPkgInfoList(final String pkList) {
        Log.d(TAG, "getPKList pkList = " + pkList);
        // The list is built on a worker thread, but the script side is called only from the game
        // thread.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.InfoToJs("AppListLoadSuccess", pkList);
            }
        });
    }

    /**
     * Writes the icon as PNG at full quality into the Cocos writable path, with dots replaced by
     * underscores, so a package such as com.example.app becomes com_example_app.png.
     * FileOutputStream truncates, so a later save overwrites an earlier one.
     */
    private static void saveInternalStorage(String pkName, Drawable drawable) {
        pkName = pkName.replace(".", "_");
        try {
            File f = new File(CocosHelper.getWritablePath() + "/" + pkName + ".png");
            f.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                Bitmap bitmap = getBitmapFromDrawable(drawable);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveInternalStorage error = " + e);
        }
    }

    /**
     * Saves the icon of one package the same way as getPKList; a missing package only logs.
     */
    public static void getAppIconByPackageName(String packageName) {
        try {
            saveInternalStorage(packageName, AppActivity.getContext().getPackageManager().getApplicationIcon(packageName));
        } catch (Exception e) {
            Log.e(TAG, "getIcon error = " + e);
            e.printStackTrace();
        }
    }
    /**
     * Replaces the allow-list held by PhoneUsageStats. Arrays.asList gives a fixed-size list, and
     * an input of "" still splits into one element, an empty string.
     */
    public static void saveNativeWhiteList(String pkgList){
        String[] whiteList = pkgList.split(";");
        PhoneUsageStats.wList = Arrays.asList(whiteList);
    }
    /**
     * Plays the asset so that it lasts exactly needFocusSecond seconds: it skips into the first
     * pass and then repeats the whole clip. Nothing happens while a player already exists;
     * stopLoopMusic must run first.
     */
    public static void playLoopMusic(String path, final int needFocusSecond) {
        Log.d(TAG, "playLoopMusic needFocusSecond = " + needFocusSecond);
        try {
            if (focusMediaPlayer == null) {
                Log.d(TAG, "playLoopMusic path = " + path);
                focusMediaPlayer = new MediaPlayer();
                AssetFileDescriptor fileDescriptor = CocosActivity.getContext().getAssets().openFd(path);
                focusMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
                
                fileDescriptor.close();
                focusMediaPlayer.prepare();
                focusMediaPlayer.setLooping(false);
                //获取音频的长度
                int dura = focusMediaPlayer.getDuration() / 1000;
                Log.d(TAG, "playLoopMusic dura = " + dura);
                //计算需要循环播放的次数
                float loop = ((float) needFocusSecond) / dura;
                Log.d(TAG, "playLoopMusic loop = " + loop);
                // One pass is the partial first play, so extra full repeats = ceil(need / length)
                // - 1. Example: length 60, need 150 gives 2.5, ceil 3, so 2 repeats.
                int loopTimes = ((int) Math.ceil(loop)) - 1;
                Log.d(TAG, "playLoopMusic loopTimes = " + loopTimes);
                loopTimes = loopTimes >= 0 ? loopTimes : 0;
                // The seek skips just enough of the first pass to make up the total. With length
                // 60, need 150 and 2 repeats: 60*3 - 150 = 30, so it starts at 30 s and plays 30 +
                // 60 + 60 = 150 s. With need 40: 0 repeats, start 20, 40 s played.
                int startPosition = dura * (loopTimes + 1) - needFocusSecond;
                Log.d(TAG, "playLoopMusic startPosition = " + startPosition);
                focusMediaPlayer.seekTo(startPosition * 1000);
                final int totalLoopTimes = loopTimes;
                focusMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // The listener counts its own repeats; once maxLoops is reached the next
                    // completion releases the player through stopLoopMusic.
                    int maxLoops = totalLoopTimes;
                    int count = 0;

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (count < maxLoops) {
                            count++;
                            Log.d(TAG, "playLoopMusic onCompletion count = " + count);
                            focusMediaPlayer.seekTo(0);
                            focusMediaPlayer.start();
                        } else {
                            stopLoopMusic();
                        }
                    }
                });
                focusMediaPlayer.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "playLoopMusic setDataSource error = " + e);
            // A player that failed to start is released, so a later call can build a new one.
            if (focusMediaPlayer != null) {
                focusMediaPlayer.release();
                focusMediaPlayer = null;
            }
        }
    }

    /**
     * Stops and releases the player and clears the field, so the next playLoopMusic builds a fresh
     * one.
     */
    public static void stopLoopMusic() {
        if (focusMediaPlayer != null) {
            focusMediaPlayer.stop();
            focusMediaPlayer.release();
            focusMediaPlayer = null;
        }
    }

    /**
     * Sorts the given list in place and returns that same list; Collator orders by the locale's
     * rules rather than by raw char codes.
     */
    private static List<String> sortStrList(List<String> items, Locale locale) {
        Comparator<Object> compare = Collator.getInstance(locale);
        Collections.sort(items, compare);
        return items;
    }

    /**
     * Matching is exact and case-sensitive ("zh-TW" falls to English), and any unknown code gives
     * English. The language must not be null, since a switch on a null String throws.
     */
    private static Locale getLocaleByLanguage(String language) {
        Locale locale = Locale.ENGLISH;
        switch (language) {
            case "zh":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-tw":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "ja":
                locale = Locale.JAPAN;
                break;
            case "ko":
                locale = Locale.KOREAN;
                break;
            case "en":
            default:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }


    /**
     * If reading fails partway, whatever lines were read before the error are still returned.
     */
    public static String getNativeLog() {
        StringBuilder records = new StringBuilder();
        try {
            readLogcat(records);
        } catch (IOException ex) {
            Log.e(TAG, "getNativeLog err : " + ex);
        }
        return records.toString();
    }

    /** Appends one logcat dump to records, a line each. */
    private static void readLogcat(StringBuilder records) throws IOException {
        // "-d" makes logcat print the current buffer and exit, so the read loop ends at end of
        // output instead of waiting for new lines.
        String[] args = {"logcat", "-d"};
        Process logcatProcess = Runtime.getRuntime().exec(args);
        InputStream inputstream = logcatProcess.getInputStream();
        InputStreamReader insreader = new InputStreamReader(inputstream);
        BufferedReader reader = new BufferedReader(insreader);

        String line = reader.readLine();
        while (line != null) {
            records.append(line).append("\n");
            line = reader.readLine();// 接着读下一行
        }
        reader.close();
        logcatProcess.destroy();
    }

    /**
     * Appends a fresh logcat dump to log.txt in the app's files directory and returns that path.
     * The file grows with each call until clearNativeLog empties it. The path is returned even
     * when the dump or the write fails.
     */
    public static String getNativeLogPath() {
        StringBuilder records = new StringBuilder();
        Context context = AppActivity.getContext();
        String path = context.getFilesDir() + "/" + "log.txt";
        try {
            readLogcat(records);

            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    Log.e(TAG, "getNativeLogFilePath createNewFile err : " + e);
                }
            }
            // Append mode keeps earlier dumps; newLine separates this dump from the next one.
            try (FileWriter fileWriter = new FileWriter(file, true);
                 BufferedWriter bufferWriter = new BufferedWriter(fileWriter)) {
                bufferWriter.write(records.toString());
                bufferWriter.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            Log.e(TAG, "getNativeLog err : " + ex);
        }
        return path;
    }

    /**
     * A FileWriter opened without append truncates the file to zero length; nothing happens if the
     * file does not exist yet.
     */
    public static void clearNativeLog() {
        Context context = AppActivity.getContext();
        String path = context.getFilesDir() + "/" + "log.txt";
        File f = new File(path);
        if (f.exists()) {
            try {
                FileWriter fileWriter = new FileWriter(f);
                fileWriter.write("");
                fileWriter.flush();
                fileWriter.close();

            } catch (Exception e) {
                Log.e(TAG, "clearNativeLog err : " + e);
            }
        }
    }
    /**
     * nativeShare starts its chooser with this code, and onActivityResult matches it.
     */
    private static final int REQUEST_SHARE_CODE = 100;

    /**
     * Only a share result with RESULT_OK is reported to the script, on the game thread; cancelled
     * shares and all other request codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult : " + requestCode  + ";" + resultCode + ";" + data);
        if (requestCode == REQUEST_SHARE_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.InfoToJs("nativeShareSuccess", "");
                    }
                });   
            }
        }
    }

    /**
     * Shares an image from the app's files directory through the system chooser. From Android N a
     * content URI from FileProvider, with authority package name + ".fileprovider", is sent with a
     * read grant; older versions get a plain file URI.
     */
    public static void nativeShare(String fileName) {
        File file = new File(appActivity.getFilesDir() + "/" + fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(appActivity, appActivity.getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        Intent newIntent = Intent.createChooser(intent, "");
        appActivity.startActivityForResult(newIntent, REQUEST_SHARE_CODE);
    }

    /**
     * From Android M the active network must offer internet and be validated by the system, so a
     * network that is connected but unvalidated reports false. Earlier versions only check that
     * the active network is connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                return ni != null && ni.isConnected();
            } else {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    boolean networkAvail = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    return networkAvail;
                }
            }
        }
        return false;
    }


    /**
     * True only on Android P and above when the window reports a display cutout. Root insets are
     * null until the decor view is attached, so an early call returns false.
     */
    public static boolean hasNotch() {
        boolean ret = false;
        View decorView = appActivity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && null != decorView) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null != windowInsets) {
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (null != cutout) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static void setEditTextMaxHeight(final int max) {
        CocosEditBox.setEditTextMaxHeight(max);

    }
    public static void setEditText(final String editTextStr) {
        CocosEditBox.setEditText(editTextStr);
    }

    /**
     * Picks a settings component by SDK band; below LOLLIPOP it returns null.
     */
    public static ComponentName getHuaWeiComponentName(){
        ComponentName cn = null;
        Log.i(TAG, "allowInBackground");
        int sdkInt = Build.VERSION.SDK_INT;
        if(sdkInt >= Build.VERSION_CODES.P) {
            cn = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        }else if(sdkInt >= Build.VERSION_CODES.O) {
            cn = ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
        }else if(sdkInt >= Build.VERSION_CODES.M) {
            cn = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
        }else if(sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            cn = ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity");
        }

        return cn;
    }

    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * Opens the manufacturer's auto-start screen, chosen by an exact, case-sensitive match on
     * Build.MANUFACTURER. Unknown makers get this app's details page instead.
     */
    public static void allowInBackground() {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e(TAG, "******************MANUFACTURER：" + getMobileType());
            ComponentName cn = null;
            if (getMobileType().equals("Xiaomi")) {
                cn = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("Letv")) {
                // This branch sets only an action, and cn stays null, so the intent resolves by
                // action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equals("samsung")) {
                cn = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                cn = getHuaWeiComponentName();
            } else if (getMobileType().equals("vivo")) {
                cn = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (getMobileType().equals("Meizu")) {
                cn = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (getMobileType().equals("OPPO")) {
                cn = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (getMobileType().equals("ulong")) {
                cn = new ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
            } else {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", appActivity.getPackageName(), null));
            }
            // In the fallback branch cn is null, so the intent resolves by its action and data.
            intent.setComponent(cn);
            appActivity.startActivity(intent);
        } catch (Exception ex) {
        }
    }
    /**
     * Before Android M overlay drawing needs no runtime grant, so the result is always true there.
     */
    public static boolean checkPopupWindowPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.canDrawOverlays(appActivity);
        } 
        return hasPermission;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void applyPopupWindowPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + appActivity.getPackageName()));
        // Request code 0 is not matched by onActivityResult, so the grant must be checked again
        // afterwards with checkPopupWindowPermission.
        appActivity.startActivityForResult(intent, 0);
    }
    public static String popupWindowDesc;
    public static String popupWindowBtnDesc;

    /**
     * Kept here and passed on to FocusUtils, so both classes hold the same texts.
     */
    public static void setupPopupWindowInfo(String p_popupWindowDesc, String p_popupWindowBtnDesc) {
        popupWindowDesc = p_popupWindowDesc;
        popupWindowBtnDesc = p_popupWindowBtnDesc;
        FocusUtils.setupPopupWindowInfo(p_popupWindowDesc, p_popupWindowBtnDesc);
    }

    /**
     * True when this package is among the enabled notification listeners.
     */
    public static boolean checkNotificationUsePermission() {
        Set<String> notificationPackages = NotificationManagerCompat.getEnabledListenerPackages(appActivity);
        return notificationPackages.contains(appActivity.getPackageName());
    }

    public static void applyNotificationUsePermission() {
        try {
            Intent intent = null;
            // The named constant was added in API 22; older versions use the literal action
            // string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) { //设置通知监听权限
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            appActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the package is a home launcher or its name contains the fragment from
     * getRecentPackageNames.
     */
    public static boolean isHome(String packageName) {
        boolean isHome = getLauncherPackageNames(appActivity).contains(packageName);
        boolean isRecent = packageName.contains(getRecentPackageNames(appActivity));
        Log.d(TAG, "isHome: "+isHome);
        Log.d(TAG, "isRecent: "+isRecent);
        return isHome || isRecent;
    }
    private static List<String> getLauncherPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits the result to home activities that accept the default
        // category.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            names.add(resolveInfo.activityInfo.packageName);
        }
        return names;
    }


    /**
     * From LOLLIPOP, reads usage stats for the last second and returns the package with the latest
     * lastTimeUsed. For example, times 100, 300 and 200 pick the second entry. It returns "" when
     * there are no stats and null when the service is missing. Earlier versions take the top
     * activity of the first running task.
     */
    public static String getTopApp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String topPackageName = "";
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if(usageStatsManager!=null) {
                long time = System.currentTimeMillis();
                // This needs the usage access grant, which the user gives in settings.
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);
                Log.d(TAG, "getTopApp app packagename: " + stats.size());
                // 取得最近运行的一个app，即当前运行的app
                if ((stats != null) && (!stats.isEmpty())) {
                    int j = 0;
                    for (int i = 0; i < stats.size(); i++) {
                        if (stats.get(i).getLastTimeUsed() > stats.get(j).getLastTimeUsed()) {
                            j = i;
                        }
                    }
                    topPackageName = stats.get(j).getPackageName();
                }
                Log.d(TAG, "getTopApp app packagename: " + topPackageName);
                return topPackageName;
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            ComponentName topActivity = runningTaskInfo.get(0).topActivity;
            return topActivity.getPackageName();
        }
        return null;
    }

    /**
     * Opens the battery-optimization list from Android M; on older versions nothing happens.
     */
    public static void applyBatteryOptimizeSetting() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                AppActivity.getContext().startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "applyBatteryOptimizeSetting error: " + e);
        }
    }
    public static String popupWindowSuccessWord = "";
    public static String popupWindowFailWord = "";
    /**
     * Stored here and passed on to FocusUtils, like setupPopupWindowInfo.
     */
    public static void initPopupWindowDescWord(String successWord, String failWord) {
        popupWindowSuccessWord = successWord;
        popupWindowFailWord = failWord;
        FocusUtils.initPopupWindowDescWord(successWord, failWord);
    }
    
    /**
     * Zero means no popup alarm has been recorded; otherwise this is a time in milliseconds.
     */
    public static long popupWindowTime;
    public static final int PopupWindowLimitSeconds = 20;
    /**
     * Passes while no time is set or while no more than 20 whole seconds have gone by since it.
     * For example, 20999 ms gives 20, which passes, and 25000 ms gives 25, which fails.
     */
    public static boolean checkPopupWindowAlarmSuccess() {
        if(popupWindowTime == 0) {
            return true;
        }
        long seconds = (System.currentTimeMillis() - popupWindowTime) / 1000;
        boolean result = seconds > PopupWindowLimitSeconds ? false : true;
        Log.d(TAG, "checkPopupWindowAlarmSuccess result = " + result);
        return result;
    }

    /**
     * Converts seconds to milliseconds for phoneState; with no phoneState yet it reports true.
     */
    public static boolean handleLoginQueryUsageStats(int seconds) {
        boolean result = false;
        if(AppActivity.phoneState == null) {
            result = true;
        } else {
            result =  AppActivity.phoneState.handleLoginQueryUsageStats(seconds * 1000, "true");
        }

        return result;
    }
    /**
     * Returns a fixed fragment that isHome matches as a substring, so any package whose name
     * contains it counts as home.
     */
    private static String getRecentPackageNames(Context context) {
        return "systemui";
    }


    /**
     * Plain forward, so callers of Utils need not reach AppActivity.
     */
    public static void InfoToJs(final String method, final String value) {
        AppActivity.InfoToJs(method, value);
    }

    /**
     * The started activity, or null before AppActivity.onCreate has run.
     */
    public static AppActivity getSafeActivity() {
        return appActivity;
    }

    /**
     * matches tests the whole string, so "00a" fails and only strings made entirely of zeros pass.
     */
    public static boolean checkStrIsAllZero(String str) {
        return str.matches("0+");
    }

    /**
     * Made once and kept in the preferences, so the id stays the same across calls and starts.
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Denials of the requests that AppActivity's own switch does not take: the notification
     * permission (101) and activity recognition (MindfulnessManagerWrapper.ExtraRequestCode).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_NOTIFICATION_CODE && requestCode != MindfulnessManagerWrapper.ExtraRequestCode) {
            return;
        }
        // Only the first result is checked; an empty result array, which a cancelled request
        // gives, reports nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            InfoToJs("onRequestPermissionsDenied", permissions[0]);
        }
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    /**
     * Releases the focus player so it does not outlive the activity.
     */
    public static void onDestroy() {
        stopLoopMusic();
    }

    /**
     * Stored under "onDestroyTime" in the same preferences file as the device id; apply writes in
     * the background.
     */
    public static void saveOnDestroyLocal(String time) {
        appActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("onDestroyTime", time).apply();
    }

    public static void openAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", appActivity.getPackageName(), null));
        // NEW_TASK lets the settings screen open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appActivity.startActivity(intent);
    }
}
