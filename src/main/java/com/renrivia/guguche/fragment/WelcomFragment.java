/*
 * Shows one welcome page. The index argument, 0 when there are no arguments, picks both a remote
 * image URL from AppConfig.APP_WELCOM_IMAGEURL and a bundled drawable that Picasso shows while
 * loading and on failure. Only the page with index 3 responds to taps, opening MainActivity.
 */
package com.renrivia.guguche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.base.AppConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class WelcomFragment extends BaseFragment {
    private View rootView;
    private ImageView iv_welcome;
    /**
     * Indexes both the URL list and arrayListIds, so it must stay within 0 to 3 for the drawable
     * lookup.
     */
    private int index = 0;
    private ArrayList<Integer> arrayListIds = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_welcom, container, false);
        if(getArguments() != null){
            index = getArguments().getInt("index");
        }
        // The list is a field, so each later onCreateView appends four more ids; indexes 0 to 3
        // still map to w1 through w4.
        arrayListIds.add(R.drawable.w1);
        arrayListIds.add(R.drawable.w2);
        arrayListIds.add(R.drawable.w3);
        arrayListIds.add(R.drawable.w4);
        initView();
        return rootView;
    }

    public void initView() {
        iv_welcome = (ImageView) rootView.findViewById(R.id.iv_welcom);
        Picasso.with(getContext()).load(AppConfig.APP_WELCOM_IMAGEURL.get(index))
                .placeholder(arrayListIds.get(index)).error(arrayListIds.get(index)).into(iv_welcome);

        if (index == 3) {
            iv_welcome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing the host removes the welcome screen from the back stack.
                    getActivity().finish();
                }
            });
        }
    }


}
