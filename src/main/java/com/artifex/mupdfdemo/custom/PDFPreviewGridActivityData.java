/*
 * Shares a page position and a MuPDFCore through one static instance: get creates an empty one on
 * first use, and set replaces it, null included.
 */
package com.artifex.mupdfdemo.custom;

import com.artifex.mupdfdemo.MuPDFCore;

public class PDFPreviewGridActivityData {
    public int position;
    public MuPDFCore core;

    private static PDFPreviewGridActivityData singleton = null;

    public static void set(PDFPreviewGridActivityData data){
        singleton = data;
    }

    public static PDFPreviewGridActivityData get(){
        if(singleton == null){
            singleton = new PDFPreviewGridActivityData();
        }
        return singleton;
    }
}
