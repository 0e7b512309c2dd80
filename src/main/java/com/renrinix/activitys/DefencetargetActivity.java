package com.renrinix.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renrinix.R;
import com.renrinix.fragments.FragmentDataCollectForView;
import com.renrinix.views.swipeBackViews.SwipeBackActivity;

/**
 * Hosts the data-collection fragment in view mode.
 */
public class DefencetargetActivity extends SwipeBackActivity {


	public final static String TARGET_VIEW="view";
	/**
	 * 构建一个Fragment
	 */
	private Fragment fragmentDataCollect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_defencetarget);
		if (savedInstanceState == null) {
			setFragment();
		}
	}

	private void setFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();




			fragmentDataCollect = new FragmentDataCollectForView();
		Bundle bu=new Bundle();
		// The fragment receives "target" set to TARGET_VIEW as its argument.
		bu.putString("target",TARGET_VIEW);
		fragmentDataCollect.setArguments(bu);//传递参数
		// Added on the first onCreate only; a recreated activity gets the fragment back from its saved state.
		transaction.add(R.id.fragment_defence_target, fragmentDataCollect);
		transaction.commit();

	}

}
