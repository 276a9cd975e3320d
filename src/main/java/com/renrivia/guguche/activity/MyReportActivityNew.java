/*
 * Hosts three report fragments, MaintenanceReportFragment, InDangerReportFragment and
 * BreakRulesReportFragment, in a ViewPager, with a radio group as tabs, and keeps the two in step.
 * Checking a button moves the pager to the matching page. Selecting a page checks the matching
 * button through idsList, whose order must match fragmentsList. onCreate builds the fragments
 * before the view, so the pager adapter gets the filled list.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ReportFragmentPageAdapter;
import com.renrivia.guguche.fragment.BreakRulesReportFragment;
import com.renrivia.guguche.fragment.InDangerReportFragment;
import com.renrivia.guguche.fragment.MaintenanceReportFragment;
import com.renrivia.guguche.widget.MyRadioGroup;

import java.util.ArrayList;

public class MyReportActivityNew extends BaseActivity implements MyRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {


    private Toolbar toolbar;
    private MyRadioGroup radio_group;
    private ViewPager viewpager;

    private Fragment fragment0, fragment1, fragment2;
    /**
     * Page order of the pager; indexes 0, 1 and 2 line up with the button ids in idsList.
     */
    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    /**
     * Radio button ids in the same order as fragmentsList, used to turn a page index into the
     * button to check.
     */
    private ArrayList<Integer> idsList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report_new);
        initFragments();
        initView();
    }

    private void initFragments() {
        fragment0 = new MaintenanceReportFragment();
        fragment1 = new InDangerReportFragment();
        fragment2 = new BreakRulesReportFragment();
        fragmentsList.add(fragment0);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is blank; the navigation arrow finishes the activity.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radio_group = (MyRadioGroup) findViewById(R.id.radio_group);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        idsList.add(R.id.maintenance_rb);
        idsList.add(R.id.in_danger_rb);
        idsList.add(R.id.break_rules_rb);

        radio_group.setOnCheckedChangeListener(this);
        ReportFragmentPageAdapter adapter = new ReportFragmentPageAdapter(getSupportFragmentManager(), fragmentsList);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so that first selection does not reach
        // onPageSelected.
        viewpager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // Each button maps to a fixed page index; any other id is ignored.
        switch (checkedId) {
            case R.id.maintenance_rb:
                viewpager.setCurrentItem(0);
                break;
            case R.id.in_danger_rb:
                viewpager.setCurrentItem(1);
                break;
            case R.id.break_rules_rb:
                viewpager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes idsList, so its three entries must cover every page the adapter shows.
        radio_group.check(idsList.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
