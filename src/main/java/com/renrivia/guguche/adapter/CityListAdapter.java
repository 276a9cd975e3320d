/*
 * Lays a single flat list over three lists. The first recentCityList.size() positions are recent
 * city names, the next hotCityList.size() are hot City entries, and the rest index allCityList.
 * getView places a position in its section by subtracting the sizes of the sections before it. It
 * shows a header on a section's first row and sets a click handler that reports indexes within the
 * section to MyClickListener. alphaIndexer is built once in the constructor, so it reflects the
 * lists as they were then.
 */
package com.renrivia.guguche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.bean.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * City list: the recent cities, then the hot cities, then all cities (sorted by the caller by
 * pinyin). Each section's first row shows its title; among all cities, the title is the first
 * pinyin letter.
 */
public class CityListAdapter extends BaseAdapter {

    private Context context;
    private List<City> allCityList;
    private List<City> hotCityList;
    /**
     * Plain names rather than City objects, shown as they are.
     */
    private List<String> recentCityList;
    /**
     * Upper-case first pinyin letter to the row of the first city with it, for the letter bar.
     */
    public Map<String, Integer> alphaIndexer = new HashMap<>();

    public CityListAdapter(Context context, List<City> allCityList, List<City> hotCityList, List<String> recentCityList) {
        this.context = context;
        this.allCityList = allCityList;
        this.hotCityList = hotCityList;
        this.recentCityList = recentCityList;
        // Keeps only the first row of each letter. With 2 recent and 3 hot cities, the header
        // count is 5; for cities Anqing, Beijing, Baoding, A maps to 5 and B to 6, and Baoding's B
        // is skipped because it is already present.
        for (int i = 0; i < allCityList.size(); i++) {
            String letter = getLetter(i);
            if (!alphaIndexer.containsKey(letter)) {
                alphaIndexer.put(letter, getHeaderCount() + i);
            }
        }
    }

    /**
     * Counts the rows that come before allCityList. alphaIndexer stays correct only while these
     * two sizes match those seen by the constructor.
     */
    private int getHeaderCount() {
        return recentCityList.size() + hotCityList.size();
    }

    private String getLetter(int cityPosition) {
        // Each pinyin must be non-empty, since substring(0, 1) on an empty string throws
        // StringIndexOutOfBoundsException; upper-casing makes "beijing" and "Beijing" share the
        // letter B.
        return allCityList.get(cityPosition).getPinyin().substring(0, 1).toUpperCase();
    }

    @Override
    public int getCount() {
        return getHeaderCount() + allCityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a city.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, parent, false);
            vh.rel_item_content = (RelativeLayout) convertView.findViewById(R.id.rel_item_content);
            vh.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A null title hides the header. Example with 2 recent and 3 hot cities: position 3 gives
        // hot index 1, and position 6 falls past both (6 ≥ 2, 4 ≥ 3) and gives city index 1.
        String title = null;
        final int recent = position;
        final int hot = position - recentCityList.size();
        final int city = position - getHeaderCount();
        if (recent < recentCityList.size()) {
            if (recent == 0) {
                title = "最近访问城市";
            }
            vh.tv_name.setText(recentCityList.get(recent));
        } else if (hot < hotCityList.size()) {
            if (hot == 0) {
                title = "热门城市";
            }
            vh.tv_name.setText(hotCityList.get(hot).getName());
        } else {
            // A letter header appears on the first city and wherever the letter changes, so
            // Beijing after Anqing shows "B" and Baoding after Beijing shows none.
            if (city == 0 || !getLetter(city - 1).equals(getLetter(city))) {
                title = getLetter(city);
            }
            vh.tv_name.setText(allCityList.get(city).getName());
        }
        // Visibility and text are set on every bind, because a recycled row may still carry an
        // earlier row's header.
        vh.tv_index.setVisibility(title == null ? View.GONE : View.VISIBLE);
        vh.tv_index.setText(title);

        vh.rel_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recent, hot and city are final values captured at this bind, so the tap reports
                // the section index of the row this view was bound to.
                if (myClickListener == null) {
                    return;
                }
                if (recent < recentCityList.size()) {
                    myClickListener.onClickRecentCityItem(v, position, recent);
                } else if (hot < hotCityList.size()) {
                    myClickListener.onClickHotCityItem((AdapterView<?>) parent, position, hot);
                } else {
                    // The position given is the city's index in allCityList.
                    myClickListener.onClikCityItem(CityListAdapter.this, v, city);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout rel_item_content;
        TextView tv_index;
        TextView tv_name;
    }

    /**
     * Null until setOnChildViewClickListener is called; taps are ignored until then.
     */
    private MyClickListener myClickListener;

    public void setOnChildViewClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        void onClikLocate(CityListAdapter cityListAdapter, View v, int position);

        void onClikCityItem(CityListAdapter cityListAdapter, View view, int position);

        void onClickRecentCityItem(View view, int parentPosition, int childPosition);

        void onClickHotCityItem(AdapterView<?> adapterView, int parentPosition, int childPosition);
    }
}
