/*
 * Handles DownloadManager completion broadcasts off the main thread. For the download id in the
 * broadcast, it looks up the matching book row in DownloadingDB and asks DownloadManager for that
 * download's status. Successful and failed downloads go to DownloaderParser; ids with no book row,
 * and any other status, are ignored. Both cursors are closed, and DownloadingDB is closed at the
 * end.
 */
package com.cyvalor.starepaper.downloadModule;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvalor.starepaper.database.DownloadingDB;
import com.cyvalor.starepaper.downloadModule.downloads.DownloaderParser;

public class DownloadFinish extends BroadcastReceiver {

    private static final String TAG = "DownloadFinish";

    @Override
    public void onReceive(Context context, final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = intent.getExtras();
                // getLong gives 0 when the extra is absent.
                Long downloadId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                Cursor cursor = downloadingDB.getBookByDownloadId(downloadId);
                if (cursor != null && cursor.moveToFirst()) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = downloadManager.query(query);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt(columnIndex);
                            // Pending, running and paused downloads fall through with no action;
                            // only the two final states are handled.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                // Both handlers receive the open DownloadManager row and book row,
                                // which are closed here after the handler returns, so the handlers
                                // must not keep them.
                                DownloaderParser.onSuccess(context, downloadId, c, downloadingDB, cursor);
                            } else if (status == DownloadManager.STATUS_FAILED) {
                                DownloaderParser.onError(context, downloadId, c, downloadingDB, cursor);
                            }
                        }
                        c.close();
                    }

                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }

                downloadingDB.close();
            }
        }).start();
    }

    public interface FileMoving {
        void onFinishMoving();
    }
}
