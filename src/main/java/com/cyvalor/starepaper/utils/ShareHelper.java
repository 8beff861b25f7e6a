/*
 * Builds its own share chooser. share lists the activities that accept a plain-text ACTION_SEND,
 * shows them in an AlertDialog through ShareIntentListAdapter, and on a tap sends an explicit
 * intent to the chosen activity. The subject, body and optional attachment given to the
 * constructor go on that intent, and the target's package name decides which extras are set. The
 * context must be an Activity, because both the adapter and startActivity cast it.
 */
package com.cyvalor.starepaper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.starepaper.R;

import java.util.List;

public class ShareHelper {
    Context context;
    String subject;
    String body;
    /**
     * Optional; only the last branch of share uses it, and only when it is not null.
     */
    Uri attacment;
    public ShareHelper(Context context, String subject, String body , Uri attacment)
    {
        this.context = context;
        this.subject = subject;
        this.body = body;
        this.attacment = attacment;
    }
    public void share()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        final PackageManager pm = context.getPackageManager();
        // The probe intent carries only the action and the type, so the list holds every activity
        // able to take plain text; an empty list gives a dialog with no rows.
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Share with...");

        // matches.toArray() yields Object[], which is why the adapter is typed on Object and casts
        // each item back to ResolveInfo.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context, R.layout.dashboard_breakingnews_cellview, R.id.dashboard_breaking_news_text, matches.toArray());

        builder.setAdapter(adapter, (dialog, item) -> {
            ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(item);
            // if you want to make specific action per application, you can use if/else and
            // compare the package name to target application's package name.
            String packageName = resolveInfo.activityInfo.packageName;
            // Branches are checked in order. All three match on the package name, which is
            // what packageName holds here.
            if (resolveInfo.activityInfo.packageName.contains("facebook")) {
                // setClassName targets the exact activity picked in the list, so the system does
                // not show its own chooser again.
                Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND);
                tempIntent
                        .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                tempIntent.setType("text/plain");
                tempIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                tempIntent.putExtra(Intent.EXTRA_TEXT, body);
                ((Activity) context).startActivity(tempIntent);
            }
            else if (resolveInfo.activityInfo.packageName.contains("com.tencent.mm")) {
                Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND);
                tempIntent
                        .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                tempIntent.setType("text/plain");

                tempIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                tempIntent.putExtra(Intent.EXTRA_TEXT, body);
                ((Activity) context).startActivity(tempIntent);
            } else if (packageName.contains("messaging")) {
                // Messaging apps get only the body; no subject is set for them.
                Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND);
                tempIntent
                        .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                tempIntent.setType("text/plain");
                tempIntent.putExtra(Intent.EXTRA_TEXT, body);
                ((Activity) context).startActivity(tempIntent);
            }
            else
            {
                Intent tempIntent = new Intent(android.content.Intent.ACTION_SEND);
                tempIntent
                        .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                tempIntent.setType("text/plain");
                // Only this branch attaches the stream; the type stays text/plain even when an
                // attachment is present.
                if ((attacment != null)) {
                    tempIntent.putExtra(Intent.EXTRA_STREAM, attacment);
                }
                tempIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                tempIntent.putExtra(Intent.EXTRA_TEXT, body);
                ((Activity) context).startActivity(tempIntent);
            }
        });
        builder.create().show();
    }

    /**
     * Shows each ResolveInfo as one row holding the app label and icon. Only the layout id is kept
     * for getView; the text and icon views are found through fixed R ids.
     */
    public class ShareIntentListAdapter extends ArrayAdapter<Object> {

        Activity context;
        Object[] items;
        int layoutId;
        boolean[] arrows;
        public ShareIntentListAdapter(Activity context, int layoutResourceId, int textViewResourceId, Object[] objects) {
            super(context, layoutResourceId, objects);
            this.context = context;
            items = objects;
            layoutId = layoutResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Each call inflates a fresh row and ignores convertView.
            View row = (View) inflater.inflate(layoutId,null);

            TextView text = (TextView) row.findViewById(R.id.dashboard_breaking_news_text);
            // The label and icon come from the owning application's info, not the activity's, so
            // two share targets in one app show the same label and icon.
            text.setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());

            ImageView image = (ImageView) row.findViewById(R.id.dashboard_breaking_news_icon);
            image.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

            return row;
        }
    }
}
