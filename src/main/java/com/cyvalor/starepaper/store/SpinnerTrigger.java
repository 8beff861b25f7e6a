/*
 * Provides a Spinner whose setSelection calls notify the selection listener even when the chosen
 * position equals the current one. Before delegating to Spinner, it clears a private field through
 * reflection.
 */
package com.cyvalor.starepaper.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;

public class SpinnerTrigger extends Spinner {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public  SpinnerTrigger(Context context, AttributeSet attrs, int defStyleAttr, int mode)
    {
        super(context,attrs,defStyleAttr,mode);
    }

    public SpinnerTrigger(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    @SuppressLint("ResourceType")
    public SpinnerTrigger(Context context, int mode)
    {
        super(context,mode);
    }

    public SpinnerTrigger(Context context)
    {
        super(context);
    }


    /*Reset the old selection so that selecting the same item again still notifies the listener.*/
    @Override
    public void setSelection(int i, boolean b)
    {
        ignoreOldSelectionByReflection();
        super.setSelection(i,b);
    }
    @Override
    public void setSelection(int i)
    {
        ignoreOldSelectionByReflection();
        super.setSelection(i);
    }

    private void ignoreOldSelectionByReflection()
    {
        try
        {
            // getClass() returns the runtime class, so three steps up reach AdapterView, which
            // declares mOldSelectedPosition, only when the instance is exactly a SpinnerTrigger.
            Field field = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mOldSelectedPosition");
            field.setAccessible(true);
            // With -1 stored, AdapterView treats the next position as a change and fires
            // onItemSelected.
            field.setInt(this, -1);
        } catch (Exception e) {
            // A reflection failure is only printed; setSelection still runs, just without the
            // forced notification.
            e.printStackTrace();
        }

    }

}
