/*
 * Starts the app. onCreate stores the current font scale, settles the app language from the saved
 * locale preference or the system locale, applies it to the resources before super.onCreate, loads
 * a language-specific splash image with Picasso, then opens MainActivity and finishes.
 * downloadStickerData builds one download for every tray image and sticker of each pack in
 * StickerPackRepository and saves it under a per-pack folder. It re-encodes finished images as
 * WebP and opens MainActivity once every download has ended in success or error. Storage
 * permission requests go out through ensureStoragePermission and requestStoragePermissionOnce, and
 * their results come back to onRequestPermissionsResult, where code 36867 re-runs the download.
 */
package org.lornero.wifihk.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.a_2;

import com.zalrano.wifihk.whatsappsticker.StickerImage;
import com.zalrano.wifihk.whatsappsticker.StickerPack;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import downloader.DownloadListener;
import downloader.DownloadRequest;
import downloader.DownloadTask;
import downloader.DownloadBuilder;

import org.lornero.wifihk.R;

import stickerdata.StickerImageRequest;
import stickerdata.StickerPackRepository;
import util.AppConfig;
import util.AppLogger;

public class SplashActivity extends AppCompatActivity {
    private String logTag = "SplashActivity";
    private ImageView splashImage;
    private SplashActivity activity = this;
    private ProgressDialog loadingDialog;
    /**
     * Set by onCreate to the locale it applied to the resources.
     */
    private Locale locale = null;

    private boolean imagesDownloaded = false;
    private boolean initialized = false;
    /**
     * True while a request from requestStoragePermissionOnce awaits its result;
     * onRequestPermissionsResult clears it.
     */
    private boolean permissionRequestPending = false;
    /**
     * Set when requestStoragePermissionOnce is called while a request is still pending, so
     * onRequestPermissionsResult sends one more request afterwards.
     */
    private boolean permissionRetryPending = false;

    /**
     * Returns true when the storage permission is missing and has been requested.
     */
    private boolean ensureStoragePermission() {
        int hasWriteStorageAccess = a_2.a(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When a rationale should be shown, a dialog offers to request again with code 36867 or
        // cancel; otherwise the request goes out directly. Either way true is returned at once,
        // before the user answers, so callers must stop and wait for onRequestPermissionsResult.
        if (hasWriteStorageAccess != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.g(R.string.snackbar_get_external_storage);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    36867);
                        } else {
                            dialogInterface.dismiss();
                        }
                    }
                };
                builder.n(R.string.sncakbar_action_try_again, listener);
                builder.i(R.string.btn_dialog_cancel, listener);
                builder.a().show();

            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        36867);
            }
            return true;
        }
        return false;
    }

    private void loadSplashImage(){
        AppLogger.log(logTag, "url" + AppConfig.getBaseUrl() + "/splash/TC.png");

        // Reads the preference that onCreate writes: "zh_TW" and "zh_CH" pick TC.png and SC.png,
        // and any other value, including a missing preference, loads EN.png from the same base
        // URL.
        String r = PreferenceManager.getDefaultSharedPreferences(activity).getString(getString(R.string.preferences_key_locale), "");

        switch (r){
            case "zh_TW":
                Picasso.get()
                        .load(AppConfig.getBaseUrl() + "/splash/TC.png")
                        .into(splashImage);
                break;
            case "zh_CH":
                Picasso.get()
                        .load(AppConfig.getBaseUrl() + "/splash/SC.png")
                        .into(splashImage);
                break;
            default:
                Picasso.get()
                        .load(AppConfig.getBaseUrl() + "/splash/EN.png")
                        .into(splashImage);
                break;
        }
    }


    /**
     * Keeps at most one request with code 36866 outstanding; a call made while one is pending only
     * queues a retry, which onRequestPermissionsResult sends after the current result arrives.
     */
    private void requestStoragePermissionOnce() {
        if (permissionRequestPending) {
            permissionRetryPending = true;
            return;
        }
        permissionRetryPending = false;
        permissionRequestPending = true;
        ActivityCompat.requestPermissions(activity,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                36866);
    }



    private void downloadStickerData(){
        // Stops here while a permission request is outstanding; a result with code 36867 calls
        // this method again, and the check repeats.
        if (ensureStoragePermission()) {
            return;
        }
        showLoadingDialogRes(R.string.dialog_downloading_data_message);
        // One request for each pack's tray image plus one for each sticker. Its size is the count
        // the listener waits for; for example, two packs with three stickers each give 2 + 6 = 8
        // requests.
        ArrayList<StickerImageRequest> imageRequests = new ArrayList<>();
        // Collects the path of every task that has ended, whether it succeeded or failed; shared
        // by onCompleted and onError.
        ArrayList<String> fileList = new ArrayList<>();
        for (StickerPack p : StickerPackRepository.getInstance().getStickerPackData().getStickerPacks()) {
            imageRequests.add(new StickerImageRequest(p.assetLocation, p.identifier, p.trayImageFileName));
            for (StickerImage i : p.getStickers()) {
                imageRequests.add(new StickerImageRequest(p.assetLocation, p.identifier, i.imageFileName));
            }
        }

        DownloadListener listener = new DownloadListener() {
            @Override
            protected void onPending(DownloadTask task, int completePercent, int speedBytesPerSecond) {
            }

            @Override
            protected void onPaused(DownloadTask task, int totalBytes, int downloaded) {
            }

            @Override
            protected void onProgress(DownloadTask task, int totalBytes, int downloaded) {
            }

            @Override
            protected void onRetry(DownloadTask task, Throwable throwable, int totalBytes, int downloaded) {
            }

            @Override
            protected void onWarn(DownloadTask task) {
            }

            @Override
            protected void onCompleted(DownloadTask task) {
                AppLogger.log(logTag, "retrieveStickerPackImages completed" + task.toString());
                AppLogger.log(logTag, "retrieveStickerPackImages completed" + task.getUrl());
                AppLogger.log(logTag, "retrieveStickerPackImages completed" + task.getPath());
                // Re-encode the downloaded image as WebP in place
                File f = new File(task.getPath());
                FileOutputStream fileOutStream = null;
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(task.getPath());
                    // A file that is not an image stays as it was downloaded.
                    if (bitmap != null) {
                        fileOutStream = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fileOutStream);
                        fileOutStream.flush();
                    }
                } catch (IOException ioe) {
                } finally {
                    try {
                        if (fileOutStream != null) {
                            fileOutStream.close();
                        }
                    } catch (IOException e) {
                    }

                    if (bitmap != null) {
                        // Frees the bitmap's pixel memory right away instead of waiting for
                        // garbage collection.
                        bitmap.recycle();
                    }
                }
                // onCompleted and onError add to this count. The dialog is dismissed and
                // MainActivity opened once the count equals the number of requested images.
                fileList.add(task.getPath());
                if(fileList.size() == imageRequests.size()){
                    imagesDownloaded = true;
                    dismissLoadingDialog();
                    openMainActivity();
                }
            }

            @Override
            protected void onStarted(DownloadTask task) {
            }

            @Override
            protected void onError(DownloadTask task, Throwable error) {
                // A failed download counts toward the total too, so the screen moves on even when
                // some images could not be fetched.
                fileList.add(task.getPath());
                if(fileList.size() == imageRequests.size()){
                    imagesDownloaded = true;
                    dismissLoadingDialog();
                    openMainActivity();
                }
            }

            @Override
            protected void onConnected(DownloadTask task, String urlName, boolean isWifiRequired, int connectionType, int deviceType) {
            }
        };
        DownloadRequest request = new DownloadRequest(listener);
        List builders = new ArrayList<>();
        AppLogger.log(logTag, "getWhatsappStickerPacksResponse stickerPackImageArrayList.size() " + imageRequests.size());
        for (StickerImageRequest s : imageRequests) {
            // Each pack gets its own folder under the sticker directory, named by its identifier
            // and created when absent; each file keeps its file name from the pack.
            String filePath = AppConfig.getStickerDirectory(activity) + "/" + s.getIdentifier();
            File f = new File(filePath);
            if ( !f.exists() || !f.isDirectory()) {
                f.mkdir();
            }
            // The URL comes from a format string filled with asset location, identifier and file
            // name, in that order.
            String fileUrl = activity.getString(R.string.format_whatsapp_sticker_asset_image, s.getAssetLocation(), s.getIdentifier(), s.getFileName());
            AppLogger.log(logTag, "retrieveStickerPackImages filePath: " + filePath);
            AppLogger.log(logTag, "retrieveStickerPackImages fileUrl: " + fileUrl);
            builders.add(DownloadBuilder.getInstance().create(fileUrl).setPath(filePath + "/" + s.getFileName()));
        }
        request.prepare();
        request.setRetryTimes(1);
        request.setTasks(builders);
        request.start();
    }

    /**
     * Does nothing unless a dialog is showing; clearing the field makes the next showLoadingDialog
     * build a new dialog.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Starts MainActivity without a transition animation and finishes this activity, so Back does
     * not return to the splash screen.
     */
    public void openMainActivity(){
        Intent i = new Intent();
        i.setClass(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        activity.finish();
    }

    public void showLoadingDialogRes(int msgRes) {
        showLoadingDialog(getString(msgRes));
    }

    /**
     * Reuses the existing dialog if there is one. A null message shows only the generic loading
     * text; otherwise that text becomes the title and the given message the body. Because it is
     * not cancelable, the user cannot close it with Back or an outside tap.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        if (message == null) {
            loadingDialog.setMessage(getString(R.string.dialog_loading_message));
        } else {
            loadingDialog.setTitle(getString(R.string.dialog_loading_message));
            loadingDialog.setMessage(message);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // All locale work happens before super.onCreate and setContentView, so the layout inflated
        // below already uses the chosen language.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // A null value means no language has been saved yet and leads to the branch that derives
        // one from the system locale.
        String r = sharedPreferences.getString(getString(R.string.preferences_key_locale), null);

        Locale system = Locale.getDefault();
        String language = system.getLanguage();
        String country = system.getCountry();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The font scale is saved on every launch, whatever happens with the locale below.
        editor.putFloat(getString(R.string.preferences_key_font_scale), config.fontScale);
        editor.apply();
        try {
            if (r == null) {
                // No saved locale yet: derive it from the system language
                if (language.contentEquals(Locale.ENGLISH.getLanguage()) || language.contentEquals(Locale.CHINESE.getLanguage())) {
                    editor = sharedPreferences.edit();
                    if (language.contentEquals(Locale.CHINESE.getLanguage())) {
                        // Only the country of Simplified Chinese (CN) maps to "zh_CH"; for
                        // example, zh-CN saves "zh_CH", while zh-HK or zh-TW save "zh_TW" with
                        // Traditional Chinese.
                        if (country.contentEquals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                            editor.putString(getString(R.string.preferences_key_locale), "zh_CH");
                            locale = Locale.SIMPLIFIED_CHINESE;
                        } else {
                            editor.putString(getString(R.string.preferences_key_locale), "zh_TW");
                            locale = Locale.TRADITIONAL_CHINESE;
                        }
                    } else {
                        editor.putString(getString(R.string.preferences_key_locale), "en");
                        locale = Locale.ENGLISH;
                    }
                    Locale.setDefault(locale);
                    // setLocale exists from API 17; older releases assign the public locale field
                    // instead.
                    if (Build.VERSION.SDK_INT >= 17) {
                        config.setLocale(locale);
                    } else {
                        config.locale = locale;
                    }
                    getResources().updateConfiguration(config, dm);
                    editor.apply();
                } else {
                    locale = Locale.ENGLISH;
                    Locale.setDefault(locale);
                    if (Build.VERSION.SDK_INT >= 17) {
                        config.setLocale(locale);
                    } else {
                        config.locale = locale;
                    }
                    getResources().updateConfiguration(config, dm);
                    editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.preferences_key_locale), "en");
                    editor.apply();
                }
            } else {

                // A stored value outside the three known codes also falls back to English, but the
                // preference is left as it is.
                switch(r) {
                    case "en":
                        locale = Locale.ENGLISH;
                        break;
                    case "zh_CH":
                        locale = Locale.SIMPLIFIED_CHINESE;
                        break;
                    case "zh_TW":
                        locale = Locale.TRADITIONAL_CHINESE;
                        break;
                    default:
                        locale = Locale.ENGLISH;
                }
                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= 17) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                getResources().updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            // Any exception during selection resets the app to English and overwrites the stored
            // preference with "en".
            locale = Locale.ENGLISH;
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            getResources().updateConfiguration(config, dm);
            editor = sharedPreferences.edit();
            editor.putString(getString(R.string.preferences_key_locale), "en");
            editor.apply();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImage = findViewById(R.id.iv_splash);
        // Picasso loads the image asynchronously; openMainActivity then starts MainActivity and
        // finishes this activity.
        loadSplashImage();
        openMainActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[],
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result ends the pending request, so a queued retry can go out below. Code 36867
        // calls downloadStickerData whatever grantResults holds, and that method checks the
        // permission again through ensureStoragePermission before downloading.
        permissionRequestPending = false;
        if (requestCode == 36867) {
            downloadStickerData();
        }
        if (permissionRetryPending) {
            requestStoragePermissionOnce();
        }
    }
}
