/*
 * Shows the user's red packets on three pages of a ViewPager, one fragment each
 * (RedPacketFragment, RedPacketFragment1, RedPacketFragment2), with a MyRadioGroup as the tab bar.
 * Checking a radio button moves the pager to the matching page, and selecting a page checks the
 * matching button. The position in idsList corresponds to the page index in fragmentsList.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.ReportFragmentPageAdapter;
import com.renrivia.guguche.fragment.RedPacketFragment;
import com.renrivia.guguche.fragment.RedPacketFragment1;
import com.renrivia.guguche.fragment.RedPacketFragment2;
import com.renrivia.guguche.widget.MyRadioGroup;

import java.util.ArrayList;

/**
 * 红包
 */

public class RedPacketActivity extends BaseActivity implements MyRadioGroup.OnCheckedChangeListener , ViewPager.OnPageChangeListener{

    private Toolbar toolbar;
    private MyRadioGroup radio_group;
    private ViewPager viewpager;
    private Fragment fragment0,fragment1,fragment2;
    /**
     * The radio button ids are kept in page order, so idsList.get(i) is the button for page i.
     */
    private ArrayList<Integer> idsList = new ArrayList<>();
    private ArrayList<Fragment> fragmentsList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet);
        // The fragments must exist before initView, because the pager adapter is built from
        // fragmentsList.
        initFragments();
        initView();
    }

    private void initFragments() {
        fragment0 = new RedPacketFragment();
        fragment1 = new RedPacketFragment1();
        fragment2 = new RedPacketFragment2();
        fragmentsList.add(fragment0);
        fragmentsList.add(fragment1);
        fragmentsList.add(fragment2);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketActivity.this.finish();
            }
        });
        radio_group = (MyRadioGroup) findViewById( R.id.radio_group);
        viewpager = (ViewPager) findViewById( R.id.viewpager);
        idsList.add(R.id.not_used_rb);
        idsList.add(R.id.already_use_rb);
        idsList.add(R.id.out_of_date_rb);
        radio_group.setOnCheckedChangeListener(this);
        ReportFragmentPageAdapter adapter = new ReportFragmentPageAdapter(getSupportFragmentManager() , fragmentsList);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        viewpager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
      // Each button's page index here must match its position in idsList.
      switch (checkedId)
      {
          case R.id.not_used_rb:
              viewpager.setCurrentItem(0);
              break;
          case R.id.already_use_rb:
              viewpager.setCurrentItem(1);
              break;
          case R.id.out_of_date_rb:
              viewpager.setCurrentItem(2);
              break;
          default:break;
      }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called after a swipe to keep the tab bar in step with the page shown.
        radio_group.check(idsList.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
