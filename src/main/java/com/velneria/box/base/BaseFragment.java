/*
 * Gives tabs and pages a cached content view, a title, the shared "magicBox" preferences and a
 * toast helper that switches to the UI thread. It also lets a recreated screen swap its freshly
 * built pages for the ones the fragment manager restored.
 */
package com.velneria.box.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

/**
 * Tabs and pages: inflates getContentView(), then calls initView and initData, once; a tab that
 * is shown again gets the same view back, as it was left.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity context;
	protected String title;
	private View view;

	public abstract int getContentView();

	public abstract void initView(View view);

	public abstract void initData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// context is set only on this first call, so preferences and prompt need onCreateView to
		// have run at least once. Later calls detach the cached view from its old parent, because
		// a view can have only one parent and the container adds it again.
		if (view == null) {
			context = getActivity();
			view = inflater.inflate(getContentView(), container, false);
			initView(view);
			initData();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * A recreated screen's fragment manager has already restored the pages it held. Each takes the
	 * place of the new page of its class in pages, with its title, so that the pager and
	 * setPageIndex reach the pages shown.
	 */
	public static void keepRestoredPages(FragmentManager manager, List<BaseFragment> pages) {
		// Suppose pages holds new instances of two page classes and the manager restored only the
		// second. The loop copies the new second page's title onto the restored one and puts it at
		// that index, while the first class keeps its new instance.
		for (Fragment restored : manager.getFragments()) {
			for (int i = 0; i < pages.size(); i++) {
				// Matches on exact class, so every entry of that class in pages is replaced by the
				// same restored instance.
				if (pages.get(i).getClass() == restored.getClass()) {
					((BaseFragment) restored).setTitle(pages.get(i).getTitle());
					pages.set(i, (BaseFragment) restored);
				}
			}
		}
	}

	/** Called when the page is first shown in a pager. */
	public void setPageIndex(int index) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public SharedPreferences preferences() {
		return context.getSharedPreferences("magicBox", Context.MODE_PRIVATE);
	}

	public void prompt(final String content) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
