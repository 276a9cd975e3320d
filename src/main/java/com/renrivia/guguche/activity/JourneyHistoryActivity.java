/*
 * Asks the JourneyManager singleton for daily journey records and shows one row per
 * JourneyDailyModel in a RecyclerView. The listener's success and failure callbacks become
 * Messages for the handler, which either builds a new adapter from the delivered list or toasts
 * the error text. Tapping a row toggles a detail view inside that row and swaps its arrow icon.
 * initView runs before initData, so the RecyclerView exists by the time a result reaches the
 * handler.
 */
package com.renrivia.guguche.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.JourneyHistoryAdapter;
import com.evvirix.journey.http.bean.JourneyDailyModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.DailyJourneyListener;

import java.util.ArrayList;
import java.util.List;

public class JourneyHistoryActivity extends BaseActivity implements JourneyHistoryAdapter.OnItemClickListener {

    private RecyclerView recyclerview;
    private List<JourneyDailyModel> listData = new ArrayList<>();
    private JourneyHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_history);
        initView();
        initData();
    }

    private void initData(){
        journeyManager = JourneyManager.getInstance();

        // The listener is registered before getDailyJourney() is called, so the result has a
        // receiver when it arrives.
        journeyManager.setDailyJourneyListener(new DailyJourneyListener() {
            @Override
            public void onGetDailyJourneySuccess(List<JourneyDailyModel> listData) {

                // Each result is wrapped in a Message for the handler, which was created on the
                // main thread with the activity, so the view work runs there.
                Message message = Message.obtain();
                message.obj = listData;
                message.what = GET_DAILY_DATA_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onGetDailyJourneyFailed(String error) {

                Message message = Message.obtain();
                message.obj = error;
                message.what = GET_DAILY_DATA_FAILED;
                handler.sendMessage(message);
            }
        });

        journeyManager.getDailyJourney();
    }

    /**
     * These codes tell the two outcomes apart; obj carries either the list or the error string.
     */
    private final int GET_DAILY_DATA_SUCCESS = 100;
    private final int GET_DAILY_DATA_FAILED = 101;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                case GET_DAILY_DATA_SUCCESS:
                    List<JourneyDailyModel> listData = (List<JourneyDailyModel>) msg.obj;
                    // Every success builds a new adapter and attaches the click listener again, so
                    // onItemClick positions refer to the newest list.
                    adapter = new JourneyHistoryAdapter(JourneyHistoryActivity.this, listData);
                    recyclerview.setAdapter(adapter);
                    adapter.setOnItemClickLitener(JourneyHistoryActivity.this);

                    break;

                case GET_DAILY_DATA_FAILED:
                    String error = (String) msg.obj;
                    Toast.makeText(JourneyHistoryActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    private JourneyManager journeyManager;

    private void initView() {
        initToolBar("历史行程列表", true);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The RecyclerView's size does not depend on its contents, so adapter changes need not
        // trigger a relayout of the view itself.
        recyclerview.setHasFixedSize(true);
    }

    @Override
    public void onItemClick(View view, int position) {

        // findViewHolderForAdapterPosition finds only rows that are currently laid out; a clicked
        // row is on screen, so its holder is there.
        View listView = recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.listView);
        ImageView switch_show_detail_img = (ImageView)
                recyclerview.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.switch_show_detail_img);

        // The expanded state is read from the row's own view, not from the data: a visible detail
        // is hidden and shows the down icon, otherwise it is shown with the up icon.
        if (listView.getVisibility() == View.VISIBLE) {
            listView.setVisibility(View.GONE);
            switch_show_detail_img.setBackgroundResource(R.drawable.icon_down_white);
        } else {
            listView.setVisibility(View.VISIBLE);
            switch_show_detail_img.setBackgroundResource(R.drawable.icon_up);
        }
    }
}
