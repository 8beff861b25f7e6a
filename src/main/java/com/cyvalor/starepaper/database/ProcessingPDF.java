/*
 * Tracks the ids of PDFs currently being processed as a string set in one SharedPreferences file,
 * so the state outlives the app process. The preferences handle is cached in a static field on
 * first use and shared by every method. Insert and remove write only when membership actually
 * changes, and isPdfUnderProcess reads the same set.
 */
package com.cyvalor.starepaper.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvalor.starepaper.utils.App;

import java.util.HashSet;
import java.util.Set;

public class ProcessingPDF {
    public static final String PROCESSING_PDF_SP_NAME = "processingPDFListXML";

    public static final String PROCESSING_PDF_LIST_NAME = "processingPDFSetList";
    /**
     * Cached handle, null until initProcessingPDF runs while App.instance is set.
     */
    private static SharedPreferences processingPDFList = null;

    /**
     * The context argument is not used; the preferences come from App.instance, and the result
     * stays null while App.instance is null.
     */
    public static SharedPreferences initProcessingPDF(Context context){
        if(ProcessingPDF.processingPDFList == null){
            if(App.instance!=null) {
                ProcessingPDF.processingPDFList = App.instance.getSharedPreferences(ProcessingPDF.PROCESSING_PDF_SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return ProcessingPDF.processingPDFList;
    }

    public static void insertPDFUnderProcess(Context context, String pdfId){
        SharedPreferences sharedPreferences = ProcessingPDF.initProcessingPDF(context);
        Set<String> waitList = sharedPreferences.getStringSet(ProcessingPDF.PROCESSING_PDF_LIST_NAME, new HashSet<String>());

        // Ids already present are skipped, so the set holds each id at most once.
        if(!waitList.contains(pdfId)){
            // The key is removed and then written again with the changed set; apply saves to disk
            // in the background.
            sharedPreferences.edit().remove(ProcessingPDF.PROCESSING_PDF_LIST_NAME).apply();
            waitList.add(pdfId);
            sharedPreferences.edit().putStringSet(ProcessingPDF.PROCESSING_PDF_LIST_NAME, waitList).apply();
        }
    }

    public static void removePDFUnderProcess(Context context, String pdfId){
        SharedPreferences sharedPreferences = ProcessingPDF.initProcessingPDF(context);
        Set<String> waitList = sharedPreferences.getStringSet(ProcessingPDF.PROCESSING_PDF_LIST_NAME, new HashSet<String>());

        if(waitList.contains(pdfId)){
            sharedPreferences.edit().remove(ProcessingPDF.PROCESSING_PDF_LIST_NAME).apply();
            waitList.remove(pdfId);
            sharedPreferences.edit().putStringSet(ProcessingPDF.PROCESSING_PDF_LIST_NAME, waitList).apply();
        }
    }

    public static boolean isPdfUnderProcess(Context context, String pdfId){
        SharedPreferences sharedPreferences = ProcessingPDF.initProcessingPDF(context);
        // Falls back to an empty set, so false is returned when nothing has been stored yet.
        Set<String> waitList = sharedPreferences.getStringSet(ProcessingPDF.PROCESSING_PDF_LIST_NAME,new HashSet<String>());

        return waitList.contains(pdfId);
    }

    public static void removeAllPDFProcessList(Context context){
        SharedPreferences sharedPreferences = ProcessingPDF.initProcessingPDF(context);
        // clear wipes every key in processingPDFListXML, not just the set.
        sharedPreferences.edit().clear().apply();
    }
}
