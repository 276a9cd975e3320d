/*
 * Lists the user's push messages in a swipe-menu RecyclerView with pull-to-refresh and
 * swipe-to-delete. Every onResume and every pull refresh posts a request for page 1 with the
 * credentials held in MyInfoFragment2's static fields, and parseReturnData rebuilds listData from
 * the result. A delete request removes the matching local entry once the server answers 200. Both
 * paths end by sending UPDATE_VIEW to the handler, which refreshes the adapter and stops the
 * progress indicator in use. Tapping a row opens MessageDetailActivity with the message id.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrivia.guguche.R;
import com.renrivia.guguche.adapter.MessageListAdapter;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.listener.ClickListener;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import android.support.v7.widget.DividerItemDecoration;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;
    private MessageListAdapter adapter;
    /**
     * True for loads started by onResume, false for pull refreshes and deletes. It decides whether
     * the blocking progress bar is shown and later dismissed.
     */
    private boolean creat_progressbar_flag = true;
    /**
     * These three flags tell parseReturnData which kind of response it is handling.
     */
    private int REFRESH_FLAG = 1;
    private int PULL_LOADING_FLAG = 2;
    private int DELETE_MSG_FLAG = 3;
    /**
     * Index of the deleted item, looked up again when the delete response arrives.
     */
    private int DELETE_MSG_POSITION = 0;
    private final int UPDATE_VIEW = 100;
    /**
     * The same list instance is handed to MessageListAdapter, and changes to it are published with
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    @Override
    protected void onResume() {
        // Reset on every return to the screen, so that load shows the progress bar even if a
        // refresh or delete cleared the flag.
        creat_progressbar_flag = true;
        initData();
        super.onResume();
    }

    private void initData() {
        if (isNetConnected()) {
            if (creat_progressbar_flag) {
                creatProgressBar();
            }
            String url = AppConfig.APP_HTTP_URL_SHOWPUSHMESSAGELIST;
            // Always asks for page 1; the password is signed together with customkey before
            // sending.
            OkHttpUtils.post().url(url)
                    .addParams("cellphone", MyInfoFragment2.cellphone)
                    .addParams("currPageNo", "1")
                    .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                    .addParams("customcode", MyInfoFragment2.customkey)
                    .build().execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
                @Override
                public void backString(String backdata) {
                    parseReturnData(backdata, REFRESH_FLAG);
                }
            }));
        }

    }

    /**
     * With code 200, a refresh clears and refills listData, converting each result object into a
     * map keyed by its field names. A delete removes one entry only when its index is not
     * negative. Any other code shows the server message and dismisses the progress bar, and a JSON
     * error still sends UPDATE_VIEW so the indicators stop.
     */
    private void parseReturnData(String response, int flag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            // Read before the code check, so a success body without "message" also ends up in the
            // JSON error path.
            String msg = jsonObject.getString("message");
            if (code == 200) {
                if (flag == REFRESH_FLAG) {
                    listData.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        map.put("content", jsonObject1.getString("content"));
                        map.put("createtime", jsonObject1.getString("createtime"));
                        map.put("endtime", jsonObject1.getString("endtime"));
                        map.put("id", jsonObject1.getInt("id"));
                        map.put("msgStatus", jsonObject1.getInt("msgStatus"));
                        map.put("msgType", jsonObject1.getInt("msgType"));
                        map.put("msgReadstatus", jsonObject1.getInt("msgReadstatus"));
                        listData.add(map);
                    }
                } else if (flag == DELETE_MSG_FLAG && DELETE_MSG_POSITION >= 0) {
                    listData.remove(DELETE_MSG_POSITION);
                }
                // List changes go through the handler, which refreshes the adapter and stops the
                // indicators in one place.
                handler.sendEmptyMessage(UPDATE_VIEW);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                dismissProgressbar();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(UPDATE_VIEW);
        }
    }

    private void initView() {
        initToolBar("消息中心", true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.list_message);

        // 设置下拉进度的颜色。
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置布局管理器。
        swipeMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Item尺寸固定。
        swipeMenuRecyclerView.setHasFixedSize(true);
        // 使用默认的Item动画。
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 添加分割线。
        swipeMenuRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // 添加滚动监听。
        swipeMenuRecyclerView.addOnScrollListener(mOnScrollListener);
        // 设置监听器。
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        adapter = new MessageListAdapter(this, listData);
        adapter.setOnItemClickListener(onItemClickListener);
        swipeMenuRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        creat_progressbar_flag = false;
        initData();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW:
                    // A new adapter is built only if none exists; normally the existing one is
                    // told the data changed.
                    if (adapter == null) {
                        adapter = new MessageListAdapter(MessageActivity.this, listData);
                        swipeMenuRecyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The blocking bar is dismissed only for loads that created it, and the swipe
                    // spinner is stopped separately below.
                    if (creat_progressbar_flag) {
                        dismissProgressbar();
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * RecyclerView的滚动监听，滚动到底部时触发。
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Fires on scroll callbacks once the list cannot scroll further down.
            if (!recyclerView.canScrollVertically(1)) {// 手指不能向上滑动了
                if (listData.size() > 0) {// 这里可以加载下一页。

                }
            }
        }
    };
    /**
     * 侧滑菜单的类型
     */
    private int VIEW_TYPE_MENU_NONE = 0;
    private int VIEW_TYPE_MENU_SINGLE = 1;
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Button width comes from the item_width dimension, and its height fills the row.
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (viewType == VIEW_TYPE_MENU_NONE) {
            } else if (viewType == VIEW_TYPE_MENU_SINGLE) {// 单个菜单。
                // 各种文字和图标属性设置。
                SwipeMenuItem deleteItem = new SwipeMenuItem(MessageActivity.this)
                        .setBackgroundDrawable(R.color.textcolorred)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height);
                swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧侧菜单。
            }

        }
    };
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * Item的菜单被点击。
         * @param closeable       closeable. 用来关闭菜单。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中位置。
         * @param menuPosition    menuPosition. 这个菜单的位置。比如你为某个Item创建了2个MenuItem，那么这个位置可能是是0，1.
         * @param direction       如果是左侧菜单，值是：SwipeMenuRecyclerView#LEFT_DIRECTION，如果是右侧菜单，值是：{@link SwipeMenuRecyclerView#RIGHT_DIRECTION}.
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu is closed before the delete starts; menuPosition 0 is the only item, the
            // delete button.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            if (menuPosition == 0) {
                deleteMessage(adapterPosition);
            }
        }
    };

    private ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
            // The id is stored as an Integer and passed to the detail screen as a String extra.
            intent.putExtra("id", listData.get(position).get("id").toString());
            startActivity(intent);

        }

        @Override
        public void onItemLongClick(int position, View v) {

        }

    };

    /**
     * Keeps the item map rather than the position, because a refresh can change the list before
     * the response arrives. The callback finds the item again with indexOf, which compares maps by
     * their entries: an entry with equal content is still found after a refresh, and if none
     * remains indexOf gives -1 and nothing is removed. The flag is cleared so the handler does not
     * dismiss a progress bar this path never showed.
     */
    private void deleteMessage(int position){
        creat_progressbar_flag = false;
        String url = AppConfig.APP_HTTP_URL_DELETEPUSHMESSAGE;
        final Map<String, Object> item = listData.get(position);
        String id = item.get("id").toString();
        OkHttpUtils.post().url(url)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .addParams("id", id)
                .build().execute(new MyStringCallback(this, new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {
                DELETE_MSG_POSITION = listData.indexOf(item);
                parseReturnData(backdata, DELETE_MSG_FLAG);
            }
        }));

    }

}
