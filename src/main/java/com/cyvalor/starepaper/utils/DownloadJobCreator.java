/*
 * Lets the job library build a DownloadJob for the auto-download tag; any other tag returns null
 * and no job is created.
 */
package com.cyvalor.starepaper.utils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DownloadJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {

        switch (tag){
            case DownloadJob.TAG_JOB_AUTO_DOWNLOAD:
                return new DownloadJob();
            default:
                return null;
        }
    }
}
