package com.renrivia.guguche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One ViewPager page per fragment of the list, in list order (report tabs, red packet tabs).
 */
public class ReportFragmentPageAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentsList;

    public ReportFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }
}
