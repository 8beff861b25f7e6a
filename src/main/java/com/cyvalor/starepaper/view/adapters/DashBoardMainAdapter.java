/*
 * Shows newspaper editions on the dashboard as RecyclerView cards built from parallel lists of
 * names, dates, image URLs and subscription flags. An int flag chooses both the corner icon and
 * what a tap does. Binding shortens the name, loads the cover through Glide and picks the icon.
 * Each ViewHolder's click listener then does one of three things: it opens a paper in the PDF
 * reader, logs an analytics event and shows the subscription dialog, or switches MainActivity to
 * another fragment.
 */
package com.cyvalor.starepaper.view.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.newspaper.Lots;
import com.cyvalor.starepaper.ui.activity.BaseActivity;
import com.cyvalor.starepaper.ui.activity.MainActivity;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.cyvalor.starepaper.utils.PDFUtilities;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class DashBoardMainAdapter extends RecyclerView.Adapter<DashBoardMainAdapter.ViewHolder> {

    /**
     * This list is read only when flag is 1, indexed by adapter position, so in that mode it must
     * line up with name.
     */
    ArrayList<Lots> downloadedPapers = new ArrayList<>();
    private ArrayList<String> name = new ArrayList<>();
    private ArrayList<String > date = new ArrayList<>();
    private ArrayList<String > image = new ArrayList<>();
    private ArrayList<String > sub = new ArrayList<>();
    private Context mContext;
    /**
     * A value of 1 gives the read icon and opens the paper on tap, 3 shows the subscription dialog
     * on tap, and any other value switches MainActivity's fragment on tap.
     */
    int flag;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This constructor leaves downloadedPapers empty, which suits the modes other than 1 because
     * they never read that list.
     */
    public DashBoardMainAdapter(ArrayList<String> name, ArrayList<String> date, ArrayList<String> image, ArrayList<String> sub, int flag, Context mContext) {
        this.name = name;
        this.date = date;
        this.image = image;
        this.sub = sub;
        this.mContext = mContext;
        this.flag = flag;
    }

    public DashBoardMainAdapter(ArrayList<Lots> downloadedPapers, ArrayList<String> name, ArrayList<String> date, ArrayList<String> image, ArrayList<String> sub, int flag, Context mContext) {
        this.downloadedPapers = downloadedPapers;
        this.name = name;
        this.date = date;
        this.image = image;
        this.sub = sub;
        this.mContext = mContext;
        this.flag = flag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaper_dashboard_main_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The field name is read here, before the local variable name on the next line shadows
            // it for the rest of the method.
            String title = name.get(position);
            String name;
            // Titles longer than 11 characters are cut to 11 characters plus "...": "Star Business
            // Weekly" (20 characters) becomes "Star Busine...".
            if(title.length()>11){
                name = title.substring(0,11)+"...";
            }else {
                name = title;
            }
        holder.name.setText(name);
        holder.date.setText(date.get(position));
        Glide.with(mContext)
                .load(image.get(position))
                .centerCrop()
                .placeholder(R.drawable.ic_starepaper_new)
                .into(holder.image);

            if(flag == 1){

                holder.download_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_read));
            }else {

                // These checks test the whole sub list, not the entry at this position, so one
                // "true" anywhere gives every card the download-read icon. The purchase icon needs
                // no "true" in sub, at least one "false", and an empty user id.
                if(sub.contains("true")){
                    holder.download_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_download_read));
                }else if(sub.contains("false") && BaseActivity.currentUser.getUserID().equals("")){
                    holder.download_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_purchase));
                }
            }
    }

    @Override
    public int getItemCount() {
        return name.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView date;
        ImageView image;
        ImageView download_icon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each new holder fetches the analytics instance again and stores it in the
            // adapter-wide field that the click listener uses.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(itemView.getContext());
            name = itemView.findViewById(R.id.store_book_title);
            date = itemView.findViewById(R.id.store_book_date);
            image = itemView.findViewById(R.id.epaper_image);
            download_icon = itemView.findViewById(R.id.download_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(flag == 1) {
                        // Guest users get a login prompt instead of the reader.
                        if (!BaseActivity.currentUser.getUserName().equals("GUEST")) {
                            PDFUtilities.openMuPDF(itemView.getContext(), (Lots) downloadedPapers.get(getAdapterPosition()), true, true);
                        } else {
                            DialogUtilities.showSingleButtonDialog(itemView.getContext(), "Login", "Please login to read epaper");
                        }
                    }else if(flag == 3){
                        Bundle params = new Bundle();
                        params.putString("item_list", "Star Newsstand Subscription Alert");
                        mFirebaseAnalytics.logEvent("popup_show",params);
                        AppUtils.INSTANCE.subscribeDialogAndRedirect(mContext);
                    }
                    else {
                        // This assumes the item view's context is MainActivity; any other context
                        // throws ClassCastException here.
                        MainActivity context = (MainActivity) itemView.getContext();
                        context.changeFragment(2);
                        context.setEpaper();
                    }
                }
            });
        }
    }
}
