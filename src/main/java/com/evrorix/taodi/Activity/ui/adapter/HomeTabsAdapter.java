/*
 * Feeds a two-tab pager on the home screen. getItem builds a ScoreListFragment for each tab and
 * passes a "recent" flag in its arguments, true only for the second tab. Each fragment fetches its
 * scores in onResume, from HistoryManager for the recent tab or from SearchHistory's whole catalog
 * otherwise. It then shows their titles and opens a tapped score in ShowActivity.
 */
package com.evrorix.taodi.Activity.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.ShowActivity;
import com.evrorix.taodi.manager.HistoryManager;
import com.evrorix.taodi.manager.SearchHistory;
import com.evrorix.taodi.model.Score;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs: every score of the catalog, and the recently read scores.
 */
public class HomeTabsAdapter extends FragmentPagerAdapter {
    /**
     * Tab order matters: index 1 is the recent tab, matching the position == 1 test in getItem,
     * and the array length sets the tab count.
     */
    private static final String[] TITLES = {"全部曲谱", "最近阅读"};

    public HomeTabsAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ScoreListFragment fragment = new ScoreListFragment();
        Bundle args = new Bundle();
        args.putBoolean("recent", position == 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    /**
     * A list of scores; a tap opens the score. It reads its scores each time it resumes, so the
     * recent tab lists a score read since.
     */
    public static class ScoreListFragment extends ListFragment {
        private List<Score> scores;

        @Override
        public void onResume() {
            super.onResume();
            // An empty keyword matches every title, since every string contains "", so the first
            // tab lists the whole catalog.
            scores = getArguments().getBoolean("recent")
                    ? HistoryManager.getInstance().readHistory()
                    : SearchHistory.getInstance().searchSongs("");
            List<String> titles = new ArrayList<String>();
            for (Score score : scores) {
                titles.add(score.getTitle());
            }
            setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_text_view, titles));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Position indexes scores directly because the titles were built from that list, in
            // the same order, on the last resume.
            ShowActivity.start(getActivity(), scores.get(position));
        }
    }
}
