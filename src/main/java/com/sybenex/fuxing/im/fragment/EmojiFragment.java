/*
 * Shows one page of emoji in a grid. The caller supplies the emoji list and the click listener
 * through the setters. onCreateView reads both only once, so they must be set before the view is
 * created. Values set afterwards do not reach the grid.
 */
package com.sybenex.fuxing.im.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.EmoteAdapter;

import java.util.List;

/**
 * 表情的fragment
 */
public class EmojiFragment extends Fragment {

    private GridView gv;
    /**
     * Each pair holds an emoji string and an Integer, both passed unchanged to EmoteAdapter.
     */
    private List<Pair<String, Integer>> dataList;
    private AdapterView.OnItemClickListener mOnEmojiClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_emo_gridview, null);
        gv = (GridView) view.findViewById(R.id.gridview);
        // Without a data list the grid gets no adapter and shows nothing.
        if (dataList != null) {
            EmoteAdapter adapter = new EmoteAdapter(getActivity(), dataList);
            gv.setAdapter(adapter);
        }
        if (mOnEmojiClickListener != null) {
            gv.setOnItemClickListener(mOnEmojiClickListener);
        }
        return view;
    }

    public void setOnEmojiClickListener(AdapterView.OnItemClickListener l) {
        this.mOnEmojiClickListener = l;
    }

    public List<Pair<String, Integer>> getDataList() {
        return dataList;
    }

    public void setDataList(List<Pair<String, Integer>> dl) {
        dataList = dl;
    }

}
