/*
 * Shows one page per news item of a category. The page count is the size of the category's news
 * list, and each page is a NewsPagerItem fragment built from the category and the item at that
 * position when the pager asks for it.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calterel.android.calterel.fragment.NewsPagerItem;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsCategory;

public class MeteoNewsPagerAdapter extends FragmentStatePagerAdapter{

	private Context context;
	private MeteoNewsCategory category;
	
	public MeteoNewsPagerAdapter(Context context, FragmentManager fm, MeteoNewsCategory category) {
		super(fm);
		this.context = context;
		this.category = category;
	}

	@Override
	public int getCount() { return category.getNewsList().size(); }

	@Override
	public Fragment getItem(int position) { return NewsPagerItem.newInstance(category, (MeteoNews)category.getNewsList().get(position)); }
}
