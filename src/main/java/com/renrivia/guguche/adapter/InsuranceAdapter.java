/*
 * Supplies one InsuranceFragment page per URL in listData to a ViewPager.
 */
package com.renrivia.guguche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renrivia.guguche.fragment.InsuranceFragment;

import java.util.List;

/**
 *保险页面适配器
 */

public class InsuranceAdapter extends FragmentPagerAdapter {
    private List<String> listData;

    public InsuranceAdapter(FragmentManager fm,  List<String> listData) {
        super(fm);
        this.listData=listData;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates the fragment without its URL. instantiateItem sets the URL, which also covers
        // fragments the pager reattaches instead of creating.
        return new InsuranceFragment();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged makes the pager rebuild its
        // pages, and instantiateItem sets each URL again.
        return POSITION_NONE;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        InsuranceFragment fragment = (InsuranceFragment) super.instantiateItem(container, position);
        String url = listData.get(position);
        fragment.setDataSource(url);
        return fragment;
    }
}
