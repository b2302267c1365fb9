/*
 * Serves a fixed list of emoji fragments as pager pages: page n is the nth fragment in the list
 * given to the constructor, and the page count is the size of that list.
 */
package com.sybenex.fuxing.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RadioGroup;

import com.sybenex.fuxing.im.fragment.EmojiFragment;

import java.util.List;

public class EmojiFragmentAdapter extends FragmentPagerAdapter {
	private List<EmojiFragment> fragmenList;
	private RadioGroup rg_dots;

	public EmojiFragmentAdapter(FragmentManager fm,
			List<EmojiFragment> fragmenList) {
		super(fm);
		this.fragmenList = fragmenList;
		this.rg_dots = rg_dots;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmenList.get(position);
	}

	@Override
	public int getCount() {
		return fragmenList.size();
	}
}
