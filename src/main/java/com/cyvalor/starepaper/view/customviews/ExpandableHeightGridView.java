/*
 * Provides a grid of newspaper lots that can measure to its full content height, and handles taps
 * on those lots. A tap first checks whether a storage warning is needed. It then opens a
 * downloaded copy, offers to cancel a running download, shows preview or subscription prompts, or
 * starts a download. Starting a download checks the network and free space, then requests the
 * lot's file list with an XmlDownloader. When that list arrives, the lot is recorded in the
 * downloading, query and downloaded databases and DownloadFileService is started. The static lists
 * downloadingBooks and xmlDownloader are shared by every grid and must stay index-aligned: the
 * file-list callbacks, removeDownloader and cancelDownload all depend on that.
 */
package com.cyvalor.starepaper.view.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.downloader.PRDownloader;
import com.cyvalor.jsonDownloader.XmlDownloader;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.database.DownloadBookCheckSizeDB;
import com.cyvalor.starepaper.database.DownloadedBookDB;
import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.database.DownloadingQueryDB;
import com.cyvalor.starepaper.downloadModule.DownloadFileService;
import com.cyvalor.starepaper.downloadModule.ExternalStorageHelper;
import com.cyvalor.starepaper.downloadModule.GET;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.starepaper.downloadModule.downloads.models.BookDownloadContent;
import com.cyvalor.starepaper.downloadModule.downloads.models.BookStatus;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.models.newspaper.SectionCatogory;
import com.cyvalor.starepaper.store.StoreFragment;
import com.cyvalor.starepaper.store.StoreMainFragmentContainer;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.App;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.AutoDeleteUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.DownloadUtilities;
import com.cyvalor.starepaper.utils.PDFUtilities;
import com.cyvalor.starepaper.utils.URLHelp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ExpandableHeightGridView extends GridView {
    private static final String TAG = "ExpandableGridView";
    /**
     * When true, onMeasure ignores the parent's height limit. The default is false, so the grid
     * measures like a plain GridView.
     */
    boolean expanded = false;
    /**
     * Read at tap time by requestDownloadFileList: true requests only the tapped lot, false
     * requests every download lot of the lot's section.
     */
    boolean isStore = false;
    /**
     * Parallel to xmlDownloader: the id at index n belongs to the downloader at index n. Both are
     * appended together when a file list request starts and removed by that same index when the
     * request finishes, fails or is cancelled.
     * Both lists are static, so every grid shares them.
     */
    public static ArrayList<String> downloadingBooks = new ArrayList<>();
    /**
     * When true, taps on lots that are not yet downloaded skip the storage limit dialog. The field
     * is static, so it applies to every grid.
     */
    public static Boolean isDownloadAll;
    /**
     * The chained assignment first sets isDownloadAll to false and then isStorageLimitDialogShown.
     * Without it isDownloadAll would start as null, and unboxing it in onItemClick would throw a
     * NullPointerException.
     */
    public static Boolean isStorageLimitDialogShown = isDownloadAll = false;
    private static AlertDialog spaceGG;
    /**
     * Index-aligned with downloadingBooks. Always add to and remove from both lists as a pair, or
     * removeDownloader and cancelDownload will act on the wrong book id.
     */
    public static ArrayList<XmlDownloader> xmlDownloader = new ArrayList<>();
    /**
     * Set by every constructor from the view's context through ExternalStorageHelper.init.
     */
    ExternalStorageHelper storageHelper = null;

    /**
     * Stays null until initSelfTouch is called. While it is null, touches go only to GridView's
     * own handling.
     */
    private GestureDetector ds;
    /**
     * Assigned in doOnItemClick before any event is logged. askDownloadPreviewVersion uses it too
     * and is only reached through doOnItemClick, after that assignment.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Takes effect at the next measure pass; this setter does not request a layout itself.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ExpandableHeightGridView(Context context) {
        super(context);
        initExternalStorageHelper(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExternalStorageHelper(context);
    }

    public ExpandableHeightGridView(Context context,
                                    AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initExternalStorageHelper(context);
    }

    /**
     * Shared by all three constructors, so the helper exists however the view is inflated or
     * built.
     */
    private void initExternalStorageHelper(Context context) {
        this.storageHelper = ExternalStorageHelper.init(context);
    }

    /**
     * Passing null stops touch events from being forwarded.
     */
    public void initSelfTouch(GestureDetector ds) {
        this.ds = ds;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, let the grid grow to the full height of its content
        if (isExpanded()) {
            // An AT_MOST spec with a very large bound lets GridView measure every row instead of
            // capping the grid at the parent's height. This lets the grid sit inside a scrolling
            // parent without scrolling on its own.
            int expandSpec = MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Copies the measured content height into the layout params so the parent lays out the
            // whole grid at that height.
            params.height = getMeasuredHeight();
        } else {
            // When not expanded, the parent's height spec is used as given and the grid scrolls
            // inside it.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Sets whether this grid is used in the store. This decides whether a single lot
     * or all lots of its section are requested for download.
     *
     * @param isStore true when used in the store
     */
    public void setIsStore(boolean isStore) {
        this.isStore = isStore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, but its return value is ignored. GridView still gets the
        // event below, so item clicks and scrolling keep working.
        if (ds != null) {
            ds.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Abstract tap handler for lots. It is an inner class, so it uses the enclosing grid's
     * adapter, context and isStore. Subclasses supply the UI reactions: open, start, cancel and
     * purchase.
     */
    public abstract class NewsPaperGridViewEventCallBack implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's items must be Lots; any other item type makes this cast throw.
            Lots selectedLot = (Lots) getAdapter().getItem(position);

            DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(getContext());
            Log.d("MC_", "Clicked on item --> " + selectedLot.getID());
            // A non-null downloaded record for the current user means the book is already on the
            // device, so no storage warning is shown.
            if (downloadedDB.isUserDownloadBook(selectedLot.getID(), BaseActivity.currentUser.getUserID()) != null) {
                doOnItemClick(parent, view, position);
            } else {
                if (isDownloadAll) {
                    doOnItemClick(parent, view, position);
                } else {
                    // When the storage limit is reached, the dialog is posted to the main looper.
                    // Both buttons then go on to doOnItemClick; Delete first removes past issues
                    // through AutoDeleteUtils. Dismissing the dialog without pressing a button
                    // runs neither listener, so the tap does nothing further.
                    if (StoreMainFragmentContainer.isStorageLimitReached()) {
                        Log.d("MC_", "downloadAll = " + isDownloadAll + " storageShown = "+ isStorageLimitDialogShown);
                        Log.d("MC_", "free space is less than or equal to 10% of total storage");
                        final AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(parent.getContext());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog mAlertDialog = mAlertBuilder.create();
                                mAlertDialog.setTitle("Storage Limitation Alert");
                                mAlertDialog.setMessage("You have less than " + App.storageLimitByGB / 1000 + " GB of space left on your device. Would you like to delete all past ePaper issues?");
                                mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", (dialogInterface, i) -> {
                                    AutoDeleteUtils.deleteDownloadedBook(parent.getContext(), true);
                                    doOnItemClick(parent, view, position);
                                });
                                mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (dialogInterface, i) -> {
                                    doOnItemClick(parent, view, position);
                                });
                                mAlertDialog.show();
                            }
                        });
                    } else {
                        // Enough space: the tap is handled at once with no dialog.
                        doOnItemClick(parent, view, position);
                    }
                }

            }
        }


        /**
         * Branches are tried in order: lot without a category, download running or queued,
         * downloaded by the current user, downloaded under GUEST, and finally a new download or a
         * subscription prompt. Because the running check comes before the downloaded check, a lot
         * in both states gets the cancel dialog.
         */
        private void doOnItemClick(AdapterView<?> adapterView, View view, int i) {

            Lots selectedLot = (Lots) getAdapter().getItem(i);
            // Every tap records its lot in the static StoreFragment.mLotToDelete, whichever branch
            // runs below.
            StoreFragment.mLotToDelete = selectedLot;
            DownloadedBookDB downloadedDB = DownloadedBookDB.getInstance(getContext());
            DownloadingDB downloadingDB = DownloadingDB.getInstance(getContext());
            DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getContext());

            // The flag is true only when getLotsCategory() returns null. That null category is why
            // this branch must come first: the later branches all dereference the category.
            boolean isHaveCategory = false;
            if (selectedLot.getLotsCategory() == null) {
                isHaveCategory = true;
            }

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle eventBundle = new Bundle();
            eventBundle.putString("item_list", "ePaper Listing");
            eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, " ePaper");
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, selectedLot.getTitle()+"-"+selectedLot.getDate());
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedLot.getID());
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, selectedLot.getTitle());
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "ePaper");
            // One select_content event is logged per tap, before any branch runs, including taps
            // that later fail the network or space checks.
            mFirebaseAnalytics.logEvent("select_content", eventBundle);

            String userID = BaseActivity.currentUser.getUserID();
            boolean previewVersion;
            // Lots without a category are opened directly.
            if (isHaveCategory) {
                openPDF(selectedLot, view, i);
                // The second argument is isPreview: true when the lot's user id matches the
                // current user. Otherwise it is true only when BaseActivity reports that no
                // preview version is downloaded.
                if (selectedLot.getUserIDForThisLot().equals(BaseActivity.currentUser.getUserID())) {
                    openMuPDF(selectedLot, true);
                } else {
                    openMuPDF(selectedLot, !BaseActivity.isPreviewVersionDownloaded(getContext(), selectedLot));
                }
            } else if (downloadingDB.getBook(selectedLot.getID()) != null ||
                    downloadingQueryDB.getAllQueryBookDownloadList(selectedLot.getID()) != null) {
                // A lot with a downloading row, or with queued file rows, offers cancellation
                // instead of starting a second download for the same id.
                showCancelDownload(selectedLot, view);
            } else if (downloadedDB.isUserDownloadBook(selectedLot.getID(), userID) != null) {
                // Here openMuPDF runs before the openPDF callback, the reverse of the order in the
                // category-less branch.
                openMuPDF(selectedLot, true);
                openPDF(selectedLot, view, i);
            } else if (downloadedDB.isUserDownloadBook(selectedLot.getID(),"GUEST") != null) {
                // A downloaded row owned by GUEST is the row written for a non-full-version
                // download. The dialog offers to keep viewing it, re-download the full version, or
                // buy.
                askViewPreviewVersion(selectedLot, view);
            } else {
                previewVersion = false;
                // getEditionSubKey decides entitlement: true starts a download, false leads to the
                // login or subscription prompt.
                boolean fullVersion = selectedLot.getLotsCategory().
                        getSectionCatogory().getEditionParent().getEditionSubKey();
                if (fullVersion) {
                    // Clears any earlier cancel mark for this id before a new request. The
                    // file-list callback returns early while the id is in
                    // DownloaderUtilities.cancelIds.
                    if (DownloaderUtilities.cancelContains(selectedLot.getID(), getContext()))
                        DownloaderUtilities.removeFromCancel(selectedLot.getID());

                    // Same value as fullVersion; it is passed to the space check.
                    boolean isRight = selectedLot.getLotsCategory().
                            getSectionCatogory().getEditionParent().getEditionSubKey();
                    ((BaseActivity) getContext()).isNetworkAvailable();
                    // When this is false, the toast is shown as well, so a refusal can show both a
                    // settings dialog and the toast.
                    if (!wifiAndDataChecking()) {
                        Toast.makeText(App.instance, "No connection available", Toast.LENGTH_SHORT).show();
                    } else {
                        // record the book before checking the available space
                        DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB.getInstance(getContext());
                        // The row written here is deleted again when the file list fails, when it
                        // has no files, when the service fails to start, or after the service is
                        // started.
                        downloadBookCheckSizeDB.updateBook(selectedLot, previewVersion,"GUEST");
                        boolean enoughToDownload = DownloadUtilities.isSpaceEnoughToDownload(getContext(), selectedLot, isRight);
                        if (enoughToDownload) {
                            // start Download lotPDF
                            startDownloadPDF(selectedLot, view);
                            // The UI callback runs first, then the file-list request. In store
                            // mode only this lot is requested; otherwise every download lot of its
                            // section gets its own request.
                            requestDownloadFileList(isStore, selectedLot);
                        }
                    }
                } else {
                    askDownloadPreviewVersion(selectedLot, view);
                }
            }

            // The databases are closed after whichever branch ran. Dialog and downloader callbacks
            // run later and get their own database instances.
            downloadedDB.close();
            downloadingQueryDB.close();
            downloadingDB.close();
        }

        private ConnectivityManager getNetworkManager() {
            return (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * Uses the "downWifi" and "mobdata" preferences, both true by default, to decide whether
         * a download may start. It returns false with no dialog when neither network type exists,
         * or when only data is allowed and there is no mobile network. Every other refusal shows a
         * dialog.
         */
        private boolean wifiAndDataChecking() {
            // The first null check below guarantees that at least one of mWifi and mMobile is
            // non-null before any isConnected call.
            ConnectivityManager connManager = getNetworkManager();
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mWifi == null && mMobile == null) {
                return false;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean downWifi = sharedPreferences.getBoolean("downWifi", true);
            boolean mobdata = sharedPreferences.getBoolean("mobdata", true);
            // Example: both preferences are true, a mobile network exists, Wi-Fi is disconnected
            // and mobile is connected, so the method returns true. With no mobile network, Wi-Fi
            // alone must be connected.
            if (downWifi && mobdata) {
                if (mMobile != null) {
                    if ((mWifi != null && mWifi.isConnected()) || mMobile.isConnected()) {
                        return true;
                    } else {
                        DialogUtilities.showSingleButtonDialog(getContext(), "Internet", getContext().getString(R.string.dialog_noInternet_message));
                    }
                } else {
                    if (mWifi.isConnected()) {
                        return true;
                    } else {
                        DialogUtilities.showSingleButtonDialog(getContext(), "Internet", getContext().getString(R.string.dialog_noInternet_message));
                    }
                }
            } else if (downWifi) {
                // Wi-Fi only: a connected mobile network does not count here.
                if (mWifi.isConnected()) {
                    return true;
                } else {
                    DialogUtilities.showSingleButtonDialog(getContext(), "Internet", "No Wifi Network available, please change the download settings to allow data if available.");
                }
            } else if (mobdata) {
                if (mMobile == null) {
                } else if (mMobile.isConnected()) {
                    return true;
                } else {
                    DialogUtilities.showSingleButtonDialog(getContext(), "Internet", "No Data Network available, please change the download settings to allow Wifi if available.");
                }
            } else {
                // Both preferences are off, so every download is refused until the settings
                // change.
                DialogUtilities.showSingleButtonDialog(getContext(), "Internet", "You have turned off Wifi and Data download, please change the download settings.");

            }

            return false;
        }

        /**
         * Asks a guest to log in; otherwise offers a subscription.
         */
        private void askDownloadPreviewVersion(final Lots selectedLot, final View view) {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (i == AlertDialog.BUTTON_NEUTRAL) { // purchase
                        purchasePDF(selectedLot, view);
                    }
                }
            };

            // popup_show is logged on every call, before the code chooses between the login and
            // subscription dialogs.
            Bundle eventBundle = new Bundle();
            eventBundle.putString("item_list", "Star Newsstand Subscription Alert");
            mFirebaseAnalytics.logEvent("popup_show", eventBundle);

            // Guests are detected by a user name equal to "GUEST". Any other user is sent to the
            // subscription dialog.
            if(BaseActivity.currentUser.getUserName().equals("GUEST")){
                AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle("Login");
                alertDialog.setMessage("You are currently not logged in, please login before viewing");
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The context must be a MainActivity. The OK button switches its fragment
                        // and profile view before dismissing the dialog.
                        MainActivity mainCon = (MainActivity)getContext();
                        mainCon.changeFragment(4);
                        mainCon.setProfile();
                        dialogInterface.dismiss();
                    }
                });
                alertDialog.show();
            }else {
                AppUtils.INSTANCE.subscribeDialogAndRedirect(getContext());
            }
        }



        /**
         * One-button dialog with the connectivity title. OK only dismisses it.
         */
        public void showNoInternetError(String msg)
        {
            AlertDialog alertDialog= new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(R.string.dialog_connectivity);
            alertDialog.setMessage(msg);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
        }

        /**
         * This method is to let the owner who has the preview version of full version already downloaded perform actions.
         * The alert dialog should contains options of whether to continue/discontinue viewing the preview version or redownload the full version
         */
        private void askViewPreviewVersion(final Lots selectedLot, final View view) {
            final DialogInterface.OnClickListener previewContinueListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Positive opens the book through openMuPDF with isPreview false. Negative
                    // only closes the dialog.
                    switch (i) {
                        case AlertDialog.BUTTON_POSITIVE:

                            openMuPDF(selectedLot, false);
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            // Do nothing.
                            break;
                        case AlertDialog.BUTTON_NEUTRAL:
                            // Entitlement is read again when the button is pressed. If entitled,
                            // the same download pair as doOnItemClick is started directly;
                            // otherwise the purchase callback runs.
                            if (selectedLot.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                                startDownloadPDF(selectedLot, view);
                                requestDownloadFileList(isStore, selectedLot);
                            } else {
                                purchasePDF(selectedLot, view);
                            }
                            break;


                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String message;
            // The message and the neutral label come from the same flag the listener checks, so
            // the button text matches what pressing it does.
            if (selectedLot.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey()) {
                message = getContext().getString(R.string.store_redownload_full_version_message_text);
                builder.setNeutralButton(R.string.store_redownload_button_text, previewContinueListener);
            } else {
                message = getContext().getString(R.string.store_already_download_preview_message_text);
                builder.setNeutralButton(R.string.store_buy_button_text, previewContinueListener);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.store_preview_button_text, previewContinueListener);
            builder.setNegativeButton(R.string.dialog_cancel, previewContinueListener);
            builder.show();
        }

        /**
         * Called by doOnItemClick for lots without a category and for lots the current user has
         * downloaded.
         */
        public abstract void openPDF(Lots selectedLot, View view, int position);

        /**
         * Called just before the file-list request for the lot starts.
         */
        public abstract void startDownloadPDF(Lots selectedLot, View view);

        public abstract void DownloadingPDF(Lots selectedLot, View view);

        /**
         * Called after cancelDownload has cleared the shared lists and download jobs, and after
         * the updateStore broadcast.
         */
        public abstract void cancelDownloadPDF(Lots selectedLot, View view);

        /**
         * Called from the preview dialogs when the user chooses to buy.
         */
        public abstract void purchasePDF(Lots selectedLot, View view);

        private void showCancelDownload(Lots selectedLot, View view) {

            // Yes cancels first, then broadcasts updateStore with the lot id, then calls the
            // subclass hook. No does nothing.
            DialogUtilities.showTwoButtonDialog(getContext(), "Cancel", BaseActivity.mContext.getString(R.string.store_stop_download_message_text), new DialogUtilities.TwoButtonCallback() {
                @Override
                public void onYesClicked() {
                    cancelDownload(selectedLot);
                    Intent i = new Intent("updateStore");
                    i.putExtra("finishID", selectedLot.getID());
                    BaseActivity.mContext.sendBroadcast(i);
                    cancelDownloadPDF(selectedLot, view);
                }

                @Override
                public void onNoClicked() {

                }
            });
        }

        /**
         * isFromStore comes from the grid's isStore field when the dialogs or doOnItemClick call
         * this method.
         */
        private void requestDownloadFileList(boolean isFromStore, Lots selectedLot) {
            if (isFromStore) {
                requestDownloadFileList(selectedLot, selectedLot.getLotsCategory().isNight());
            } else {
                requestDownloadFileList(selectedLot.getLotsCategory().getSectionCatogory(),
                        selectedLot.getLotsCategory().isNight());
            }
        }

        /**
         * Store mode: exactly one file-list request, for the tapped lot.
         */
        private void requestDownloadFileList(Lots mLot, boolean isNight) {
            getDownloadXmlListAndExecute(mLot);
        }

        /**
         * Section mode: each lot gets its own request and its own entry in the shared lists. For
         * example, a section with three download lots appends three downloaders and three ids.
         */
        private void requestDownloadFileList(SectionCatogory tempSectionCatogory, boolean isNight) {
            ArrayList<Lots> allDownloadLots = new ArrayList<>();
            allDownloadLots.addAll(tempSectionCatogory.getAllDownloadLots(isNight));
            for (int i = 0; i < allDownloadLots.size(); i++) {
                getDownloadXmlListAndExecute(allDownloadLots.get(i));
            }
        }

        /**
         * Get the list of URLS of the XMLS
         * Execute download PDF
         */

        private void getDownloadXmlListAndExecute(Lots selectedLot) {
            // The id is added to the "tempSet" string set in the "DownloadPeddingList"
            // preferences. The set returned by getStringSet must not be modified in place, so a
            // copy is edited and written back. A repeated id leaves the set unchanged.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("DownloadPeddingList", Context.MODE_PRIVATE);
            Set<String> temp = new HashSet<>(sharedPreferences.getStringSet("tempSet", new HashSet<>()));
            temp.add(selectedLot.getID());
            sharedPreferences.edit().putStringSet("tempSet", temp).apply();
            // A new downloader is made for each lot, and both callbacks capture it so they can
            // remove their own pair from the shared lists.
            final XmlDownloader xmlDownloader = new XmlDownloader();
            xmlDownloader.setXmlDownloaderCallBackFail(new XmlDownloader.XmlDownloaderCallBackFail() {
                @Override
                public void onFinshDownloadFail(String msg) {
                    // The pair is removed on every failure, even when the message is not the fail
                    // state.
                    removeDownloader(xmlDownloader);
                    // Only XML_DOWNLOAD_STATE_FAIL clears the check-size row, shows the alert and
                    // broadcasts. Any other message only drops the downloader.
                    if (msg.equals(XmlDownloader.XML_DOWNLOAD_STATE_FAIL)) {
                        DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB.getInstance(getContext());
                        downloadBookCheckSizeDB.deleteBook(selectedLot.getID());

                        // Dialog errors, such as showing one on a finished activity, are caught so
                        // the broadcast below is still sent.
                        try {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                            alertBuilder.setTitle(R.string.store_requestXML_file_list_fail_title_text);
                            alertBuilder.setMessage("Download " + selectedLot.getTitle() + " Failed, please try again later.");
                            alertBuilder.setPositiveButton(R.string.dialog_ok, null);
                            alertBuilder.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent i = new Intent("updateStore");
                        i.putExtra("finishID", selectedLot.getID());
                        getContext().sendBroadcast(i);
                    }
                }
            });
            // Captured once, when the request is made. It sets the request URL's flag
            // (!isFullVersion) and decides which user id owns the downloaded row.
            final boolean isFullVersion = selectedLot.getLotsCategory().getSectionCatogory().getEditionParent().getEditionSubKey();

            xmlDownloader.setXmlDownloaderCallBack(new XmlDownloader.XmlDownloaderCallBack() {
                @Override
                public void onFinshDownload(HashMap<String, ArrayList<String>> result) {

                    // Removed before any early return, so a cancelled or empty result still frees
                    // its index pair.
                    removeDownloader(xmlDownloader);
                    // A cancel made while the request was running discards the result. Rows that
                    // cancelDownload handles are not written again.
                    if (DownloaderUtilities.cancelIds.contains(selectedLot.getID())) return;
                    // A result with no "file" entry clears the check-size row, refreshes the store
                    // and asks the user to download again.
                    if (result.get("file") == null) {
                        DownloadBookCheckSizeDB.getInstance(getContext()).deleteBook(selectedLot.getID());
                        getContext().sendBroadcast(new Intent("updateStore").putExtra("finishID", selectedLot.getID()));
                        DialogUtilities.showSingleButtonDialog(getContext(), "", getContext().getString(R.string.string_redownload_pdf) + "\nError file: " + selectedLot.getID() + " | " + selectedLot.getTitle());
                        return;
                    }
                    DownloadingDB database = DownloadingDB.getInstance(getContext());
                    // Written before the service starts, so a tap during the download finds this
                    // row and offers to cancel.
                    database.storeBookOnClick(selectedLot, 0, isFullVersion);
                    database.close();

                    getContext().sendBroadcast(new Intent("com.cyvalor.starepaper.donwloadProgressReceiver"));
                    Intent i = new Intent(getContext(), DownloadFileService.class);
                    i.putExtra("dlURL",
                            ((BaseActivity) getContext()).formatString(((MainActivity) getContext()).getSinChewURL().getBaseDownloadURL(), new String[]{selectedLot.getID()}));
                    i.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, selectedLot.getID());
                    i.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, selectedLot.getTotalFileSize());
                    i.putStringArrayListExtra("mUrls", result.get("file"));

                    // The file count is sent as a string. requireNonNull throws if "file" is
                    // missing, but that case already returned above.
                    i.putExtra("downloadItemCount", Integer.toString(Objects.requireNonNull(result.get("file")).size()));
                    // Only the first folder entry is used. requireNonNull throws if the result has
                    // no "folder" key.
                    i.putExtra("folder", Objects.requireNonNull(result.get("folder")).get(0));
                    i.putExtra("releaseDate", selectedLot.getReleaseDate());
                    i.putExtra("bundle", selectedLot.getLotsBundle());
                    // On Android Q and later, the service intent gets a battery optimisation
                    // action. It gets the request action plus a package URI when the app is not
                    // yet exempt, and the settings action when it already is.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);

                        if (powerManager.isIgnoringBatteryOptimizations(App.instance.getPackageName())) {
                            i.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        } else {
                            i.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            i.setData(Uri.parse("package:" + App.instance.getPackageName()));
                        }

                    }

                    // Start failures are caught; the downloading and check-size rows are then
                    // removed, and the query and downloaded rows below are not written.
                    try {
                        // When getOldDownloadWay is true, startService is always used. Otherwise
                        // Android O and later use startForegroundService.
                        if (AppUtils.INSTANCE.getOldDownloadWay()) getContext().startService(i);
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                getContext().startForegroundService(i);
                            else getContext().startService(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DownloadBookCheckSizeDB.getInstance(getContext()).deleteBook(selectedLot.getID());
                        database.removeBook(selectedLot);
                        getContext().sendBroadcast(new Intent("updateStore").putExtra("finishID", selectedLot.getID()));
                        return;
                    }

                    // One query row is written per file. For example, 12 files give 12 rows that
                    // share the folder, base URL, release date and version flag.
                    DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getContext());
                    for (int a = 0; a < Objects.requireNonNull(result.get("file")).size(); a++) {
                        URLHelp url = new URLHelp(getContext());

                        downloadingQueryDB.storeBookInQuerry(selectedLot.getID(),
                                Objects.requireNonNull(result.get("folder")).get(0),
                                url.getBaseDownloadURL(),
                                Objects.requireNonNull(result.get("file")).get(a),
                                selectedLot.getReleaseDate(),
                                isFullVersion);
                    }
                    downloadingQueryDB.close();

                    DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(getContext());
                    String userID;
                    // A full version is owned by the current user, otherwise by GUEST. This
                    // matches the GUEST lookup in doOnItemClick that leads to
                    // askViewPreviewVersion.
                    if (isFullVersion) userID = BaseActivity.currentUser.getUserID();
                    else userID = "GUEST";
                    DownloadBookCheckSizeDB downloadBookCheckSizeDB = DownloadBookCheckSizeDB.getInstance(getContext());
                    downloadBookCheckSizeDB.deleteBook(selectedLot.getID());
                    // The book is marked downloaded as soon as the service starts. Until the
                    // downloading and query rows are gone, doOnItemClick's earlier branch still
                    // shows the cancel dialog instead of opening it.
                    downloadedBookDB.updateBook(selectedLot, true, userID);
                    downloadedBookDB.close();

                }

            });
            // Runs on XmlDownloader's thread pool executor. The URL is the store base URL plus the
            // request template, formatted with the lot id and !isFullVersion; a full version sends
            // false.
            xmlDownloader.executeOnExecutor(XmlDownloader.THREAD_POOL_EXECUTOR,
                    String.format(((MainActivity) getContext()).getSinChewURL().getBaseURLStore() + getContext().getString(R.string.url_requestdownloadXML), selectedLot.getID(), !isFullVersion));
            // Both lists are appended together so that the index pairing described on
            // downloadingBooks holds.
            downloadingBooks.add(selectedLot.getID());
            ExpandableHeightGridView.xmlDownloader.add(xmlDownloader);
        }

        public boolean openMuPDF(Lots selectedLot, boolean isPreview) {
            Log.d("MC_", "Opens PDF");
            // Delegates to PDFUtilities.openMuPDF with the grid's context and a fixed last
            // argument of true, and returns its result.
            return PDFUtilities.openMuPDF(getContext(), selectedLot, isPreview,true);
        }

        /**
         * Looks up the downloader's index and removes the id at that same index. If cancelDownload
         * already removed the downloader, index is -1 and nothing happens.
         */
        private void removeDownloader(XmlDownloader downloader) {
            int index = ExpandableHeightGridView.xmlDownloader.indexOf(downloader);
            if (index >= 0) {
                ExpandableHeightGridView.xmlDownloader.remove(index);
                downloadingBooks.remove(index);
            }
        }


    }

    /**
     * Defined on the outer grid, so it works on the static lists shared by all grids. The lot is
     * marked as cancelled first, so a file-list callback that arrives later returns early.
     */
    private void cancelDownload(Lots selectedLot) {
        DownloaderUtilities.addToCancel(selectedLot.getID(), getContext());
        // Walks backwards so removing an index does not skip the next entry. Every pair with this
        // id is cancelled, including duplicates from repeated requests.
        for (int a = downloadingBooks.size() - 1; a >= 0; a--) {
            if (downloadingBooks.get(a).equals(selectedLot.getID())) {
                xmlDownloader.get(a).cancel(true);
                try {
                    downloadingBooks.remove(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    xmlDownloader.remove(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(getContext());
        downloadingQueryDB.close();


        try {
            // Also walked backwards. Every PRDownloader job of a matching BookStatus is cancelled
            // before that status is removed. Exceptions are caught so the steps below still run.
            for (int j = DownloaderUtilities.bookStatus.size() - 1; j >= 0; j--) {
                BookStatus status = DownloaderUtilities.bookStatus.get(j);
                if (status.getBookId().equals(selectedLot.getID())) {
                    for (BookDownloadContent content : status.getContent())
                        PRDownloader.cancel(content.getDownloadId());
                    DownloaderUtilities.bookStatus.remove(j);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the in-memory jobs are stopped, GET stops its download and the book's stored data
        // is deleted. The broadcast then lets the store refresh this lot.
        GET.stopDownload(selectedLot);
        AutoDeleteUtils.deleteDownloadedBookByID(getContext(), selectedLot);
        Intent i = new Intent("updateStore");
        i.putExtra("finishID", selectedLot.getID());
        BaseActivity.mContext.sendBroadcast(i);
    }

    public class ABD extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returns the default result, which is false for SimpleOnGestureListener.
            return super.onSingleTapConfirmed(e);
        }
    }

}
