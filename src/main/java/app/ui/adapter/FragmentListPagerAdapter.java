/*
 * Serves a ViewPager's pages straight from a supplied Fragment list, by index.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按列表提供 Fragment 的分页适配器
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter
{
	public List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	public void setFragments(List<Fragment> fragments)
	{
		this.fragments = fragments;
	}

	@Override
	public int getCount()
	{
		// setFragments must run first; with no list set, this call fails.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}
}
