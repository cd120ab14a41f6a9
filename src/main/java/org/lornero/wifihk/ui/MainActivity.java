/*
 * Drives the main screen's startup chain. onCreate loads a home advertisement and fetches the
 * sticker settings, then the sticker pack list, then downloads every pack image, re-encoding
 * non-webp images to WEBP, before checkNetworkAndRetrieveData and requestLocation run. The first
 * location, from the provider loop or the fused client, triggers retrieveMetaData once; that
 * method either downloads the full data set through retrieveData or compares local and server
 * metadata to flag an update and load advertisements. Instance flags such as isDataLoading,
 * isFirstLaunchPending and hasFusedLocation are shared by these asynchronous callbacks and keep
 * several steps from running twice. The activity also keeps the UI language in step with a stored
 * locale preference and passes back presses to the fragment in main_container first.
 */
package org.lornero.wifihk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zalrano.wifihk.whatsappsticker.StickerImage;
import com.zalrano.wifihk.whatsappsticker.StickerPack;
import com.zalrano.wifihk.whatsappsticker.StickerPacksResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import m5.a_2;
import m5.i_2;
import m5.r_2;

import p4.d_2;

import s4.e_2;
import s4.g_2;

import org.lornero.wifihk.R;

import api.ApiClient;
import fragment.AdvertisementFragment;
import fragment.ContentFragment;
import fragment.HiddenWebFragment;
import fragment.MainFragment;
import fragment.WebFragment;
import loader.AdvertisementLoader;
import loader.LocalDataChecker;
import model.Advertisement;
import model.MetaData;
import retriever.AdvertisementRetriever;
import retriever.DataRetriever;
import retriever.MetaDataRetriever;
import sticker.WhatsappStickerResponse;
import stickerpack.StickerImageRequest;
import stickerpack.StickerPackRepository;
import tab.MainTabFragment;
import utils.AppConfig;
import utils.AppUtils;

/**
 * All state lives in instance fields that the anonymous listeners, observers and runnables below
 * read and write, so each startup step sees the flags the earlier ones left. Permission request
 * codes 36864 (location), 36866 and 36867 (both storage) are matched in
 * onRequestPermissionsResult. Request code 0 in onActivityResult marks a return from the app
 * settings screen for storage.
 */
public class MainActivity extends androidx.appcompat.app.c_2 {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Same object as this. Anonymous classes use it where a plain this would name the inner object
     * rather than the activity.
     */
    private MainActivity activityRef = this;

    /**
     * Best known fix. The provider paths replace it only with a reading whose accuracy radius is
     * smaller. The fused callbacks overwrite it directly, and handleAvailability sets it to null
     * when it sees a settled change of b() to false.
     */
    private Location lastLocation;
    private LocationRequest locationRequest;

    private ProgressDialog progressDialog;
    /**
     * True from just before DataRetriever.retrieve until either of its callbacks runs. While it is
     * set, retrieveData won't start a second download, and the metadata, settings-return and
     * permission-result paths skip loadAdvertisement.
     */
    private boolean isDataLoading = false;
    /**
     * Set true when a full download completes, or set to the LocalDataChecker result in
     * retrieveMetaData; exposed through isDataRetrieved.
     */
    private boolean isDataLoaded = false;
    /**
     * Raised when local data fails the check while online, or when server metadata is newer or
     * reports a different hotspot count. It is cleared after a full download succeeds.
     */
    private boolean needsDataUpdate = false;
    /**
     * One-shot gate: the first of onFusedLocationSuccess and the two requestLocation paths to find
     * it true runs retrieveMetaData and clears it, so later locations don't repeat the check.
     * checkNetworkAndRetrieveData calls retrieveMetaData without consulting it.
     */
    private boolean isFirstLaunchPending = true;

    /**
     * Recomputed from isProviderEnabled(GPS_PROVIDER) in each listener or fused callback. It is
     * reset to false first, so a failed query counts as disabled.
     */
    private boolean isGpsEnabled = false;
    /**
     * True once provider updates are registered on locationListener. It is cleared when updates
     * are removed or a fused LocationResult arrives. onResume re-registers only while it is set,
     * and onPause removes updates without clearing it, which is what lets onResume restore them.
     */
    private boolean isLocationUpdating = false;
    /**
     * True while a permission dialog started by requestLocationPermission or
     * requestStoragePermission is open; those two defer further requests while it is set.
     * onRequestPermissionsResult clears it before dispatching.
     */
    private boolean isPermissionRequestPending = false;
    /**
     * Deferred-request markers for location and storage, read at the end of
     * onRequestPermissionsResult. Location is retried before storage, and only one of the two per
     * result.
     */
    private boolean needsLocationPermission = false;
    private boolean needsStoragePermission = false;
    /**
     * Settled value of the fused availability flag b(). handleAvailability changes it only after a
     * delayed re-check agrees with the snapshot in tempLocationAvailable.
     */
    private boolean isLocationAvailable = false;
    /**
     * Value of locationAvailability.b() captured when the fused callback opens a 10 s stability
     * window. The delayed re-check acts only if it sees the same value.
     */
    private boolean tempLocationAvailable = false;
    /**
     * True while a 10 s window is running. Availability callbacks that arrive during it start no
     * other window and take no new snapshot.
     */
    private boolean isWaitingLocationStable = false;
    /**
     * Set once a location comes in, either through the fused success callback or on the first pass
     * of requestLocation's provider loop. From then on, checkNetworkAndRetrieveData returns at
     * once.
     */
    private boolean hasFusedLocation = false;
    /**
     * Set when the user taps Go to settings in the permission dialog: the storage flag for type 0,
     * the location flag for any other type. onActivityResult acts on the storage flag and clears
     * it.
     */
    private boolean awaitingStorageSettings = false;
    private boolean awaitingLocationSettings = false;
    /**
     * How many runtime permission dialogs have been requested. The storage count is shared by
     * ensureStoragePermission and loadAdvertisement, so after one request either method shows the
     * settings dialog instead of asking again; requestStoragePermission does not count. The
     * location count lets requestLocationPermission ask only once.
     */
    private Integer storagePermissionRequests = 0;
    private Integer locationPermissionRequests = 0;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity. It drives progressRunnable.
     */
    Handler handler = new Handler();
    /**
     * Tick count for progressRunnable. It runs from 0 up to 30 and is reset to 0 when the ticker
     * stops.
     */
    double progressValue = 0;

    /**
     * One entry per tray image and sticker image of the current pack list; its size is the count
     * downloadedImagePaths must reach. The stickerPacks.json task is in downloadTasks but not
     * here. With 2 packs of 3 stickers each, this list holds 8 entries and downloadTasks holds 9,
     * so the eighth finished task, successful or failed, meets the count. All three lists are
     * cleared only when fetchStickerPacks receives a new pack list.
     */
    ArrayList<StickerImageRequest> stickerPackImages = new ArrayList<>();
    ArrayList<String> downloadedImagePaths = new ArrayList<>();
    final List<a_2> downloadTasks = new ArrayList<>();
    /**
     * Listener handed to the m5.m_2 queue in downloadStickerPacks. Only b and d carry logic; the
     * other overrides are empty. Both append the task's w() path to downloadedImagePaths and
     * compare the count with stickerPackImages.size().
     */
    final i_2 downloadListener = new i_2() {
        @Override
        protected void k(a_2 task) {
        }

        // Re-encodes the file at w() in place as WEBP at quality 70 when a0() contains neither
        // "webp" nor "json". For example, a tray.png is decoded and overwritten at the same path
        // with WEBP bytes, keeping its .png name. Files with "webp" or "json" in the name are left
        // as downloaded.
        @Override
        protected void b(a_2 task) {
            Log.d(TAG, "retrieveStickerPackImages completed " + task.toString());
            long dwTotalBytes = task.k();
            Log.d(TAG, "retrieveStickerPackImages completed " + dwTotalBytes);
            String path = task.w();
            Log.d(TAG, "retrieveStickerPackImages completed " + path);
            Log.d(TAG, "retrieveStickerPackImages task.getFilename() " + task.a0());
            if (task.a0().indexOf("webp") == -1 && task.a0().indexOf("json") == -1) {
                File stickerAssetFile = new File(task.w());
                Bitmap bitmap = null;
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.WEBP;
                int quality = 70;
                Log.d(TAG, "retrieveStickerPackImages task.getTargetFilePath() " + task.w());
                FileOutputStream bitmapOutputStream = null;
                try {

                    bitmap = BitmapFactory.decodeFile(task.w());
                    // A file that is not an image stays as it was downloaded.
                    if (bitmap != null) {
                        // Opening the stream truncates the file that was just decoded, which is
                        // why decoding has to finish before this line. After this point, the
                        // decoded pixels are all that remains of the original.
                        bitmapOutputStream = new FileOutputStream(stickerAssetFile);
                        Log.d(TAG, "retrieveStickerPackImages bitmapOutputStream " + bitmapOutputStream);
                        Log.d(TAG, "retrieveStickerPackImages bitmap " + bitmap);
                        // Writes the compressed image into the truncated file. flush pushes
                        // buffered bytes before the stream is closed in finally.
                        bitmap.compress(compressFormat, quality, bitmapOutputStream);
                        bitmapOutputStream.flush();
                    }

                } catch (IOException e) {

                } finally {
                    // Runs whether compression succeeded or threw. It closes the stream if one was
                    // opened, then recycles the bitmap to free its pixel memory at once instead of
                    // waiting for garbage collection.
                    try {
                        if (bitmapOutputStream != null) {
                            bitmapOutputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            // Every task is counted here, whether or not the re-encode branch ran, so the json
            // file and the webp files advance the count too.
            downloadedImagePaths.add(task.w());
            if (downloadedImagePaths.size() == stickerPackImages.size()) {
                dismissProgressDialog();
                // Once this count matches, the location request, and through it the metadata
                // check, starts, unless the network check already started it.
                requestLocation();
            }

        }

        @Override
        protected void a(a_2 task) {
        }

        @Override
        protected void f(a_2 task, int blockIndex, int retryTimes) {
        }

        @Override
        protected void i(a_2 task, Throwable e, int errorCode, int exceptionCode) {
        }

        @Override
        protected void h(a_2 task, int sofarBytes, int totalBytes) {
        }

        @Override
        protected void g(a_2 task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void c(a_2 task, String etag, boolean isFromBeginning, int soFarBytes, int totalBytes) {
        }

        // Sets the stickers preference to false, which later stops AdvertisementObserver from
        // opening a banner's sticker link. It then counts the task's path the same way b does.
        @Override
        protected void d(a_2 task, Throwable e) {
            Log.d(TAG, "retrieveStickerPackImages task fail " + task);
            Log.d(TAG, "retrieveStickerPackImages task " + task.L());
            Log.d(TAG, "retrieveStickerPackImages task " + task.a0());
            Log.d(TAG, "retrieveStickerPackImages task " + task.a());
            SharedPreferences
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityRef);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.preferences_key_stickers), false);
            editor.apply();
            // The failed task's target path is counted too, so one failure doesn't stop the dialog
            // from closing or the location request from starting.
            downloadedImagePaths.add(task.w());
            if (downloadedImagePaths.size() == stickerPackImages.size()) {
                dismissProgressDialog();
                requestLocation();
            }
        }
    };


    /**
     * Both lists stay null until something is added, and every notification loop checks for null
     * before iterating. addDataCallback creates dataCallbacks on first use.
     */
    private List<DataLoadCallback> dataCallbacks;
    private List<ContentLoadListener> contentLoadListeners;

    public Location getLastLocation() {
        return lastLocation;
    }

    public boolean isDataRetrieved() {
        return isDataLoaded;
    }

    public boolean needsDataUpdate() {
        return needsDataUpdate;
    }

    /**
     * Records a fused location and sets hasFusedLocation, so checkNetworkAndRetrieveData returns
     * early from now on. If the one-shot gate is still open, it also runs retrieveMetaData;
     * otherwise it only updates lastLocation.
     */
    private void onFusedLocationSuccess(Location location) {
        Log.d(TAG, "connectGoogleLocation FusedLocationProviderClient onSuccess");
        hasFusedLocation = true;
        lastLocation = location;
        if (isFirstLaunchPending) {
            retrieveMetaData();
            isFirstLaunchPending = false;
        }
    }

    private static void onFusedLocationFailure(Exception e) {
        Log.e(TAG, "connectGoogleLocation FusedLocationProviderClient onFailure", e);
    }

    /**
     * A canceled fused lookup shows the location error dialog, and dismissing that dialog finishes
     * the activity through onErrorDialogDismissed.
     */
    private void onFusedLocationCanceled() {
        Log.w(TAG, "connectGoogleLocation FusedLocationProviderClient onCanceled");
        showLocationErrorDialog();
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is not granted, telling the caller to stop, and
     * false when it is granted. Both branches of the a_2.i test reduce to one rule. With
     * storagePermissionRequests at 0, it asks with code 36867 and increments the count; otherwise
     * it shows the settings dialog of type 0.
     */
    private boolean ensureStoragePermission() {
        if (androidx.core.content.a_2.a(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != (PackageManager.PERMISSION_GRANTED)) {

            if (!androidx.core.app.a_2.i(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (storagePermissionRequests != 0) {
                    String alertMessage =
                            getString(R.string.you_need_to_enable_storage_permissions_to_use_this_app);
                    showPermissionDeniedDialog(alertMessage, 0);
                } else {
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Code 36867 brings the result back to downloadStickerPacks, which calls this
                    // method again. The count is then 1, so a refusal shows the settings dialog
                    // instead of asking a second time.
                    androidx.core.app.a_2.h(this, permissions, 36867);
                    storagePermissionRequests++;
                }
            } else {
                if (storagePermissionRequests == 0) {
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    androidx.core.app.a_2.h(this, permissions, 36867);
                    storagePermissionRequests++;

                } else {
                    String alertMessage =
                            getString(R.string.you_need_to_enable_storage_permissions_to_use_this_app);

                    showPermissionDeniedDialog(alertMessage, 0);
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Offers a jump to this app's settings page. type is both the request code given to
     * startActivityForResult and the switch between the storage flag (0) and the location flag
     * (any other value); onActivityResult handles only request code 0. Go back dismisses the
     * dialog and, when storage is still not granted, runs onBackPressed whatever the type.
     */
    public void showPermissionDeniedDialog(String alertMessage, final int type) {
        androidx.appcompat.app.b_2.a_2
                builder = new androidx.appcompat.app.b_2.a_2(this);
        builder.h(alertMessage);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The package: URI points the settings action at this app's own details page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    // Starts the settings screen and then sets the awaiting flag; both happen
                    // before any result can return, so onActivityResult sees the flag.
                    startActivityForResult(intent, type);
                    if (type == 0) {
                        awaitingStorageSettings = true;
                    } else {
                        awaitingLocationSettings = true;
                    }
                } else {
                    dialog.dismiss();
                    if (androidx.core.content.a_2.a(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != (PackageManager.PERMISSION_GRANTED)) {
                        onBackPressed();
                    }
                }

            }

        };


        builder.o("Go to settings", onClickListener);
        builder.j("Go back", onClickListener);

        Dialog alertDialog = builder.a();
        // Touching outside the dialog does nothing, so the user must choose either settings or
        // going back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Loads advertisements once storage is granted. It uses the same permission rule as
     * ensureStoragePermission but request code 36866, whose result calls this method again when no
     * data download is running. Content listeners get onLoadStart right after retrieve() is
     * called, and onLoadComplete 2000 ms after the retriever's b callback.
     */
    public void loadAdvertisement() {
        if (androidx.core.content.a_2.a(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != (PackageManager.PERMISSION_GRANTED)) {

            if (!androidx.core.app.a_2.i(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (storagePermissionRequests != 0) {
                    String alertMessage =
                            getString(R.string.you_need_to_enable_storage_permissions_to_use_this_app);

                    showPermissionDeniedDialog(alertMessage, 0);
                } else {
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    androidx.core.app.a_2.h(this, permissions, 36866);
                    storagePermissionRequests++;
                }
            } else {
                if (storagePermissionRequests == 0) {
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    androidx.core.app.a_2.h(this, permissions, 36866);
                    storagePermissionRequests++;

                } else {
                    String alertMessage =
                            getString(R.string.you_need_to_enable_storage_permissions_to_use_this_app);

                    showPermissionDeniedDialog(alertMessage, 0);
                }
            }

            return;
        }

        AdvertisementRetriever
                advertisementCompletable =
                new AdvertisementRetriever(this);
        // b posts the completion notice on a new Handler with a 2000 ms delay. a only logs, so
        // errors don't reach the content listeners, and values passed to c are ignored.
        advertisementCompletable.setObserver(new f8.a_2<Boolean>() {
            @Override
            public void b() {
                Log.d(TAG, "retrieveAdvertisementAndMoreContent onComplete");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (contentLoadListeners != null) {
                            for (ContentLoadListener contentLoadListener : contentLoadListeners) {
                                contentLoadListener.onLoadComplete();
                            }
                        }

                    }
                }, 2000);
            }

            @Override
            public void a(Throwable e) {
                Log.e(TAG, "retrieveAdvertisementAndMoreContent onError, e + " + e.getLocalizedMessage(), e);
            }

            @Override
            public void c(Boolean value) {
                Log.d(TAG, "retrieveAdvertisementAndMoreContent onNext");
            }
        });
        advertisementCompletable.retrieve();

        // Runs after retrieve() returns, so listeners hear onLoadStart before the delayed
        // onLoadComplete.
        if (contentLoadListeners != null) {
            for (ContentLoadListener contentLoadListener : contentLoadListeners) {
                contentLoadListener.onLoadStart();
            }
        }

    }

    /**
     * Downloads the full data set. It starts only with a connected active network and no download
     * in progress. The else branch covers both no network and a download already running, and in
     * either case reports error_no_network to the callbacks and in an auto-closing alert.
     */
    public void retrieveData() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo =
                connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && !isDataLoading) {
            DataRetriever
                    dataSingle =
                    new DataRetriever(this);
            // On success, clears the loading state and records that first launch is done. It then
            // marks data as loaded and current, notifies the callbacks and loads advertisements.
            // Finally it shows HiddenWebFragment in hidden_web_container and MainFragment in
            // main_container through t().
            dataSingle.setCallback(new DataRetriever.Callback() {
                @Override
                public void onComplete() {
                    isDataLoading = false;
                    dismissProgressDialog();
                    SharedPreferences
                            sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Both keys must be written false: retrieveMetaData reads each with a default
                    // of true and falls back to a full download while either one is true.
                    editor.putBoolean(getString(R.string.preferences_key_is_first_launch), false);
                    editor.putBoolean(getString(R.string.preferences_key_is_first_launch_on_v210),
                            false);
                    editor.apply();
                    isDataLoaded = true;
                    needsDataUpdate = false;

                    if (dataCallbacks != null && !dataCallbacks.isEmpty()) {
                        for (DataLoadCallback dataLoadCallback : dataCallbacks) {
                            dataLoadCallback.onDataComplete();
                        }
                    }
                    loadAdvertisement();
                    HiddenWebFragment.show(MainActivity.this.t(), R.id.hidden_web_container, false);
                    e0.d_2
                            currentFragment =
                            MainActivity.this.t().d(R.id.main_container);

                    MainFragment.show(MainActivity.this.t(), R.id.main_container, false);
                    if (currentFragment != null) {
                        if (currentFragment instanceof MainFragment) {

                        }
                    }

                }

                // Clears the loading state and closes the dialog so that a later call can try
                // again. The first-launch keys are left untouched, so the next retrieveMetaData
                // still starts a full download.
                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "retrieveData", error);
                    isDataLoading = false;
                    dismissProgressDialog();
                    if (dataCallbacks != null && !dataCallbacks.isEmpty()) {
                        for (DataLoadCallback dataLoadCallback : dataCallbacks) {
                            dataLoadCallback.onError(error.getMessage());
                        }
                    }
                }
            });


            // The dialog and the flag are set before retrieve() so that a second call in the
            // meantime takes the else branch. Callbacks also hear onDataStart before any result.
            showLoadingDialog(R.string.dialog_downloading_data_message);
            isDataLoading = true;
            if (dataCallbacks != null && !dataCallbacks.isEmpty()) {
                for (DataLoadCallback dataLoadCallback : dataCallbacks) {
                    dataLoadCallback.onDataStart();
                }
            }

            dataSingle.retrieve();
        } else {
            String message = getString(R.string.error_no_network);
            if (dataCallbacks != null && !dataCallbacks.isEmpty()) {
                for (DataLoadCallback dataLoadCallback : dataCallbacks) {
                    dataLoadCallback.onError(message);
                }
            }
            showAlertDialog(R.string.error_no_network);
        }
    }

    /**
     * Keeps the last value handed to c and, in b, shows it in AdvertisementFragment in
     * main_container; if c never ran, b does nothing. onCreate pairs it with AdvertisementLoader
     * load(2).
     */
    private class HomeContentObserver extends f8.a_2<Advertisement> {

        private Advertisement response = null;

        @Override
        public void b() {
            Log.d(TAG, "onComplete " + (response == null));
            if (response != null) {
                AdvertisementFragment.show(MainActivity.this.t(), R.id.main_container, false, response);
            }
        }

        @Override
        public void c(Advertisement response) {
            this.response = response;
        }

        @Override
        public void a(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fills one banner ImageView and its container from the advertisement handed to c. b hides the
     * container first and shows it again only when it picks a local image or a remote venue-type
     * image. The click handler and content description are set only in that case.
     */
    private class AdvertisementObserver extends f8.a_2<Advertisement> {

        private ImageView imageView = null;
        private LinearLayout container = null;
        private Advertisement advertisement = null;

        AdvertisementObserver(ImageView imageView, LinearLayout layout) {
            this.imageView = imageView;
            this.container = layout;
        }


        @Override
        public void b() {
            container.setVisibility(View.GONE);
            if (advertisement == null) {
                return;
            }
            try {

                final String[] venueImageUrl = new String[1];
                final String[] altText = new String[1];
                final String[] lang = new String[1];


                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The stored locale picks the language fields: zh_TW uses the Tc fields with lang
                // tc, zh_CH the Sc fields with sc, and en the En fields with en. Any other value,
                // including the default used when the preference is missing, matches no case,
                // leaves imageFileName null and returns with the container hidden.
                String preferenceLocale = sharedPreferences.getString(getString(R.string.preferences_key_locale), "");
                String imageFileName = null;

                switch (preferenceLocale) {

                    case "zh_TW":
                        lang[0] = "tc";
                        // A language is used only when both its image and its venue-type image are
                        // non-empty. The file name is whatever follows the first slash, so
                        // ads/banner.png gives banner.png. A name with no slash is kept whole,
                        // since indexOf returns -1 and the substring starts at 0.
                        if (advertisement.getImageTc() != null &&
                                !advertisement.getImageTc().isEmpty() &&
                                advertisement.getVenueTypeImageTc() != null &&
                                !advertisement.getVenueTypeImageTc().isEmpty()) {

                            imageFileName = advertisement.getImageTc().substring(advertisement.getImageTc().indexOf("/") + 1);
                            venueImageUrl[0] = advertisement.getVenueTypeImageTc();
                            altText[0] = advertisement.getAltTextTc();

                        }
                        break;

                    case "zh_CH":
                        lang[0] = "sc";
                        if (advertisement.getImageSc() != null &&
                                !advertisement.getImageSc().isEmpty() &&
                                advertisement.getVenueTypeImageSc() != null &&
                                !advertisement.getVenueTypeImageSc().isEmpty()) {

                            imageFileName = advertisement.getImageSc().substring(advertisement.getImageSc().indexOf("/") + 1);
                            venueImageUrl[0] = advertisement.getVenueTypeImageSc();
                            altText[0] = advertisement.getAltTextSc();

                        }
                        break;
                    case "en":
                        lang[0] = "en";
                        if (advertisement.getImageEn() != null &&
                                !advertisement.getImageEn().isEmpty() &&
                                advertisement.getVenueTypeImageEn() != null &&
                                !advertisement.getVenueTypeImageEn().isEmpty()) {

                            imageFileName = advertisement.getImageEn().substring(advertisement.getImageEn().indexOf("/") + 1);
                            venueImageUrl[0] = advertisement.getVenueTypeImageEn();
                            altText[0] = advertisement.getAltTextEn();

                        }
                        break;
                }

                if (imageFileName == null || imageFileName.isEmpty()) {
                    return;
                }

                boolean isImageLoaded = false;

                String path = AppConfig.getAdvertisementDirectory(MainActivity.this);
                String imagePath = getString(R.string.format_advertisement_filename,
                        "file://", path, advertisement.getId(), lang[0], imageFileName);

                Log.d(TAG, "AdvertisementDisposableObserver: imagePath: " + imagePath);

                Uri uri = Uri.parse(imagePath);
                File file = new File(uri.getPath());

                // A stored file is handed to r0.c_2 straight from disk, with no network needed.
                // Only when it is absent does the code fall back to the remote venue-type image.
                if (file.exists()) {
                    container.setVisibility(View.VISIBLE);
                    r0.c_2.u(MainActivity.this).r(imagePath).n(imageView).i(new p1.g_2() {
                        @Override
                        public void i(int width, int height) {
                            Log.d(TAG, "AdvertisementDisposableObserver: onSizeReady, width: " + width + ", height: " + height);
                        }
                    });
                    isImageLoaded = true;
                } else {

                    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    // The remote fallback needs a connected network and a non-empty venue-type
                    // URL. Otherwise isImageLoaded stays false and the container stays hidden.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && venueImageUrl[0] != null && !venueImageUrl[0].isEmpty()) {
                        isImageLoaded = true;

                        container.setVisibility(View.VISIBLE);
                        r0.c_2.u(MainActivity.this).r(getString(R.string.format_venue_type_image_url, venueImageUrl[0])).n(imageView).i(new p1.g_2() {
                            @Override
                            public void i(int width, int height) {
                                Log.d(TAG, "AdvertisementDisposableObserver: onSizeReady, width: " + width + ", height: " + height);
                            }
                        });
                    }

                }

                if (isImageLoaded) {

                    // Reads the locale again at click time, so a language change after the banner
                    // loaded opens the link for the current language. Any value other than zh_TW
                    // or zh_CH falls through to the English link.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences sharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            String localeLanguage = sharedPreferences.getString(getString(R.string.preferences_key_locale), "");
                            String link = null;
                            switch (localeLanguage) {

                                case "zh_TW":
                                    link = advertisement.getLinkTc();
                                    advertisement.getAltTextEn();
                                    break;

                                case "zh_CH":
                                    link = advertisement.getLinkSc();
                                    advertisement.getAltTextTc();
                                    break;

                                case "en":
                                default:
                                    link = advertisement.getLinkEn();
                                    advertisement.getAltTextSc();
                                    break;
                            }


                            boolean isStickerRedirectEnable = sharedPreferences.getBoolean(getString(R.string.preferences_key_stickers), false);
                            boolean isBannerRedirectEnable = sharedPreferences.getBoolean(getString(R.string.preferences_key_stickers_banner), false);
                            Log.d(TAG, "isBannerRedirectEnable " + isBannerRedirectEnable);

                            // A link containing the sticker path segment opens the sticker screen
                            // only when both the stickers and stickers_banner preferences, written
                            // by saveStickerStatus, are true; otherwise the tap does nothing. Any
                            // other non-empty link opens through an ACTION_VIEW intent.
                            if (link != null && !link.isEmpty()) {
                                if (link.indexOf("/whatsappSticker/") != -1) {
                                    if (isStickerRedirectEnable && isBannerRedirectEnable) {
                                        if (link.indexOf("/whatsappSticker/") != -1) {
                                            AppUtils.openWhatsappStickers(activityRef);
                                        }
                                    }
                                } else {
                                    Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    startActivity(map);
                                }
                            }
                        }
                    };

                    imageView.setOnClickListener(onClickListener);

                    // The chosen alt text becomes the view's content description for accessibility
                    // services.
                    imageView.setContentDescription(altText[0]);

                }
            } catch (Exception e) {
                // Any exception while building the banner is logged, and the container keeps
                // whatever visibility was set before the failure.
                Log.e(TAG, e.getMessage(), e);
            }

        }

        @Override
        public void c(Advertisement response) {
            this.advertisement = response;
        }

        @Override
        public void a(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds an AdvertisementObserver around the caller's own banner views and runs
     * AdvertisementLoader with load(1).
     */
    public void loadAdvertisementImage(ImageView imageView, LinearLayout container) {
        f8.a_2
                observer =
                new AdvertisementObserver(imageView, container);

        AdvertisementLoader.create(this, observer).load(1);
    }

    /**
     * While another permission dialog is open, it only records the request. The first real call
     * asks for ACCESS_FINE_LOCATION with code 36864. Any later call just sets
     * needsLocationPermission, so when onRequestPermissionsResult retries, the flag is set again
     * without a new dialog.
     */
    private void requestLocationPermission() {
        if (isPermissionRequestPending) {
            needsLocationPermission = true;
            return;
        }

        if (locationPermissionRequests == 0) {
            needsLocationPermission = false;
            isPermissionRequestPending = true;
            String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
            androidx.core.app.a_2.h(this, permissions, 36864);
            locationPermissionRequests++;
        } else {
            needsLocationPermission = true;
        }
    }

    /**
     * Asks for storage with code 36866, or defers if a dialog is already open. It keeps no count,
     * and its result goes through the same loadAdvertisement branch as loadAdvertisement's own
     * request.
     */
    private void requestStoragePermission() {
        if (isPermissionRequestPending) {
            needsStoragePermission = true;
            return;
        }
        needsStoragePermission = false;
        isPermissionRequestPending = true;
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        androidx.core.app.a_2.h(this, permissions, 36866);
    }

    /**
     * First link of the sticker chain. c stores the response in preferences through
     * saveStickerStatus, and b moves on to fetchStickerPacks. a overwrites the preferences with a
     * freshly constructed response unless the error message is exactly same, then skips the pack
     * download and goes straight to checkNetworkAndRetrieveData.
     */
    private void fetchStickerResponse() {
        ApiClient.getService().getWhatsappStickerResponse()
                .j(h8.a_2.a())
                .e(s7.a_2.a())
                .a(new f8.a_2<WhatsappStickerResponse>() {
                    @Override
                    public void c(WhatsappStickerResponse whatsappStickerResponse) {
                        Log.d(TAG, "onNext getWhatsappStickerResponse whatsappStickerResponse " + whatsappStickerResponse);
                        int
                                savedLastUpdate =
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .getInt(getString(R.string.preferences_key_stickers_last_update), 0);
                        Log.d(TAG, "onNext getWhatsappStickerResponse lastUpdateTime " + savedLastUpdate);
                        Log.d(TAG, "onNext getWhatsappStickerResponse whatsappStickerResponse.getLastUpdateTimestamp() " + whatsappStickerResponse.getLastUpdateTimestamp());

                        saveStickerStatus(whatsappStickerResponse);
                    }

                    @Override
                    public void a(Throwable e) {
                        Log.d(TAG, "onError getWhatsappStickerResponse e " + e);
                        Log.d(TAG, "onError getWhatsappStickerResponse e.getMessage() " + e.getMessage());
                        if (!"same".equals(e.getMessage())) {
                            WhatsappStickerResponse whatsappStickerResponse = new WhatsappStickerResponse();
                            saveStickerStatus(whatsappStickerResponse);
                        }
                        checkNetworkAndRetrieveData();
                    }

                    @Override
                    public void b() {
                        Log.d(TAG, "onComplete getWhatsappStickerResponse");
                        fetchStickerPacks();
                    }
                });
    }

    /**
     * Downloads the sticker catalogue json and every image of the packs held by
     * StickerPackRepository. It returns at once when storage isn't granted, because
     * ensureStoragePermission has either asked (36867 leads back here) or shown the settings
     * dialog. The queued tasks go to an m5.m_2 built on downloadListener, and
     * checkNetworkAndRetrieveData runs right away without waiting for them.
     */
    private void downloadStickerPacks() {
        if (ensureStoragePermission()) {
            return;
        }

        showLoadingDialog(R.string.dialog_downloading_data_message);

        String dataDirectory = AppConfig.getStickerDirectory(activityRef) + '/';
        File stickerAssetsFolder = new File(dataDirectory);
        // mkdir creates only the last path element, so the parent of the sticker directory must
        // already exist. Its result isn't checked.
        if (!stickerAssetsFolder.exists() || !stickerAssetsFolder.isDirectory()) {
            stickerAssetsFolder.mkdir();
        }
        // The catalogue json goes into downloadTasks only, not into stickerPackImages, so it adds
        // a path to downloadedImagePaths without raising the target count.
        downloadTasks.add(r_2.d().c(AppConfig.getServerUrl() + "whatsappSticker/stickerPacks.json")
                .q(dataDirectory + "stickerPacks.json")
                .m(true));
        for (StickerPack stickerPack : StickerPackRepository.getInstance().getData().getStickerPacks()) {

            File stickerAssetFile = new File(dataDirectory + stickerPack.identifier + '/');
            Log.d(TAG, "stickerAssetsFolder " + (stickerAssetFile.exists()));
            if (!stickerAssetFile.exists() || !stickerAssetFile.isDirectory()) {
                stickerAssetFile.mkdir();
            }

            // Each pack adds its tray image first, then one request per sticker, all under the
            // pack's remote folder and identifier.
            StickerImageRequest stickerPackImage = new StickerImageRequest(stickerPack.remoteFolder, stickerPack.identifier, stickerPack.trayImageFile);
            stickerPackImages.add(stickerPackImage);

            Log.d(TAG, "stickerPack " + stickerPack);

            for (StickerImage sticker : stickerPack.getStickers()) {

                StickerImageRequest stickerImage = new StickerImageRequest(stickerPack.remoteFolder, stickerPack.identifier, sticker.imageFileName);
                stickerPackImages.add(stickerImage);

            }
        }
        m5.m_2
                imageQueueSet =
                new m5.m_2(downloadListener);

        Log.d(TAG, "getWhatsappStickerPacksResponse stickerPackImageArrayList.size() " + stickerPackImages.size());
        for (StickerImageRequest stickerPackImage : stickerPackImages) {
            Log.d(TAG, "getWhatsappStickerPacksResponse stickerPackImage.getIdentifier() " + stickerPackImage.getIdentifier());
            // For example, identifier p1 with file tray.png downloads to the sticker directory
            // plus p1/tray.png. The URL comes from the asset image format resource, filled with
            // the remote folder, p1 and tray.png.
            String filePath = dataDirectory + stickerPackImage.getIdentifier() + '/';

            File stickerAssetFile = new File(filePath);
            Log.d(TAG, "getWhatsappStickerPacksResponse stickerAssetFolder " + (stickerAssetFile.exists()));
            Log.d(TAG, "getWhatsappStickerPacksResponse stickerAssetFolder " + stickerAssetFile.isDirectory());
            if (!stickerAssetFile.exists() || !stickerAssetFile.isDirectory()) {
                stickerAssetFile.mkdir();
            }

            String
                    fileUrl =
                    getString(R.string.format_whatsapp_sticker_asset_image, stickerPackImage.getRemoteFolder(), stickerPackImage.getIdentifier(), stickerPackImage.getFilename());
            Log.d(TAG, "retrieveStickerPackImages filePath: " + filePath);
            Log.d(TAG, "retrieveStickerPackImages fileUrl: " + fileUrl);
            downloadTasks.add(r_2.d().c(fileUrl)
                    .q(filePath + stickerPackImage.getFilename())
                    .m(true));
        }
        imageQueueSet.a();
        imageQueueSet.c(3);
        imageQueueSet.b(downloadTasks);
        imageQueueSet.e();
        // Runs while the downloads are still in flight. requestLocation is reached either from
        // here or from downloadListener when the count matches.
        checkNetworkAndRetrieveData();
    }

    /**
     * c clears the three download lists and stores the new pack list in StickerPackRepository
     * before b starts downloadStickerPacks, so the download works from fresh lists. a skips the
     * download and goes on to checkNetworkAndRetrieveData.
     */
    private void fetchStickerPacks() {
        ApiClient
                .getService().getWhatsappStickerPacksResponse()
                .j(h8.a_2.a())
                .e(s7.a_2.a())
                .a(new f8.a_2<StickerPacksResponse>() {
                    @Override
                    public void c(StickerPacksResponse response) {
                        Log.d(TAG, "onNext getWhatsappStickerPacksResponse stickerPacks " + response);
                        stickerPackImages.clear();
                        downloadedImagePaths.clear();
                        downloadTasks.clear();
                        StickerPackRepository.getInstance().setData(response);

                    }

                    @Override
                    public void a(Throwable e) {
                        Log.d(TAG, "getWhatsappStickerPacksResponse onError e " + e);
                        checkNetworkAndRetrieveData();
                    }

                    @Override
                    public void b() {
                        Log.d(TAG, "getWhatsappStickerPacksResponse onComplete");
                        downloadStickerPacks();
                    }
                });

    }

    /**
     * Any dismissal of the location error dialog ends the activity.
     */
    private void onErrorDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Shows error_google_api_no_resolution in the shared alert layout. Unlike
     * showAlertDialogWithListener, this dialog doesn't close itself, so the activity finishes only
     * once the user dismisses it.
     */
    private void showLocationErrorDialog() {
        androidx.appcompat.app.b_2.a_2
                builder = new androidx.appcompat.app.b_2.a_2(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_alert, null);
        TextView txtAlertMessage = dialogView.findViewById(R.id.txt_alert_message);
        txtAlertMessage.setText(R.string.error_google_api_no_resolution);
        builder.t(dialogView);
        builder.l(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onErrorDialogDismissed(dialog);
            }
        });
        Dialog alertDialog = builder.a();
        alertDialog.show();
    }

    /**
     * Provider updates land here. A new fix replaces lastLocation only when its accuracy radius is
     * smaller: a 12 m reading replaces a 30 m one, but not the reverse. While the GPS provider is
     * enabled, updates are registered again on every provider at 10 s with no minimum distance.
     * When it is disabled, updates are removed and a 10 s window opens, during which the fused
     * callback starts no new check.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                if (lastLocation == null) {
                    lastLocation = location;
                } else {

                    if (location.getAccuracy() < lastLocation.getAccuracy()) {
                        lastLocation = location;
                    }

                }
            }

            // Reset before the query, so a null LocationManager or a failed isProviderEnabled
            // counts as GPS disabled.
            isGpsEnabled = false;
            LocationManager
                    locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    isGpsEnabled = locationManager.
                            isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                    Log.e(TAG, "locationManager.isProviderEnabled GPS_PROVIDER", ex);
                }
            }

            if (isGpsEnabled) {
                try {

                    List<String> providers = locationManager.getAllProviders();
                    for (int i = 0; i < providers.size(); i++) {
                        String provider = providers.get(i);
                        if (lastLocation == null) {
                            lastLocation = location;

                        } else {
                            if (location != null && location.getAccuracy() < lastLocation.getAccuracy()) {
                                lastLocation = location;
                            }
                        }

                        locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
                        isLocationUpdating = true;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "locationManager.isProviderEnabled GPS_PROVIDER", ex);
                }
                Log.d(TAG, "mLastLocation: " + lastLocation);
            } else {
                if (isLocationUpdating) {
                    locationManager.removeUpdates(locationListener);
                    isLocationUpdating = false;
                }
                Log.d(TAG, "checkViewUpdate onLocationAvailability, mIsWaitingLocationAvailableStable: " + isWaitingLocationStable);
                Log.d(TAG, "checkViewUpdate onLocationAvailability, mIsLocationAvailable: " + isLocationAvailable);
                if (!isWaitingLocationStable) {
                    isWaitingLocationStable = true;
                    Log.d(TAG, "checkViewUpdate onLocationAvailability, old mTempIsLocationAvailable: " + tempLocationAvailable);
                    Log.d(TAG, "checkViewUpdate onLocationAvailability, new mTempIsLocationAvailable: " + tempLocationAvailable);
                    // The wait ends after the same 10 s window, so later availability changes count.
                    new Handler().postDelayed(() -> isWaitingLocationStable = false, 10000);
                }

            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Fused updates come here. When b() of the availability is false and the GPS provider is
     * enabled, it falls back to provider updates and seeds lastLocation from the most accurate
     * last-known fix. Otherwise it removes provider updates when b() is true and, unless a window
     * is already open, snapshots b() and schedules requestAvailability 10 s later.
     */
    private d_2 fusedLocationCallback = new d_2() {
        @Override
        public void a(LocationAvailability locationAvailability) {
            super.a(locationAvailability);
            Log.d(TAG, "checkViewUpdate onLocationAvailability, new receive isLocationAvailable: " + locationAvailability.b());
            LocationManager
                    locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = false;
            if (!locationAvailability.b()) {
                if (locationManager != null) {
                    try {
                        isGpsEnabled = locationManager.
                                isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (Exception ex) {
                        Log.e(TAG, "locationManager.isProviderEnabled GPS_PROVIDER", ex);
                    }
                }
            }
            Log.d(TAG, "isGPSLocationOnly: " + isGpsEnabled);
            if (!locationAvailability.b() && isGpsEnabled) {
                try {
                    List<String> providers = locationManager.getAllProviders();
                    for (int i = 0; i < providers.size(); i++) {
                        String provider = providers.get(i);
                        Location tempLocation = locationManager.getLastKnownLocation(provider);
                        if (lastLocation == null) {
                            lastLocation = tempLocation;

                        } else {
                            if (tempLocation != null && tempLocation.getAccuracy() < lastLocation.getAccuracy()) {
                                lastLocation = tempLocation;
                            }
                        }

                        locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
                        isLocationUpdating = true;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "locationManager.isProviderEnabled GPS_PROVIDER", ex);
                }
                Log.d(TAG, "mLastLocation: " + lastLocation);
            } else {
                if (locationAvailability.b()) {
                    if (isLocationUpdating) {
                        locationManager.removeUpdates(locationListener);
                        isLocationUpdating = false;
                    }
                }
                Log.d(TAG, "checkViewUpdate onLocationAvailability, mIsWaitingLocationAvailableStable: " + isWaitingLocationStable);
                Log.d(TAG, "checkViewUpdate onLocationAvailability, mIsLocationAvailable: " + isLocationAvailable);
                // Example: b() turns false at 0 s, so the snapshot is false. If the check at 10 s
                // also sees false while isLocationAvailable is true, lastLocation is cleared and
                // the change is announced. If it sees true by then, nothing changes and the window
                // simply closes.
                if (!isWaitingLocationStable) {
                    isWaitingLocationStable = true;
                    Log.d(TAG, "checkViewUpdate onLocationAvailability, old mTempIsLocationAvailable: " + tempLocationAvailable);
                    tempLocationAvailable = locationAvailability.b();
                    Log.d(TAG, "checkViewUpdate onLocationAvailability, new mTempIsLocationAvailable: " + tempLocationAvailable);
                    // Re-check after a delay so only a stable availability change is acted upon.
                    new Handler().postDelayed(() -> requestAvailability(), 10000);
                }
            }
        }

        // Takes the fused result as the new lastLocation with no accuracy comparison. It also
        // clears isLocationUpdating, so onResume won't re-register provider updates afterwards.
        @Override
        public void b(LocationResult locationResult) {
            super.b(locationResult);
            Log.d(TAG, "onLocationResult");
            if (locationResult != null) {
                lastLocation = locationResult.c();
                isLocationUpdating = false;

            }
        }

        // Gets an availability task through o() on the client from LocationServices.a. It attaches
        // handleAvailability, onAvailabilityFailure and onAvailabilityCanceled through h, f and b.
        private void requestAvailability() {
            Log.d(TAG, "checkViewUpdate onLocationAvailability, in handler");
            p4.b_2 fusedClient = LocationServices.a(MainActivity.this);
            g_2 availabilityTask = fusedClient.o();
            availabilityTask.h((e_2<LocationAvailability>) availability -> handleAvailability(availability));
            availabilityTask.f((Exception exception) -> onAvailabilityFailure(exception));
            availabilityTask.b(() -> onAvailabilityCanceled());
        }

        // Acts only when the re-check agrees with the snapshot and differs from the settled
        // isLocationAvailable field. The local variable of the same name shadows the field, which
        // is why the MainActivity.this prefix is used. A null availability counts as false.
        private void handleAvailability(LocationAvailability availability) {
            boolean isLocationAvailable = availability != null && availability.b();
            Log.d(TAG, "checkViewUpdate in handler, isLocationAvailable: " + isLocationAvailable);
            Log.d(TAG, "checkViewUpdate in handler, mTempIsLocationAvailable: " + tempLocationAvailable);
            if (tempLocationAvailable == isLocationAvailable) {
                Log.d(TAG, "checkViewUpdate onLocationAvailability, mTempIsLocationAvailable == isLocationAvailable");
                Log.d(TAG, "checkViewUpdate in handler, mIsLocationAvailable: " + MainActivity.this.isLocationAvailable);
                if (MainActivity.this.isLocationAvailable != isLocationAvailable) {
                    Log.d(TAG, "checkViewUpdate onLocationAvailability, mIsLocationAvailable != isLocationAvailable");
                    if (isLocationAvailable) {
                        // The change to true needs ACCESS_FINE_LOCATION granted. The field is set
                        // true only in onLocationRetrieved, so a failed or canceled fetch leaves
                        // it false, and a later stable check can try again.
                        if (androidx.core.content.a_2.a(MainActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            p4.b_2 fusedClient2 = LocationServices.a(MainActivity.this);
                            g_2 locationTask = fusedClient2.n();
                            locationTask.h((e_2<Location>) location -> onLocationRetrieved(location));
                            locationTask.f((Exception e) -> onLocationFailed(e));
                            locationTask.b(() -> onLocationCanceled());
                        }
                    } else {
                        // The change to false clears the location at once, passes
                        // INTENT_LOCATION_SERVICE_CHANGED to h0.a_2.b(...).d, and records the new
                        // state.
                        lastLocation = null;
                        Log.d(TAG, "checkViewUpdate onLocationAvailability, mLastLocation: " + lastLocation);
                        Log.d(TAG, "checkViewUpdate onLocationAvailability, broadcast INTENT_LOCATION_SERVICE_CHANGED");
                        Intent intent = new Intent("INTENT_LOCATION_SERVICE_CHANGED");
                        h0.a_2.b(MainActivity.this).d(intent);
                        MainActivity.this.isLocationAvailable = false;
                    }
                }
            }

            // The window closes after every check, whether or not anything changed.
            isWaitingLocationStable = false;
        }

        // Stores the fetched location and passes on the same change intent as the false path, then
        // records the true state.
        private void onLocationRetrieved(Location location) {
            lastLocation = location;
            Log.d(TAG, "checkViewUpdate onLocationAvailability, mLastLocation: " + lastLocation);
            Log.d(TAG, "checkViewUpdate onLocationAvailability, broadcast INTENT_LOCATION_SERVICE_CHANGED");
            Intent intent2 = new Intent("INTENT_LOCATION_SERVICE_CHANGED");
            h0.a_2.b(MainActivity.this).d(intent2);
            isLocationAvailable = true;
        }

        private void onLocationFailed(Exception exception) {
            Log.e(TAG, "FusedLocationProviderClient getLastLocation onFailure", exception);
        }

        private void onLocationCanceled() {
            Log.w(TAG, "FusedLocationProviderClient getLastLocation onCanceled");
            showLocationErrorDialog();
        }

        private void onAvailabilityFailure(Exception exception) {
            Log.e(TAG, "FusedLocationProviderClient getLocationAvailability onFailure", exception);
        }

        // Failures in these fused tasks are only logged, but a cancellation shows the location
        // error dialog, which ends the activity when dismissed.
        private void onAvailabilityCanceled() {
            Log.w(TAG, "FusedLocationProviderClient getLocationAvailability onCanceled");
            showLocationErrorDialog();
        }

    };

    /**
     * Writes en as the locale preference and, only if commit succeeds, sets the default Locale and
     * the configuration to English. commit is synchronous and returns whether the write succeeded.
     * On false, the configuration is left as it was and the caller skips the restart.
     */
    private boolean switchToEnglish(Configuration config) {

        Locale englishLocale = Locale.ENGLISH;

        Resources resources = getResources();
        boolean isSuccessful = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(getString(R.string.preferences_key_locale), "en");
        if (editor.commit()) {
            Locale.setDefault(englishLocale);
            // Configuration.setLocale exists from API 17 (JELLY_BEAN_MR1); older releases assign
            // the public locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(englishLocale);
            } else {
                config.locale = englishLocale;
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Same steps as switchToEnglish, with the zh_CH preference value and
     * Locale.SIMPLIFIED_CHINESE.
     */
    private boolean switchToSimplifiedChinese(Configuration config) {

        Locale simplifiedChineseLocale = Locale.SIMPLIFIED_CHINESE;
        Resources resources = getResources();
        boolean isSuccessful = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(getString(R.string.preferences_key_locale), "zh_CH");
        if (editor.commit()) {
            Locale.setDefault(simplifiedChineseLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(simplifiedChineseLocale);
            } else {
                config.locale = simplifiedChineseLocale;
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Same steps with the zh_TW preference value and Locale.TRADITIONAL_CHINESE. These three
     * preference values are the ones AdvertisementObserver and onConfigurationChanged switch on.
     */
    private boolean switchToTraditionalChinese(Configuration config) {

        Locale traditionalChineseLocale = Locale.TRADITIONAL_CHINESE;

        Resources resources = getResources();
        boolean isSuccessful = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(getString(R.string.preferences_key_locale), "zh_TW");
        if (editor.commit()) {
            Locale.setDefault(traditionalChineseLocale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(traditionalChineseLocale);
            } else {
                config.locale = traditionalChineseLocale;
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Copies the response into 14 preferences in one apply call, which writes asynchronously. The
     * stickers and stickers_banner flags written here decide whether a banner's sticker link
     * opens. d in downloadListener sets stickers back to false when a download fails.
     */
    private void saveStickerStatus(WhatsappStickerResponse whatsappStickerResponse) {
        Log.d(TAG, "updateWhatsappStickerStatus whatsappStickerResponse " + whatsappStickerResponse);
        SharedPreferences
                sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activityRef);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getString(R.string.preferences_key_stickers), whatsappStickerResponse.isStickerEnabled());
        editor.putInt(getString(R.string.preferences_key_stickers_last_update), whatsappStickerResponse.getLastUpdateTimestamp());
        editor.putBoolean(getString(R.string.preferences_key_stickers_home), whatsappStickerResponse.isHomeEnabled());
        editor.putString(getString(R.string.preferences_key_stickers_home_placeholder_zh), whatsappStickerResponse.getHomePlaceholderZh());
        editor.putString(getString(R.string.preferences_key_stickers_home_placeholder_en), whatsappStickerResponse.getHomePlaceholderEn());
        editor.putString(getString(R.string.preferences_key_stickers_home_placeholder_cn), whatsappStickerResponse.getHomePlaceholderCn());
        editor.putBoolean(getString(R.string.preferences_key_stickers_banner), whatsappStickerResponse.isBannerEnabled());
        editor.putString(getString(R.string.preferences_key_stickers_more_placeholder_zh), whatsappStickerResponse.getMorePlaceholderZh());
        editor.putString(getString(R.string.preferences_key_stickers_more_placeholder_en), whatsappStickerResponse.getMorePlaceholderEn());
        editor.putString(getString(R.string.preferences_key_stickers_more_placeholder_cn), whatsappStickerResponse.getMorePlaceholderCn());
        editor.putString(getString(R.string.preferences_key_stickers_more_page_label_zh), whatsappStickerResponse.getMorePageLabelZh());
        editor.putString(getString(R.string.preferences_key_stickers_more_page_label_en), whatsappStickerResponse.getMorePageLabelEn());
        editor.putString(getString(R.string.preferences_key_stickers_more_page_label_cn), whatsappStickerResponse.getMorePageLabelCn());
        editor.putBoolean(getString(R.string.preferences_key_stickers_more), whatsappStickerResponse.isMoreEnabled());
        editor.apply();
    }

    /**
     * Chooses between a full download and an update check. While either first-launch preference is
     * missing or true, it calls retrieveData and stops. Otherwise LocalDataChecker reports whether
     * local data is usable. If it isn't and the device is online, the needs-updates alert appears;
     * if it is usable and online, server metadata is compared with the stored values. Offline,
     * nothing further happens in either case, advertisements included.
     */
    private void retrieveMetaData() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        boolean
                isFirstLaunch =
                sharedPreferences.getBoolean(getString(R.string.preferences_key_is_first_launch), true);
        boolean
                isFirstLaunchOnV210 =
                sharedPreferences.getBoolean(getString(R.string.preferences_key_is_first_launch_on_v210), true);
        if (isFirstLaunch || isFirstLaunchOnV210) {
            retrieveData();
            return;
        }


        LocalDataChecker.create(this, new f8.a_2<Boolean>() {
            @Override
            public void b() {
                Log.d(TAG, "checkDataObserver: " + isDataLoaded);
            }

            @Override
            public void a(Throwable e) {
                Log.d(TAG, "RetrieveMetaData, onError: ", e);
            }

            @Override
            public void c(Boolean result) {
                isDataLoaded = result;

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (!result) {
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        showAlertDialog(R.string.snackbar_need_updates);
                        needsDataUpdate = true;

                    }
                } else {

                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

                        MetaDataRetriever metaDataRetriever = new MetaDataRetriever(MainActivity.this);

                        metaDataRetriever.setCallback(new MetaDataRetriever.Callback() {
                            @Override
                            public void onSuccess(MetaData response) {

                                SharedPreferences
                                        sharedPreferences =
                                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                String
                                        metaDataLastUpdateTime =
                                        sharedPreferences.getString(getString(R.string.preferences_key_last_get_data_date_time), "");
                                int
                                        metaDataNumberOfHotspots =
                                        sharedPreferences.getInt(getString(R.string.preferences_key_last_get_data_number_of_hotspots), 0);

                                // The comparison needs both server fields present. An update is
                                // flagged when the server date is later than the stored date, or
                                // when the hotspot counts differ in either direction. With 120
                                // stored and 125 reported the update is flagged even when the
                                // dates match, and 130 against 125 flags it too.
                                if (response != null && response.getNumberOfHotspots() != null && response.getLastUpdateDateTime() != null) {
                                    Calendar calendarDataServer = new GregorianCalendar();
                                    Calendar calendarDataLocal = new GregorianCalendar();
                                    Date dateDataServer = AppUtils.parseDate(response.getLastUpdateDateTime());
                                    Date dateDataLocal = AppUtils.parseDate(metaDataLastUpdateTime);
                                    calendarDataServer.setTime(dateDataServer);
                                    calendarDataLocal.setTime(dateDataLocal);

                                    if (calendarDataServer.after(calendarDataLocal) ||
                                            (metaDataNumberOfHotspots != response.getNumberOfHotspots())) {
                                        showAlertDialog(R.string.snackbar_need_updates);
                                        needsDataUpdate = true;

                                    }
                                }
                                // Advertisements load after the comparison whether or not an
                                // update was flagged, unless a full download is running.
                                if (!isDataLoading) {
                                    loadAdvertisement();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                Log.d(TAG, "RetrieveMetaData, onError: ", error);
                            }
                        });

                        metaDataRetriever.retrieve();
                    }
                }
            }
        }).start();
    }

    /**
     * Handles only request code 0 while awaitingStorageSettings is set. If storage is still
     * refused, the settings dialog returns, so the user loops between it and the settings screen
     * until granting or choosing Go back. Once storage is granted, advertisements and sticker
     * packs load unless a data download is running. The flag is cleared here and set again only if
     * the user taps Go to settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        if (requestCode == 0 && awaitingStorageSettings) {
            if (androidx.core.content.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != (PackageManager.PERMISSION_GRANTED)) {
                String alertMessage =
                        getString(R.string.you_need_to_enable_storage_permissions_to_use_this_app);
                showPermissionDeniedDialog(alertMessage, 0);
            } else {
                if (!isDataLoading) {
                    loadAdvertisement();
                    downloadStickerPacks();
                }
            }
            awaitingStorageSettings = false;

        }

        super.onActivityResult(requestCode, resultCode, resultData);
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    /**
     * Lets the fragment in main_container take the press first. A MainFragment whose
     * tab_main_container holds a MainTabFragment, or a ContentFragment, decides through
     * handleBackPressed. A WebFragment that canGoBack sets isHome, so its page history is walked
     * back. Otherwise, when t().f() is positive, t().i() is called. Failing all of these,
     * super.onBackPressed runs.
     */
    @Override
    public void onBackPressed() {

        // An exception from t().c() is logged and back handling continues.
        try {
            t().c();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        boolean handled = false;
        boolean isHome = false;

        try {
            e0.d_2
                    currentFragment =
                    t().d(R.id.main_container);
            if (currentFragment != null) {
                if (currentFragment instanceof MainFragment) {
                    e0.d_2
                            mainFragment =
                            currentFragment.u().d(R.id.tab_main_container);
                    if (mainFragment != null && mainFragment instanceof MainTabFragment) {
                        handled = ((MainFragment) currentFragment).handleBackPressed();
                    }
                }
            }
            if (currentFragment instanceof ContentFragment) {
                handled = ((ContentFragment) currentFragment).handleBackPressed();
            }
            if (currentFragment != null) {
                if (currentFragment instanceof WebFragment) {
                    if (((WebFragment) t().d(R.id.main_container)).canGoBack()) {
                        isHome = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (!handled) {
            try {
                if (isHome) {
                    ((WebFragment) t().d(R.id.main_container)).goBack();
                    handled = true;
                } else if (t().f() > 0) {
                    t().i();
                    handled = true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        if (!handled) {
            if (isHome) {
                ((WebFragment) t().d(R.id.main_container)).goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Keeps the system configuration in line with the stored locale preference, which defaults to
     * en. When the new configuration's language doesn't match (for example, preference en and a
     * new French configuration), switchToEnglish rewrites it. The activity then restarts in a new
     * task, clearing the old one, so onCreate runs its startup chain again. Unknown preference
     * values take the English branch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SharedPreferences
                sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        String
                preferenceLocale =
                sharedPreferences.getString(getString(R.string.preferences_key_locale), "en");
        Locale locale = newConfig.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();

        Log.d(TAG, "preferenceLocale: " + preferenceLocale);
        Log.d(TAG, "country: " + locale.getISO3Country());
        Log.d(TAG, "language: " + locale.getISO3Language());
        Log.d(TAG, "variant: " + locale.getVariant());
        Log.d(TAG, "localeLanguage: " + language);
        Log.d(TAG, "localeCountry: " + country);
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d(TAG, "LanguageTag: " + locale.toLanguageTag());
        }


        boolean isSwitched = false;

        switch (preferenceLocale) {

            case "en":
            default:
                if (!language.contentEquals(Locale.ENGLISH.getLanguage())) {
                    Log.d(TAG, "going to english");
                    isSwitched = switchToEnglish(newConfig);
                }
                break;

            case "zh_TW":
                // From API 21, the language tag is checked for the zh-Hant script subtag; older
                // releases compare the country with that of Locale.TRADITIONAL_CHINESE instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (!locale.toLanguageTag().contains("zh-Hant")) {
                        Log.d(TAG, "going to traditional chinese");
                        isSwitched = switchToTraditionalChinese(newConfig);
                    }
                } else {
                    if (!country.contentEquals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                        Log.d(TAG, "going to traditional chinese 2");
                        isSwitched = switchToTraditionalChinese(newConfig);
                    }
                }
                break;

            case "zh_CH":
                // Same test for simplified Chinese: the zh-Hans subtag from API 21, and the
                // country of Locale.SIMPLIFIED_CHINESE before that.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (!locale.toLanguageTag().contains("zh-Hans")) {
                        Log.d(TAG, "going to simplified chinese");
                        isSwitched = switchToSimplifiedChinese(newConfig);
                    }
                } else {
                    if (!country.contentEquals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                        Log.d(TAG, "going to simplified chinese 2");
                        isSwitched = switchToSimplifiedChinese(newConfig);
                    }
                }
                break;
        }

        // CLEAR_TASK together with NEW_TASK drops the current task, so the new instance starts
        // with resources in the switched locale.
        if (isSwitched) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Starts two independent chains. One loads the home advertisement through HomeContentObserver
     * and AdvertisementLoader load(2). The other fetches the sticker settings, which leads through
     * the pack download to checkNetworkAndRetrieveData, location and metadata.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        f8.a_2
                observer =
                new HomeContentObserver();
        AdvertisementLoader.create(activityRef, observer).load(2);
        fetchStickerResponse();
    }

    /**
     * Stops provider updates on locationListener while paused but leaves isLocationUpdating set,
     * so onResume registers them again. Exceptions are logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception ex) {
            Log.w(TAG, "onPause, LocationManager removeUpdates.", ex);
        }
    }

    /**
     * Clears the pending flag first so that a deferred request can start. 36867 re-enters
     * downloadStickerPacks, and 36866 calls loadAdvertisement unless a download is running. 36864
     * calls requestLocation; then, if main_container holds a MainFragment, t().a() is called and g
     * with that fragment and f are run on the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        isPermissionRequestPending = false;
        switch (requestCode) {
            case 36867:
                downloadStickerPacks();
                break;
            case 36866:
                if (!isDataLoading) {
                    loadAdvertisement();
                }
                break;
            case 36864:
                requestLocation();
                e0.d_2
                        currentFragment =
                        t().d(R.id.main_container);
                if (currentFragment instanceof MainFragment) {
                    e0.n_2
                            ft =
                            t().a();
                    ft.g(currentFragment);
                    ft.f();
                }

                break;
            default:
                break;
        }
        // At most one deferred request is attempted per result, location before storage. A new
        // dialog sets isPermissionRequestPending again, so the other request waits for the next
        // result.
        if (needsLocationPermission) {
            requestLocationPermission();
        } else if (needsStoragePermission) {
            requestStoragePermission();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Re-registers provider updates only if they were running before the pause, first seeding
     * lastLocation from the most accurate last-known fix. The permission lint warning is
     * suppressed, and any exception, including a SecurityException from a revoked permission, is
     * logged.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        if (isLocationUpdating) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                List<String> providers = locationManager.getAllProviders();
                for (int i = 0; i < providers.size(); i++) {
                    String provider = providers.get(i);
                    Location tempLocation = locationManager.getLastKnownLocation(provider);
                    if (lastLocation == null) {
                        lastLocation = tempLocation;
                    } else {
                        if (tempLocation != null && tempLocation.getAccuracy() < lastLocation.getAccuracy()) {
                            lastLocation = tempLocation;
                        }
                    }
                    locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
                    isLocationUpdating = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "onResume, locationManager requestLocationUpdates", ex);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the list on first use. Duplicates are not filtered, so a callback added twice hears
     * each event twice.
     */
    public void addDataCallback(DataLoadCallback callback) {
        if (dataCallbacks == null) {
            dataCallbacks = new ArrayList<>();
        }
        dataCallbacks.add(callback);
    }

    /**
     * Does nothing once a location is known. Only the original first-launch key is read here, not
     * the second one. On first launch it needs a network; without one it reports error_no_network
     * and stops. Later launches go ahead when online and fall back to retrieveMetaData when
     * offline.
     */
    public void checkNetworkAndRetrieveData() {

        if (hasFusedLocation) {
            return;
        }
        boolean proceed = false;

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        boolean
                isFirstLaunch =
                sharedPreferences.getBoolean(getString(R.string.preferences_key_is_first_launch), true);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (isFirstLaunch) {
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                proceed = true;
            } else {
                proceed = false;
                String message = getString(R.string.error_no_network);
                if (dataCallbacks != null && !dataCallbacks.isEmpty()) {
                    for (DataLoadCallback dataLoadCallback : dataCallbacks) {
                        dataLoadCallback.onError(message);
                    }
                }
                showAlertDialog(R.string.error_no_network);
            }
        } else {
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                proceed = true;

                // On mobile data it only shows an auto-closing notice; the location request still
                // goes ahead.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    showAlertDialog(R.string.dialog_mobile_data);
                }
            }
        }


        // With a network, the location request leads on to the metadata check and the data. When
        // not first launch and without a network, metadata is checked against local data instead.
        if (proceed) {
            requestLocation();
        }
        if (!proceed && !isFirstLaunch) {
            retrieveMetaData();
        }
    }

    /**
     * Without ACCESS_FINE_LOCATION, it either runs the one-shot metadata check when a_2.i returns
     * true, so the data checks go ahead with no location, or calls requestLocationPermission. With
     * the permission, it reads every provider's last-known fix and registers updates on each. It
     * then uses the fused client for a one-off lookup through n() and repeating requests through
     * s.
     */
    public void requestLocation() {
        if (androidx.core.content.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != (PackageManager.PERMISSION_GRANTED)) {
            if (androidx.core.app.a_2.i(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (isFirstLaunchPending) {
                    retrieveMetaData();
                    isFirstLaunchPending = false;
                }

            } else {
                requestLocationPermission();
            }
        } else {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                List<String> providers = locationManager.getAllProviders();
                for (int i = 0; i < providers.size(); i++) {
                    String provider = providers.get(i);
                    Location tempLocation = locationManager.getLastKnownLocation(provider);
                    // While lastLocation is still null, the first provider's value is taken even
                    // if it is null; hasFusedLocation is then set and the one-shot metadata check
                    // runs. After that, only a more accurate fix replaces it.
                    if (lastLocation == null) {
                        lastLocation = tempLocation;
                        hasFusedLocation = true;
                        if (isFirstLaunchPending) {
                            retrieveMetaData();
                            isFirstLaunchPending = false;
                        }
                    } else {
                        if (tempLocation != null && tempLocation.getAccuracy() < lastLocation.getAccuracy()) {
                            lastLocation = tempLocation;
                        }
                    }
                    locationManager.requestLocationUpdates(provider, 10000, 0, locationListener);
                    isLocationUpdating = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "onResume, locationManager requestLocationUpdates", ex);
            }

            p4.b_2
                    fusedClient = LocationServices.a(this);
            g_2 task = fusedClient.n();
            task.h((e_2<Location>) location -> onFusedLocationSuccess(location));
            task.f((Exception exception) -> onFusedLocationFailure(exception));
            task.b(() -> onFusedLocationCanceled());
            // Fused updates come at the same 10 s interval as the provider updates above.
            locationRequest = LocationRequest.create().setInterval(10000);
            // Each call creates and starts a new HandlerThread named RequestLocation, and passes
            // its looper to s along with the request and fusedLocationCallback.
            HandlerThread locationHandlerThread = new HandlerThread("RequestLocation");
            locationHandlerThread.start();
            fusedClient.s(locationRequest, fusedLocationCallback, locationHandlerThread.getLooper());
        }
    }

    /**
     * Advances a timed percentage once per second for up to 30 ticks. On the third tick, for
     * example, the message becomes the downloading text plus 3 / 30 * 100, shown as 10.0%. The
     * thirtieth tick shows 100.0% and stops.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "showProgressDialog run mProgressDialog " + progressDialog);
            Log.d(TAG, "showProgressDialog run mProgress " + progressValue);
            // Stops and resets once the dialog has been dismissed, since dismissProgressDialog
            // sets the field to null.
            if (progressDialog == null) {
                progressValue = 0;
                handler.removeCallbacks(progressRunnable);
                return;
            }

            progressValue = progressValue + 1;

            String
                    progressStringFormat =
                    activityRef.getString(R.string.dialog_downloading_data_message);
            String progressLoadingString = activityRef.getString(R.string.dialog_downloading_data_message);
            // String.format treats the resource text as a format string and uses the default
            // locale for the decimal mark. If formatting throws, the plain message is kept.
            try {
                progressLoadingString =
                        String.format(progressStringFormat + " %.1f", (double) progressValue / 30 * 100) + "%";
            } catch (Exception ex) {
            }
            Log.d(TAG, "showProgressDialog run message " + progressLoadingString);
            progressDialog.setMessage(progressLoadingString);
            // progressValue is a double, but it grows by exactly 1.0 from 0, so the equality with
            // 30 is reached.
            if (progressValue == 30) {
                progressValue = 0;

                handler.removeCallbacks(progressRunnable);
            } else {

                handler.postDelayed(progressRunnable, 1000);
            }

        }
    };

    /**
     * Dismisses the dialog only when it is showing and the activity is not finishing, then drops
     * the reference. The next show then builds a new dialog, and progressRunnable stops.
     * Exceptions are printed, not rethrown.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (!isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared progress dialog with the given text and no percentage ticker.
     */
    public void showLoadingDialog(int messageResourceId) {
        String message =
                activityRef.getString(messageResourceId);
        showProgressDialogMessage(message, false);
    }

    public void showProgressDialog(int messageResourceId, boolean isNeedProgress) {
        String message =
                activityRef.getString(messageResourceId);
        showProgressDialogMessage(message, isNeedProgress);
    }

    /**
     * Reuses the single ProgressDialog held in progressDialog. A null message sets only the
     * generic loading text as the body. Otherwise the generic text becomes the title and the given
     * message the body. With isNeedProgress, the ticker starts one second later. The user can't
     * cancel the dialog, so dismissProgressDialog has to close it.
     */
    public void showProgressDialogMessage(String message, boolean isNeedProgress) {
        Log.d(TAG, "showProgressDialog isNeedProgress " + isNeedProgress);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (message == null) {
            progressDialog.setMessage(getString(R.string.dialog_loading_message));
        } else {
            progressDialog.setTitle(getString(R.string.dialog_loading_message));
            progressDialog.setMessage(message);
        }
        if (isNeedProgress) {
            handler.postDelayed(progressRunnable, 1000);
        }

        try {
            if (!isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception ex) {

        }
    }

    public void showAlertDialog(int message) {
        showAlertDialogWithListener(message, null);
    }

    /**
     * Shows the message in the dialog_alert layout and closes it automatically
     * AppConfig.getAlertDismissDelay after it appears. Because the dialog closes itself, a
     * dismissListener passed here runs after that delay even if the user never touches it.
     */
    public void showAlertDialogWithListener(int messageResId, DialogInterface.OnDismissListener dismissListener) {
        androidx.appcompat.app.b_2.a_2
                builder = new androidx.appcompat.app.b_2.a_2(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_alert, null);
        TextView txtAlertMessage = dialogView.findViewById(R.id.txt_alert_message);
        txtAlertMessage.setText(messageResId);
        builder.t(dialogView);
        if (dismissListener != null) {
            builder.l(dismissListener);
        }
        Dialog dialog = builder.a();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface showingDialog) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            showingDialog.dismiss();
                        } catch (Exception e) {
                            Log.e(TAG, "dialog dismiss", e);
                        }
                    }
                }, AppConfig.getAlertDismissDelay(MainActivity.this));
            }
        });
        dialog.show();
    }

    /**
     * A callback sees onDataStart before a download begins, then either onDataComplete or onError.
     * onError also arrives on its own, without onDataStart, when retrieveData or a first-launch
     * checkNetworkAndRetrieveData finds no network.
     */
    public interface DataLoadCallback {
        void onDataStart();

        void onDataComplete();

        void onError(String message);
    }

    /**
     * onLoadStart arrives right after advertisements start loading, and onLoadComplete arrives
     * 2000 ms after the load completes. A failed load sends nothing further.
     */
    public interface ContentLoadListener {
        void onLoadStart();

        void onLoadComplete();
    }
}
