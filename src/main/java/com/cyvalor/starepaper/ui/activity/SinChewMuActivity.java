/*
 * Shows a newspaper PDF on top of MuPDFActivity and adds per-page favorites, page sharing, opening
 * of the next downloaded paper at the end, screenshot warnings and a forced logout. The open paper
 * is identified by intent extras (bookID, sortID, bookReleasedDate, bookSKU), which each feature
 * reads again when it needs them. Favorite state sits in two favorite tables (FavoriteDB,
 * OfflineFavoriteDB) plus a queue of offline removals (OfflineRemoveFavoriteDB). favPage writes
 * these tables, and updatePageNumView reads them through initButton to choose the bookmark icon.
 * onReachedToEnd picks the next unread paper of the same release date and records opened IDs under
 * NEXT_PAPER_ID in the Paper store, and onDestroy wipes the cache directory.
 */
package com.cyvalor.starepaper.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.artifex.mupdfdemo.custom.utils.DialogUtils;
import com.artifex.mupdfdemo.custom.utils.ScreenShotHelper;
import com.artifex.mupdfdemo.custom.view.LogOutInterface;
import com.artifex.mupdfdemo.custom.view.onMuPDFScroll;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.database.FavoriteDB;
import com.cyvalor.starepaper.database.OfflineFavoriteDB;
import com.cyvalor.starepaper.database.OfflineRemoveFavoriteDB;
import com.cyvalor.starepaper.models.LoginUser;
import com.cyvalor.starepaper.models.favorites.FavoriteResponse;
import com.cyvalor.starepaper.models.general.GeneralResponse;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.share.ShareResponse;
import com.cyvalor.starepaper.utils.AppPreference;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.PDFUtilities;
import com.cyvalor.starepaper.utils.ScreenShotDetection;
import com.cyvalor.starepaper.utils.URLHelp;
import com.cyvalor.starepaper.view.network.ApiClient;
import com.cyvalor.starepaper.view.network.ApiServices;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;


/**
 * Implements the screenshot listener, the logout callback and the scroll callback so the
 * screenshot detector, the warning dialog and the inherited viewer can call back into this
 * activity.
 */
public class SinChewMuActivity extends MuPDFActivity implements ScreenShotDetection.ScreenshotDetectionListener, LogOutInterface, onMuPDFScroll {
    OfflineFavoriteDB offlineFavoriteDB;
    FavoriteDB favoriteDB;
    OfflineRemoveFavoriteDB offlineRemoveFavoriteDB;
    /**
     * Backed by the "NotShowAlert" file; only its "doNotShow" flag is used, to replace the
     * offline-favorite dialog with a toast.
     */
    SharedPreferences sharedPreferences;
    /**
     * Built with this activity as both context and listener; detection runs only between onStart
     * and onStop.
     */
    private ScreenShotDetection screenshotDetectionDelegate = new ScreenShotDetection(this, this);

    public static String ADD_FAVORITE_STATE_SUCCESS = "Success";
    public static String ADD_FAVORITE_STATE_KEY = "state";
    public static String ADD_FAVORITE_MESSAGE_KEY = "message";
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from those handled by the
     * superclass.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = 3009;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to the inherited muPDFScroll field, so the viewer reports scroll
        // events such as reaching the end back to this class.
        muPDFScroll = this;

        sharedPreferences = getSharedPreferences("NotShowAlert", Context.MODE_PRIVATE);

        SharedPreferences interactivePreference = this.getSharedPreferences("Interactive", Context.MODE_PRIVATE);
        // Saves the current bookID under MAGAZINEID in the "Interactive" preferences, where other
        // screens can read which paper is open.
        interactivePreference.edit().putString("MAGAZINEID", getIntent().getStringExtra("bookID")).apply();
        Log.d("MC_", "SinchewMu PDF " + getIntent().getStringExtra("bookID"));
        // The three favorite tables are created only after super.onCreate returns, so any
        // updatePageNumView call made before this point finds them null.
        offlineFavoriteDB = new OfflineFavoriteDB(this);
        favoriteDB = new FavoriteDB(this);
        offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(this);
    }

    @Override
    public void onReachedToEnd(int position) {
        Log.d("MC_", "This is end of PDF and section is: " + getIntent().getStringExtra("bookSection") + " sort ID is : " + getIntent().getStringExtra("sortID"));
        AlertDialog.Builder builder = new AlertDialog.Builder(SinChewMuActivity.this);
        ArrayList<Lots> lots = new ArrayList<>();
        DownloadedBookDB downloadedBookDB = new DownloadedBookDB(getBaseContext());
        DownloadingDB downloadingDB = DownloadingDB.getInstance(getBaseContext());
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getBaseContext());
        Log.d("MC_", "ReleasedDate is -->" + getIntent().getStringExtra("bookReleasedDate"));
        // Without a logged-in user no candidates are collected, lots stays empty and the method
        // ends without opening anything.
        if (BaseActivity.currentUser != null) {
            Cursor sectionCursor = downloadedBookDB.getAllBookBySection(BaseActivity.currentUser.getUserID());
            if (sectionCursor != null) {
                int sectionColumnCount = sectionCursor.getColumnCount();
                sectionCursor.close();
                // The column count only gates the search; the cursor's rows are not read.
                if (sectionColumnCount != 0) {
                    ArrayList<Lots> lotsLastPage = new ArrayList<>();
                    // The next paper is looked for by arrange order: with sortID "3" the first
                    // query asks for sort number 4 on the same release date. sortID must be a
                    // numeric string or parseInt throws.
                    int sortNo = Integer.parseInt(getIntent().getStringExtra("sortID")) + 1;
                    Cursor lotsLast = downloadedBookDB.getAllBookDatesForNextPaper(getIntent().getStringExtra("bookReleasedDate"), String.valueOf(sortNo), BaseActivity.currentUser.getUserID());
                    Cursor lotsCursor = downloadedBookDB.getAllBookDates(getIntent().getStringExtra("bookReleasedDate"), BaseActivity.currentUser.getUserID());

                    // Tries later sort numbers while the query comes back null, at most once per
                    // book of that date; with sortID 3 and four books on the date, numbers 4
                    // through 8 are tried.
                    for (int i = 0; i < lotsCursor.getCount(); i++) {
                        if (lotsLast == null) {
                            sortNo = sortNo + 1;
                            lotsLast = downloadedBookDB.getAllBookDatesForNextPaper(getIntent().getStringExtra("bookReleasedDate"), String.valueOf(sortNo), BaseActivity.currentUser.getUserID());
                        }
                    }
                    lotsCursor.close();
                    // No later sort number matched, so there is no next paper to open.
                    if (lotsLast == null) {
                        return;
                    }
                    Log.d("MC_", "lotsCursorSize --> " + lotsLast.getCount());
                    if (lotsLast != null) {
                        while (lotsLast.moveToNext()) {
                            Lots lotsData = new Lots(lotsLast);
                            Log.d("MC_", "lotsLast --> " + lotsData.getArrangeid());
                            lotsLastPage.add(lotsData);
                        }
                        lotsLast.close();
                    }

                    if (lotsLastPage.size() != 0) {
                        // Each entry re-runs the query for the sort number found above and filters
                        // its rows into lots.
                        for (int i = 0; i < lotsLastPage.size(); i++) {
                            if (lotsLastPage != null) {
                                Lots lots_id = lotsLastPage.get(i);
                                String sectionName = lots_id.getSectionName();
                                Cursor lotsCursorLast = downloadedBookDB.getAllBookDatesForNextPaper(getIntent().getStringExtra("bookReleasedDate"), String.valueOf(sortNo), BaseActivity.currentUser.getUserID());
                                while (lotsCursorLast.moveToNext()) {
                                    Lots lotss = new Lots(lotsCursorLast);

                                    // A guest gets a row only when its preview version is
                                    // downloaded, regardless of download state or arrange order.
                                    if (BaseActivity.currentUser.getUserName().equals("GUEST") && BaseActivity.isPreviewVersionDownloaded(getBaseContext(), lotss)) {
                                        lots.add(lotss);
                                    } else if (downloadingDB.getBook(lotsCursorLast.getString(lotsCursorLast.getColumnIndex("id"))) != null
                                            || downloadingQueryDB.getAllQueryBookDownloadList(lotsCursorLast.getString(lotsCursorLast.getColumnIndex("id"))) != null) {
                                        // Papers still downloading or waiting in the download
                                        // queue are skipped, so only finished files get opened.
                                        continue;
                                    } else {
                                        // Never offers the paper that is already open.
                                        if (getIntent().getStringExtra("bookID").equalsIgnoreCase(lotss.getID())) {
                                            continue;
                                        }
                                        Log.d("MC_", lotsCursorLast.getString(lotsCursorLast.getColumnIndex("section_name")));
                                        // Keeps only rows whose arrange id is at or after the
                                        // searched sort number, so earlier sections are not
                                        // reopened.
                                        if (Integer.parseInt(lotss.getArrangeid()) >= sortNo) {
                                            lots.add(lotss);
                                        }
                                    }
                                }
                                lotsCursorLast.close();
                            }
                        }
                    }
                }
            }
        }

        if (lots.size() > 0) {
            // NEXT_PAPER_ID holds the IDs already opened by this auto-advance chain; an empty list
            // means the chain starts here.
            ArrayList<String> tempArrayList = Paper.book().read("NEXT_PAPER_ID", new ArrayList<>());
            Lots tempLot = null;
            if (!tempArrayList.isEmpty()) {
                // After reversing, the loop keeps overwriting tempLot, so it ends on the unread
                // candidate that came first in the original order: with lots [A, B, C] and C
                // already read, the reversed pass sets B then A, and A is opened.
                Collections.reverse(lots);
                for (int i = 0; i < lots.size(); i++) {
                    Log.d("MC_", "tempLot id --> " + lots.get(i).getID());
                    if (!tempArrayList.contains(lots.get(i).getID())) {
                        Log.d("MC_", "list of next has no lot like this -->" + lots.get(i).getID());
                        tempLot = lots.get(i);
                    }
                }
                // Every candidate is already in the list, so nothing is opened and the list is
                // left unchanged.
                if (tempLot == null) {
                    Log.d("MC_", "tempLot is null cause all has been read");
                    return;
                }
                Log.d("MC_", "We adding " + tempLot.getID() + " to tempArrayList");
                // Records the chosen paper before opening it so the next end-of-paper event skips
                // it.
                tempArrayList.add(tempLot.getID());
                Paper.book().write("NEXT_PAPER_ID", tempArrayList);
                PDFUtilities.openMuPDFFromSinChewMuActivity(this, tempLot, true, true);
            } else {
                Log.d("MC_", "list is null and all fresh to start reading next paper if any");
                // Starts a new chain with the first candidate and records both it and the current
                // paper as read, so neither is offered again.
                Lots tempNextDownloadItem = lots.get(0);
                tempArrayList.add(tempNextDownloadItem.getID());
                tempArrayList.add(getIntent().getStringExtra("bookID"));//current magazine ID
                Paper.book().write("NEXT_PAPER_ID", tempArrayList);
                PDFUtilities.openMuPDFFromSinChewMuActivity(this, tempNextDownloadItem, true, true);
            }
        }
    }

    @Override
    public void favPage(int position) {
        // favPage toggles the mark for a page: a page found in neither favorite table gets added,
        // otherwise it is removed.
        super.favPage(position);
        LoginUser currentUser1 = new LoginUser(SinChewMuActivity.this);
        Cursor offlineFav = offlineFavoriteDB.getBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
        Cursor fav = favoriteDB.getBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
        // Offline, the change is written only to local tables; online, the server call decides and
        // the tables change only after a success reply.
        if (!isNetworkAvailable()) {

            if (offlineFav.getCount() == 0 && fav.getCount() == 0) {

                // Adds the page to the offline table and drops any queued removal for it, so an
                // earlier offline delete is cancelled.
                offlineFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(position), currentUser1.getUserID());
                offlineRemoveFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(position));

                //Show dialog
                if (sharedPreferences.getBoolean("doNotShow", false)) {
                    Toast.makeText(SinChewMuActivity.this, "Collection success! But not synced to the server.", Toast.LENGTH_SHORT).show();
                } else {
                    NoticeUserFavNotSycnToServer();
                }

                // bookmark_icon2 marks a favorited page and bookmark_icon an unmarked one,
                // matching what initButton chooses.
                ImageButton favBtn = findViewById(R.id.favButton);
                favBtn.setImageResource(R.drawable.bookmark_icon2);

            } else {
                // A server-side removal is queued for every removed page, since a successful online
                // add is recorded only in the offline table.
                offlineRemoveFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(position), currentUser1.getUserID());
                offlineFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
                favoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
                Toast.makeText(SinChewMuActivity.this, "Delete the collection! But not synced to the server.", Toast.LENGTH_SHORT).show();
                ImageButton favBtn = findViewById(R.id.favButton);
                favBtn.setImageResource(R.drawable.bookmark_icon);
            }

        } else {

            JsonDownloader jsonDownloader = new JsonDownloader(SinChewMuActivity.this);
            URLHelp cn = new URLHelp(SinChewMuActivity.this);
            if (offlineFav.getCount() == 0 && fav.getCount() == 0) {
                ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                        .addFavourite(
                                getIntent().getStringExtra("bookID"),
                                currentUser1.getUserID(),
                                String.valueOf(position),
                                AppUtils.INSTANCE.getDeviceType(SinChewMuActivity.this),
                                "Android",
                                AppUtils.INSTANCE.getSTORE_TYPE(),
                                AppUtils.INSTANCE.getSTORE_VERSION(),
                                AppUtils.INSTANCE.getDeviceName()
                        )
                        .enqueue(new retrofit2.Callback<FavoriteResponse>() {
                            @Override
                            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> addFavouriteResponse) {
                                // Tables and icon change only for HTTP 200 with an ok body; for
                                // other codes the dialog shows the body text if present, and
                                // otherwise the headers, since Retrofit leaves body() null for
                                // codes outside 2xx.
                                if (addFavouriteResponse.code() == 200) {

                                    // Hands the reply headers to AppUtils.setAuthHeader before the
                                    // body is used, and this is repeated for every 200 reply in
                                    // this class.
                                    AppUtils.INSTANCE.setAuthHeader(addFavouriteResponse.headers(), SinChewMuActivity.this);

                                    FavoriteResponse response = addFavouriteResponse.body();
                                    if (response.isResponseOk()) {
                                         Toast.makeText(SinChewMuActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                                        LoginUser currentUser1 = new LoginUser(SinChewMuActivity.this);
                                        // A successful online add is stored in the offline table
                                        // only, and initButton checks both tables.
                                        offlineFavoriteDB.updateBook(getIntent().getStringExtra("bookID"), String.valueOf(position), currentUser1.getUserID());

                                       ImageButton favBtn = findViewById(R.id.favButton);
                                        favBtn.setImageResource(R.drawable.bookmark_icon2);
                                    }

                                }

                                 else {
                                    DialogUtilities.showSingleButtonDialog(SinChewMuActivity.this, getString(R.string.string_error_api_dialog_header), addFavouriteResponse.body() != null ? addFavouriteResponse.body().toString() : addFavouriteResponse.headers().toString());
                                }

                            }

                            @Override
                            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                                // Any transport failure leaves the tables and icon untouched and
                                // only shows this dialog.
                                new AlertDialog.Builder(SinChewMuActivity.this)
                                        .setMessage("There was a problem adding the selected favorites.")
                                        .setPositiveButton(R.string.dialog_ok, null)
                                        .show();
                            }
                        });
            } else {

                ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                        .deleteFavourite(
                                getIntent().getStringExtra("bookID"),
                                currentUser1.getUserID(),
                                String.valueOf(position),
                                AppUtils.INSTANCE.getDeviceType(SinChewMuActivity.this),
                                "Android",
                                AppUtils.INSTANCE.getSTORE_TYPE(),
                                AppUtils.INSTANCE.getSTORE_VERSION(),
                                AppUtils.INSTANCE.getDeviceName()
                        )
                        .enqueue(new retrofit2.Callback<FavoriteResponse>() {
                            @Override
                            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> deleteFavouriteResponse) {
                                if (deleteFavouriteResponse.code() == 200) {
                                    AppUtils.INSTANCE.setAuthHeader(deleteFavouriteResponse.headers(), SinChewMuActivity.this);
                                    FavoriteResponse response = deleteFavouriteResponse.body();
                                    if (response.isResponseOk()) {
                                         Toast.makeText(SinChewMuActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                                        // Removes the page from both tables, whichever one
                                        // recorded it.
                                        offlineFavoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
                                        favoriteDB.deleteBook(getIntent().getStringExtra("bookID"), String.valueOf(position));
                                       ImageButton favBtn = findViewById(R.id.favButton);
                                        favBtn.setImageResource(R.drawable.bookmark_icon);
                                    }
                                }else {
                                    DialogUtilities.showSingleButtonDialog(SinChewMuActivity.this, getString(R.string.string_error_api_dialog_header), deleteFavouriteResponse.body() != null ? deleteFavouriteResponse.body().toString() : deleteFavouriteResponse.headers().toString());
                                }
                            }

                            @Override
                            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                                new AlertDialog.Builder(SinChewMuActivity.this)
                                        .setMessage("There was a problem adding the selected favorites.")
                                        .setPositiveButton(R.string.dialog_ok, null)
                                        .show();

                            }
                        });
            }
        }
        // Both cursors are only needed for the counts above, so they are closed once the branch is
        // chosen, while the callbacks may still be pending.
        offlineFav.close();
        fav.close();
    }

    /**
     * Its "Do not show" button sets the doNotShow flag that favPage checks, and "Ok" just closes
     * the dialog.
     */
    private void NoticeUserFavNotSycnToServer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SinChewMuActivity.this);
        builder.setMessage("Collection success!\nYou are not connected to the network. Therefore the collection is not synchronized with the server.");
        builder.setPositiveButton("Do not show", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sharedPreferences.edit().putBoolean("doNotShow", true).apply();
            }
        });
        builder.setNegativeButton("Ok", null);
        builder.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; favPage uses this
        // to choose between local-only and server updates.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void sharePage(int page) {
        // Asks the server for a share link for this page and, on success, offers it through the
        // system share chooser as plain text.
        super.sharePage(page);
        LoginUser currentUser = new LoginUser(SinChewMuActivity.this);
        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                .getShareURL(getIntent().getStringExtra("bookID"),
                        currentUser.getUserID(), getIntent().getStringExtra("bookSKU"),
                        String.valueOf(page), false, "",
                        AppUtils.INSTANCE.getDeviceType(SinChewMuActivity.this),
                        "Android",
                        AppUtils.INSTANCE.getSTORE_TYPE(),
                        AppUtils.INSTANCE.getSTORE_VERSION(),
                        AppUtils.INSTANCE.getDeviceName()
                )
                .enqueue(new retrofit2.Callback<ShareResponse>() {
                             @Override
                             public void onResponse(Call<ShareResponse> call, Response<ShareResponse> getShareURLResponse) {
                                 if (getShareURLResponse.code() == 200) {

                                     AppUtils.INSTANCE.setAuthHeader(getShareURLResponse.headers(), SinChewMuActivity.this);

                                     ShareResponse response = getShareURLResponse.body();
                                     // A false status means no link was made, and the server's
                                     // message is shown as a toast instead.
                                     if (response.getStatus()) {
                                         String shareBody = "Check out this page from Star ePaper" + '\n' + response.getData().getUrl();
                                         Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                         sharingIntent.setType("text/plain");
                                         sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Star ePaper");
                                         sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                         startActivity(Intent.createChooser(sharingIntent, "Share To"));
                                     } else {
                                         Toast.makeText(SinChewMuActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                                     }
                                 }
                                 else {
                                     DialogUtilities.showSingleButtonDialog(SinChewMuActivity.this, getString(R.string.string_error_api_dialog_header), getShareURLResponse.body() != null ? getShareURLResponse.body().toString() : getShareURLResponse.headers().toString());
                                 }
                             }

                    @Override
                    public void onFailure(Call<ShareResponse> call, Throwable t) {
                    }
                });

    }

    @Override
    public void updatePageNumView(int position) {
        super.updatePageNumView(position);

        // Skips the icon update while the favorite tables are still unset during creation.
        if (offlineFavoriteDB != null && favoriteDB != null) {
            initButton(position);
        }
    }

    /**
     * Looks up position + 1, so a zero-based page index 0 is checked as key "1".
     */
    private void initButton(int position) {
        try {
            Cursor cursor = offlineFavoriteDB.getBook(getIntent().getStringExtra("bookID"), String.valueOf(position + 1));
            Cursor cursor2 = favoriteDB.getBook(getIntent().getStringExtra("bookID"), String.valueOf(position + 1));
            // Without the favorite button in the layout, there is nothing to update, and both
            // cursors are still closed.
            if (findViewById(R.id.favButton) == null) {
                if (cursor != null) cursor.close();
                if (cursor2 != null) cursor2.close();
                return;
            }
            if (cursor == null ) {
                if (cursor2 != null) cursor2.close();
                return;
            }
            if (cursor2 == null ) {
                cursor.close();
                return;
            }
            // The count is read before the cursors are closed, so they are released before the
            // icon is set.
            boolean noFavourite = cursor.getCount() == 0 && cursor2.getCount() == 0;
            cursor.close();
            cursor2.close();
            if (noFavourite) {
                ImageButton favBtn = findViewById(R.id.favButton);
                favBtn.setImageResource(R.drawable.bookmark_icon);
            } else {
                ImageButton favBtn = findViewById(R.id.favButton);
                favBtn.setImageResource(R.drawable.bookmark_icon2);
            }
        } catch (Exception e) {
        e.printStackTrace();
    }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the whole cache directory when this activity is destroyed, and exceptions are
        // swallowed so teardown goes on.
        trimCache(this);
    }

    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: each child is removed before its parent, the walk stops at the first
     * child that cannot be deleted and returns false, and a plain file is just deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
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

    @Override
    public void onScreenCaptured(String path) {
        // Passes this activity to ScreenShotHelper.setScreenShotCount, then shows the warning
        // dialog with the captured file path, passing this activity again as the third argument.
        ScreenShotHelper.setScreenShotCount(this);
        DialogUtils.showSCSWarning(this, path, this);
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION:
                // Only the first result is checked, since this request asks for a single
                // permission.
                if ((grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    showReadExternalStoragePermissionDeniedMessage();
                }
                break;
            default:
                // Other request codes go to MuPDFActivity's own handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void checkReadExternalStoragePermission() {
        // Requests the permission only when it is not yet granted; the answer arrives in
        // onRequestPermissionsResult under code 3009.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestReadExternalStoragePermission();
        }
    }

    private void requestReadExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    private void showReadExternalStoragePermissionDeniedMessage() {
        Toast.makeText(this, "Read external storage permission has denied", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screenshots are watched only while the activity is visible, and onStop turns detection
        // off again.
        screenshotDetectionDelegate.startScreenshotDetection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenshotDetectionDelegate.stopScreenshotDetection();
    }

    @Override
    public void doKickUserOut() {
        GoogleSignInClient mGoogleSignInClient;
        // The Google client is built with the same email-scope options used at sign-in so signOut
        // acts on that account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(SinChewMuActivity.this, gso);

        ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class)
                .logoutUser(
                        BaseActivity.currentUser.getUserEmail(),
                        "",
                        BaseActivity.currentUser.getUserID(),
                        BaseActivity.currentUser.getDeviceID(),
                        AppUtils.INSTANCE.getDeviceType(getApplicationContext()),
                        "Android",
                        AppUtils.INSTANCE.getSTORE_TYPE(),
                        AppUtils.INSTANCE.getSTORE_VERSION(),
                        AppUtils.INSTANCE.getDeviceName()
                )
                .enqueue(new retrofit2.Callback<GeneralResponse>() {
                    @Override
                    public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> logoutUserResponse) {
                        // Any 200 reply logs the user out locally, even with a failed state; a
                        // non-200 reply only shows the error dialog and leaves the user signed in.
                        if (logoutUserResponse.code() == 200) {
                            GeneralResponse response = logoutUserResponse.body();
                            String title;
                            String message;
                            if (response != null) {
                                if (response.getState() != null) {
                                    if (response.getState().equals("success")) {
                                        // Google sign-out runs on a success state, or on a failure
                                        // whose message contains "Token missing".
                                        mGoogleSignInClient.signOut()
                                                .addOnCompleteListener(SinChewMuActivity.this, new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                    }
                                                });

                                        title = Objects.requireNonNull(SinChewMuActivity.this).getString(R.string.message_logout_success); //no use for now
                                        message = BaseActivity.currentUser.getUserName() + (response.getMessage());
                                    } else {
                                        title = SinChewMuActivity.this.getString(R.string.dialog_logout_fail_title);
                                        message = response.getMessage();
                                        if (message.contains("Token missing")) {
                                            mGoogleSignInClient.signOut()
                                                    .addOnCompleteListener(SinChewMuActivity.this, new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                        }
                                                    });
                                        }
                                    }
                                } else{
                                    title = SinChewMuActivity.this.getString(R.string.dialog_logout_fail_title);
                                }

                            } else {
                                title = SinChewMuActivity.this.getString(R.string.dialog_logout_fail_title);
                            }
                            // Clears the stored bearer token, logs out the shared user, closes
                            // every activity in this task and then opens MainActivity.
                            AppPreference.Companion.getInstance(SinChewMuActivity.this).putString("authbearer", "");
                            BaseActivity.currentUser.Logout();
                            finishAffinity();
                            startActivity(new Intent(SinChewMuActivity.this, MainActivity.class));
                        }
                        else {
                            DialogUtilities.showSingleButtonDialog(SinChewMuActivity.this, getString(R.string.string_error_api_dialog_header), logoutUserResponse.body() != null ? logoutUserResponse.body().toString() : logoutUserResponse.headers().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse> call, Throwable t) {
                        // On transport failure the progress dialog is dismissed unless the
                        // activity is finishing, and the user stays logged in.
                        if (!isFinishing()) AppUtils.INSTANCE.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
