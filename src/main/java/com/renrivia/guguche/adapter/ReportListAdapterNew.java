/*
 * Binds report maps to rows of a plain RecyclerView using the single layout report_item_new. Which
 * parts are shown, hidden and filled depends on the list type flag fixed at construction. Flag 1
 * shows vin, brand and status, flag 2 shows policyNo with days to expiry, and flag 3 shows
 * licenseno with violation, fine and points. On each bind, the map at that position goes to the
 * holder's setData, and the adapter's current listeners are copied into the holder. The holder
 * routes taps on the row, remark button, delete icon and three icons, plus long presses on the
 * row, to those listeners with its adapter position and the touched view.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.listener.ClickListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * RecyclerView 专用
 */

public class ReportListAdapterNew extends RecyclerView.Adapter<ReportListAdapterNew.ViewHolder> {
    private Context context;
    private ArrayList<Map<String, Object>> listData;

    /**
     * Every holder's setData reads this value to pick its branch, and a value other than 1, 2 or 3
     * matches none of them.
     */
    private int flag;  // 列表类型：1、2、3
    private ClickListener mOnItemClickListener;
    private ClickListener onItemLongClickListener;

    public void setOnItemClickListener(ClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }


    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public ReportListAdapterNew(Context context, ArrayList<Map<String, Object>> objects, int flag) {
        this.context = context;
        this.listData = objects;
        this.flag = flag;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.report_item_new, parent, false);
        // 将布局传递到内部类ViewHolder中
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 每次对数据进行绑定
        holder.setData(listData.get(position));
        // The listeners are copied on every bind, so a listener set later reaches a row only when
        // that row is bound again.
        holder.setOnItemClickListener(mOnItemClickListener);
        holder.setOnItemLongClickListener(onItemLongClickListener);
    }


    @Override
    public int getItemCount() {
        return listData.size();
    }

    /**
     * The class is inner rather than static so that setData can read the enclosing adapter's flag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView vin_number_tv;
        public TextView report_state_tv;
        public TextView creat_time_tv;

        public TextView brand_car_tv;
        public TextView break_rules_number_tv;
        public TextView fine_number_tv;
        public TextView deduct_points_tv;
        public TextView dueday_tv;
        public ImageView msg_readstatus_mark_img;
        public ImageView img_delete;
        // 备注
        public TextView mark_tv;
        public LinearLayout mark_btn;

        public ImageView img_01;
        public TextView tv_01;
        public ImageView img_02;
        public TextView tv_02;
        public ImageView img_03;
        public TextView tv_03;
        // 违章信息
        public LinearLayout break_rules_ll;


        ClickListener mOnItemClickListener;
        ClickListener mOnItemLongClickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            vin_number_tv = (TextView) itemView.findViewById(R.id.vin_number_tv);
            brand_car_tv = (TextView) itemView.findViewById(R.id.brand_car_tv);
            dueday_tv = (TextView) itemView.findViewById(R.id.dueday_tv);
            // 违章信息
            break_rules_ll = (LinearLayout) itemView.findViewById(R.id.break_rules_ll);
            break_rules_number_tv = (TextView) itemView.findViewById(R.id.break_rules_number_tv);
            fine_number_tv = (TextView) itemView.findViewById(R.id.fine_number_tv);
            deduct_points_tv = (TextView) itemView.findViewById(R.id.deduct_points_tv);

            report_state_tv = (TextView) itemView.findViewById(R.id.report_state_tv);
            msg_readstatus_mark_img = (ImageView) itemView.findViewById(R.id.msg_readstatus_mark_img);
            // 备注
            mark_tv = (TextView) itemView.findViewById(R.id.mark_tv);
            mark_btn = (LinearLayout) itemView.findViewById(R.id.mark_btn);

            creat_time_tv = (TextView) itemView.findViewById(R.id.creat_time_tv);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete);
            img_01 = (ImageView) itemView.findViewById(R.id.img_01);
            img_02 = (ImageView) itemView.findViewById(R.id.img_02);
            img_03 = (ImageView) itemView.findViewById(R.id.img_03);
            tv_01 = (TextView) itemView.findViewById(R.id.tv_01);
            tv_02 = (TextView) itemView.findViewById(R.id.tv_02);
            tv_03 = (TextView) itemView.findViewById(R.id.tv_03);

            // All seven views share this holder's onClick, so the item listener receives the
            // tapped view and must tell them apart by it. Only the row itself gets a long-press
            // handler.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mark_btn.setOnClickListener(this);
            img_delete.setOnClickListener(this);
            img_01.setOnClickListener(this);
            img_02.setOnClickListener(this);
            img_03.setOnClickListener(this);

        }

        /**
         * These four values are read as Strings for every flag. purchasingPrice must be non-null
         * in all three branches, and each of the others must be non-null wherever a branch calls
         * equals on it. A value of -1 in any of them blanks the matching text.
         */
        public void setData(Map<String, Object> map) {

            String compenstates = (String) map.get("compenstates");
            String purchasingPrice = (String) map.get("purchasingPrice");
            String illegalrecords = (String) map.get("illegalrecords");
            String relationshipId = (String) map.get("relationshipId");
            // Each branch sets the visibility of every view it uses, because a recycled holder
            // keeps whatever the previous row left. Within flag 1, the icon row also changes from
            // item to item with relationshipId.
            if (flag == 1) {
                if(relationshipId.equals("-1")){      // relationshipId 为 -1 时隐藏
                    img_01.setVisibility(View.GONE);
                    tv_01.setVisibility(View.GONE);
                    img_02.setVisibility(View.GONE);
                    tv_02.setVisibility(View.GONE);
                    img_03.setVisibility(View.GONE);
                    tv_03.setVisibility(View.GONE);
                }else {                                // 否则显示
                    img_01.setVisibility(View.VISIBLE);
                    tv_01.setVisibility(View.VISIBLE);
                    img_02.setVisibility(View.VISIBLE);
                    tv_02.setVisibility(View.VISIBLE);
                    img_03.setVisibility(View.VISIBLE);
                    tv_03.setVisibility(View.VISIBLE);
                }
                brand_car_tv.setVisibility(View.VISIBLE);
                break_rules_ll.setVisibility(View.GONE);
                report_state_tv.setVisibility(View.VISIBLE);
                dueday_tv.setVisibility(View.GONE);
                img_delete.setVisibility(View.GONE);

                // In this list, tv_02 shows compenstates next to the danger icon and tv_03 shows
                // illegalrecords next to the break-rules icon.
                img_01.setBackgroundResource(R.drawable.icon_assess);
                img_02.setBackgroundResource(R.drawable.icon_danger);
                img_03.setBackgroundResource(R.drawable.icon_break_rules);

                vin_number_tv.setText((CharSequence) map.get("vin"));
                brand_car_tv.setText((CharSequence) map.get("vhicledesc"));
                // Status labels are 0 generating, 2 generated, 4 generation failed, 5 no
                // maintenance records and 6 brand not yet supported. Any other code blanks the
                // label.
                String status = (String) map.get("status");
                if (status.equals("0")) {
                    report_state_tv.setText("生成中");
                } else if (status.equals("2")) {
                    report_state_tv.setText("已生成");
                } else if (status.equals("4")) {
                    report_state_tv.setText("生成失败");
                } else if (status.equals("5")) {
                    report_state_tv.setText("无维修保养记录");
                } else if (status.equals("6")) {
                    report_state_tv.setText("暂不支持品牌");
                } else {
                    report_state_tv.setText("");
                }
                // For example, purchasingPrice "12.5" shows as 12.5万, with 万 meaning ten thousand,
                // while "-1" leaves tv_01 empty.
                if (purchasingPrice.equals("-1")) {
                    tv_01.setText("");
                } else {
                    tv_01.setText(purchasingPrice + "万");
                }
                if(compenstates.equals("-1")){
                    tv_02.setText("");
                }else{
                    tv_02.setText(compenstates);
                }
                if(illegalrecords.equals("-1")){
                    tv_03.setText("");
                }else{
                    tv_03.setText(illegalrecords);
                }

                dueday_tv.setText("");
            } else if (flag == 2) {
                brand_car_tv.setVisibility(View.GONE);
                break_rules_ll.setVisibility(View.GONE);
                report_state_tv.setVisibility(View.GONE);
                dueday_tv.setVisibility(View.VISIBLE);
                img_delete.setVisibility(View.VISIBLE);
                img_01.setVisibility(View.GONE);
                tv_01.setVisibility(View.GONE);
                img_02.setVisibility(View.VISIBLE);
                tv_02.setVisibility(View.VISIBLE);
                img_03.setVisibility(View.VISIBLE);
                tv_03.setVisibility(View.VISIBLE);

                img_01.setBackgroundResource(R.drawable.icon_assess);
                img_02.setBackgroundResource(R.drawable.icon_maintence);
                img_03.setBackgroundResource(R.drawable.icon_break_rules);

                vin_number_tv.setText((CharSequence) map.get("policyNo"));
                // dueDay is concatenated as it is, so a value of 30 reads 30天后到期, meaning it
                // expires in 30 days. The status text and tv_02 are then cleared.
                dueday_tv.setText(map.get("dueDay") + "天后到期");
                report_state_tv.setText("");
                tv_02.setText("");
                if (purchasingPrice.equals("-1")) {
                    tv_01.setText("");
                } else {
                    tv_01.setText(purchasingPrice + "万");
                }
                if( illegalrecords.equals("-1")){
                    tv_03.setText("");
                }else{
                    tv_03.setText(illegalrecords);
                }
            } else if (flag == 3) {
                brand_car_tv.setVisibility(View.GONE);
                break_rules_ll.setVisibility(View.VISIBLE);
                report_state_tv.setVisibility(View.GONE);
                dueday_tv.setVisibility(View.GONE);
                img_delete.setVisibility(View.VISIBLE);
                img_01.setVisibility(View.GONE);
                tv_01.setVisibility(View.GONE);
                img_02.setVisibility(View.VISIBLE);
                tv_02.setVisibility(View.VISIBLE);
                img_03.setVisibility(View.VISIBLE);
                tv_03.setVisibility(View.VISIBLE);
                img_01.setBackgroundResource(R.drawable.icon_assess);
                img_02.setBackgroundResource(R.drawable.icon_maintence);
                img_03.setBackgroundResource(R.drawable.icon_danger);
                vin_number_tv.setText((CharSequence) map.get("licenseno"));
                // These values are concatenated as they are, so illegalrecords 3, fine 200 and
                // score 6 read 违章3, 罚款200 and 扣6分.
                break_rules_number_tv.setText("违章" + map.get("illegalrecords"));
                fine_number_tv.setText("罚款" + map.get("fine"));
                deduct_points_tv.setText("扣" + map.get("score") + "分");
                report_state_tv.setText("");
                dueday_tv.setText("");
                tv_02.setText("");
                if (purchasingPrice.equals("-1")) {
                    tv_01.setText("");
                } else {
                    tv_01.setText(purchasingPrice + "万");
                }
                if(compenstates.equals("-1")){
                    tv_03.setText("");
                }else{
                    tv_03.setText(compenstates);
                }
            }

            // These remaining steps run for every flag, including values outside 1 to 3.
            mark_tv.setText((CharSequence) map.get("comment"));

            // readstatus must be an Integer. Only 1 shows the unread mark, and 0, 2 or any other
            // value hides it.
            int readstatus = (Integer) map.get("readstatus");
            if (readstatus == 1) {
                msg_readstatus_mark_img.setVisibility(View.VISIBLE);
            } else {
                msg_readstatus_mark_img.setVisibility(View.GONE);
            }
            creat_time_tv.setText((CharSequence) map.get("createtime"));
        }


        public void setOnItemClickListener(ClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnItemLongClickListener(ClickListener onItemLongClickListener) {
            this.mOnItemLongClickListener = onItemLongClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position is taken at tap time, so it follows inserts and removals made since
                // binding. It is RecyclerView.NO_POSITION once the item has been removed.
                mOnItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), v);
            }
            // A handled long press is consumed, so no click follows when the finger lifts.
            return mOnItemLongClickListener != null;
        }
    }
}
