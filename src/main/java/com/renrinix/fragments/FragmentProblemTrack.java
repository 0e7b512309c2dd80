/*
 * Hosts the service-tracking screen: a header with a title and an add button, and two radio
 * buttons that switch the fragment_content container between an unclosed-problems child and a
 * closed-problems child. Checking a radio button runs setFragment, which finds or creates the
 * matching child, adds it only once under its tag and after that just hides and shows children,
 * tracking the visible one in current. A broadcast receiver is registered while the views are set
 * up and unregistered in onDestroyView; when it fires, it reselects the unclosed tab and refreshes
 * both lists. The add button opens ProblemAddActivity for a result, and an OK result reloads the
 * unclosed list.
 */
package com.renrinix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrinix.R;
import com.renrinix.activitys.ProblemAddActivity;
import com.renrinix.base.BaseFragment;

/**
 * "服务跟踪"界面
 */
public class FragmentProblemTrack extends BaseFragment implements RadioButton.OnCheckedChangeListener {

    /**
     * Request code for the add screen; onActivityResult matches on it to decide to refresh the
     * unclosed list.
     */
    private static final int RC_ADD_PROBLEM = 1;
    @Bind(R.id.ib_common_go_back_btn)
    ImageButton ib_common_go_back_btn;
    @Bind(R.id.tv_common_title)
    TextView tv_common_title;
    @Bind(R.id.ib_add_more)
    ImageButton ib_add_more;
    @Bind(R.id.rb_pt_closed)
    RadioButton rb_pt_closed;
    @Bind(R.id.rb_pt_unclose)
    RadioButton rb_pt_unclose;

    /**
     * Each child is cached here after its first lookup or creation, so later switches reuse the
     * same instance instead of adding another.
     */
    private Fragment closedFragment;
    private Fragment unCloseFragment;


    /**
     * The child currently shown; it is null until the first tab is checked, so the first switch
     * has nothing to hide.
     */
    private Fragment current;
    BroadcastReceiver broadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fields are bound from this inflated view before initViewsAndEvents uses them.
        mView = View.inflate(getActivity(), R.layout.fragment_problem_track_layout, null);

        ButterKnife.bind(this, mView);
        Log.e(TAG, "onCreateView");
        initViewsAndEvents();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Sets up the header (title text, back button hidden, add button shown), makes this fragment
     * the check listener of both radio buttons, and registers the broadcast receiver on the
     * activity.
     */
    void initViewsAndEvents() {
        tv_common_title.setText(getResources().getText(R.string.title_problem_track));
        ib_common_go_back_btn.setVisibility(View.GONE);

        ib_add_more.setVisibility(View.VISIBLE);
        // The listeners must be attached before any button is checked, or setDefaultChecked would
        // not reach setFragment.
        rb_pt_closed.setOnCheckedChangeListener(this);
        rb_pt_unclose.setOnCheckedChangeListener(this);


        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context content, Intent intent) {

                Log.e(TAG, "接受到广播信息....");

                clearAllAndHideViews();

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renriNix.ChangeCustomer");

        // Registered on the activity, so it must be balanced by the unregister in onDestroyView;
        // each onCreateView creates and registers a new receiver.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Checking the unclosed button switches back to the unclosed list if the closed tab was
     * showing; the closed list is refreshed only if that child has been created.
     */
    void clearAllAndHideViews() {
        setDefaultChecked();

        ((FragmentUnCloseProblem) unCloseFragment).refreshUnCloseProblem();

        if (closedFragment != null) {
            ((FragmentClosedProblem) closedFragment).refreshClosedProblem();
        }
    }


    /**
     * Example: the first check of unclose finds current null, creates the child, adds it under
     * "unclose" and shows it. Checking closed then hides unclose, adds closed under "close" and
     * shows it. Switching back reuses the cached, already-added child, so only the hide and show
     * happen.
     */
    private void setFragment(CompoundButton view) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment to = null;
        String tag = "";

        switch (view.getId()) {
            case R.id.rb_pt_unclose:
                // Looks up the tag first so that a child the fragment manager still holds is
                // reused rather than added a second time.
                if (unCloseFragment == null) {unCloseFragment = fm.findFragmentByTag("unclose");}
                if (unCloseFragment == null) {unCloseFragment = new FragmentUnCloseProblem();}
                to = unCloseFragment;
                tag = "unclose";
                break;
            case R.id.rb_pt_closed:
                if (closedFragment == null) {closedFragment = fm.findFragmentByTag("close");}
                if (closedFragment == null) {closedFragment = new FragmentClosedProblem();}
                to = closedFragment;
                tag = "close";
                break;
        }

        // Selecting the tab that is already shown commits nothing.
        if (to != current) {

            if (current != null) { transaction.hide(current); }

            if (to != null) {
                // A child is added only on its first display; later switches only toggle
                // visibility, so each list keeps the rows it has loaded.
                if (!to.isAdded()) { transaction.add(R.id.fragment_content, to, tag); }
                transaction.show(to);
                current = to;
            }
            transaction.commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver call made in initViewsAndEvents.
        getActivity().unregisterReceiver(broadcastReceiver);

    }

    // 每次点击添加按钮，即可弹出添加的界面。
    @OnClick({R.id.ib_add_more})
    public void onClick(View v) {

        // Only the add button is handled here; the request code lets onActivityResult tell which
        // screen returned.
        if (v == ib_add_more) {startActivityForResult(ProblemAddActivity.class, RC_ADD_PROBLEM, null); }
    }

    /**
     * Called from the broadcast path; setChecked triggers onCheckedChanged only when the checked
     * state actually changes.
     */
    public void setDefaultChecked() {
        rb_pt_unclose.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both radio buttons report a change, one becoming checked and one becoming unchecked;
        // unchecked events are ignored so the switch runs once.
        if (isChecked) {setFragment(buttonView);}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A non-OK result, such as a cancelled add, leaves the list unchanged, and the refresh is
        // skipped if the unclosed child does not exist yet.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_ADD_PROBLEM:
                    if (unCloseFragment != null) { ((FragmentUnCloseProblem) unCloseFragment).refreshUnCloseProblem(); }
                    break;
            }
        }
    }
}
