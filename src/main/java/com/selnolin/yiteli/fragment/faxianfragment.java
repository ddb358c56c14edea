/*
 * Shows a screen of three entries and starts a different activity for each tap, passing no extras.
 * The host creates the fragment through instantiation(), onCreateView inflates the layout, and
 * onViewCreated makes this fragment the click listener of the three views. setMenuVisibility hides
 * or shows the whole view as the host switches tabs.
 */
package com.selnolin.yiteli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.EveryDayTuiJianActivity;
import com.selnolin.yiteli.activity.JiShuZhiDaoActivity;
import com.selnolin.yiteli.activity.ShangPinBaiKeActivity;

/**
 * 发现: entries to the encyclopedia, the technical guides and the daily picks.
 */
public class faxianfragment extends Fragment implements View.OnClickListener {

    public static faxianfragment instantiation() {
        return new faxianfragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faxian, container, false);
    }

    /**
     * Listeners are attached here because the views only exist once onCreateView has returned the
     * inflated layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.faxian_baike).setOnClickListener(this);
        view.findViewById(R.id.faxian_jishu).setOnClickListener(this);
        view.findViewById(R.id.faxian_tuijian).setOnClickListener(this);
    }

    /**
     * All tabs share MainActivity's container, so a tab that is not shown hides its view.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The host can call this before the view exists, so the null check skips the hiding until
        // then.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.faxian_baike:
                startActivity(new Intent(getActivity(), ShangPinBaiKeActivity.class));
                break;
            case R.id.faxian_jishu:
                startActivity(new Intent(getActivity(), JiShuZhiDaoActivity.class));
                break;
            case R.id.faxian_tuijian:
                startActivity(new Intent(getActivity(), EveryDayTuiJianActivity.class));
                break;
        }
    }
}
