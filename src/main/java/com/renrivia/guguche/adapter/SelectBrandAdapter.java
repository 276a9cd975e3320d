/*
 * Adds a brand-aware listener on top of SelectAreaAdapter by wrapping it in the parent's
 * position-only listener, which looks up the tapped BrandItem.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.View;

import com.renrivia.guguche.bean.BrandItem;

import java.util.List;

/**
 * The brand list: a SelectAreaAdapter whose click also hands over the clicked brand.
 */
public class SelectBrandAdapter extends SelectAreaAdapter<BrandItem> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, BrandItem bean);
    }

    public SelectBrandAdapter(Context context, List<BrandItem> datas) {
        super(context, datas);
    }

    public void setOnItemClickLitener(final OnItemClickListener listener) {
        super.setOnItemClickLitener(new SelectAreaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // mDatas is read at tap time, so after setDatas the lookup uses the new list at
                // the bound position.
                listener.onItemClick(view, position, mDatas.get(position));
            }
        });
    }
}
