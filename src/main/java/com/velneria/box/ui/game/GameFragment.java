/*
 * Sets up the game tab's navigation bar: item 1002 shows the title, 1000 closes the hosting
 * activity, 1003 opens GameArActivity, and 1004 only gets a list icon. initData leaves the
 * screen's data as the layout inflates it.
 */
package com.velneria.box.ui.game;

import android.content.Intent;
import android.view.View;

import com.velneria.box.R;
import com.velneria.box.base.BaseFragment;
import com.telratix.android.common.view.NavigationView;

public class GameFragment extends BaseFragment {
	
	// ——————公共部分——————
	//导航条
	private NavigationView navigationView;
	
	@Override
	public void initView(View view) {// 初始化组建
		navigationView = (NavigationView)view.findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(
				1002,"游戏");
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemBackground(1003,
				R.drawable.location);
		// Item 1004 gets an icon here but no click listener anywhere in this class.
		navigationView.setNavigateItemBackground(1004,
				R.drawable.list);
		// 导航条各部分监听
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the hosting activity itself rather than removing just this fragment.
				getActivity().finish();// 关闭界面
			}
		});
		navigationView.setNavigateItemOnClickListener(1003,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, GameArActivity.class));// 进入实景游戏
			}
		});
	}

	@Override
	public void initData() {// 初始化界面数据
		
		
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_game;
	}

}
