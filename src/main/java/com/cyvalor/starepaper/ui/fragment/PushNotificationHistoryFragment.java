/*
 * Web page fragment that shows the push-notification history: it gives the SinchewWebFragment base
 * a URL from a string resource, a fixed title, and a back handler.
 */
package com.cyvalor.starepaper.ui.fragment;

import android.view.View;

import com.cyvalor.starepaper.R;

public class PushNotificationHistoryFragment extends SinchewWebFragment
{
    @Override
    protected String getURL()
    {
        return this.getString(R.string.setting_page_push_history_url);
    }

    @Override
    protected View.OnClickListener getBackButtonOnClick()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
            }
        };
    }

    @Override
    protected String getTitle()
    {
        return "快讯记录";
    }
}
