/*
 * Shows a list of Result entries as rows in a RecyclerView inside an AlertDialog and reports which
 * row was tapped. Binding copies each entry's name and id into its ViewHolder, and the row's click
 * listener passes that id and name to the CategorySelectedCallback before dismissing the dialog.
 */
package com.cyvalor.starepaper.view.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.models.Result;
import com.cyvalor.starepaper.utils.DialogUtilities;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>{

    ArrayList<Result> objectList;

    AlertDialog alertD;
    DialogUtilities.CategorySelectedCallback mCallback;
    /**
     * The dialog is kept so that a row tap can close it right after the callback runs.
     */
    public CategoryAdapter(ArrayList<Result> objectList, DialogUtilities.CategorySelectedCallback mCallback, AlertDialog alertD) {
        this.objectList = objectList;
        this.mCallback = mCallback;
        this.alertD = alertD;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_spinner_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Result object = objectList.get(position);
        holder.name.setText(object.getName());
        // The id and category are stored on the holder because its click listener is created only
        // once per holder, so a tap reports whichever entry the holder was last bound to.
        holder.id = object.getId();
        holder.category = object.getName();
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView name;
        String id;
        String category;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.spinnerTextView);
            // This holds the layout's initial text until onBindViewHolder replaces it with the
            // entry's name.
            category = name.getText().toString();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onCategorySelected(id,category);
                    alertD.dismiss();
                }
            });

        }


    }
}
