/*
 * Exercises the search screen. open() writes keywords to the SearchHistory singleton before
 * building the activity, and rows() reads the list adapter back as strings. The tests check that
 * history lists newest first, that tapping a keyword fills the box and narrows the list, and that
 * a match opens the score. They also check that an unmatched query offers a request page, and that
 * a confirmed long press removes a keyword from both the list and the store.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.SearchActivity;
import com.evrorix.taodi.Activity.WebActivity;
import com.evrorix.taodi.manager.SearchHistory;
import com.evrorix.taodi.model.Score;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivityTest extends AppTest {
    /**
     * Both fields are set by open(), which every test calls first.
     */
    private ListView list;
    private SearchView searchView;

    /**
     * Keywords are written in argument order, so the last one given is the newest.
     */
    private void open(String... history) {
        for (String keyword : history) {
            SearchHistory.getInstance().writeSearchKeyword(keyword);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = search.findViewById(R.id.songListView);
        searchView = search.findViewById(R.id.searchView);
    }

    private List<String> rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Every adapter item is cast to String, so a non-String row fails here.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void historyFillsTheBoxAndAMatchOpensTheScore() {
        open("送别", "茉莉");
        // 茉莉 was written last, so it heads the list.
        assertEquals(Arrays.asList("茉莉", "送别"), rows());
        // Tapping a history row copies it into the query, which filters the list down to the
        // matching title.
        list.performItemClick(null, 1, 1);
        assertEquals("送别", searchView.getQuery().toString());
        assertEquals(Arrays.asList("送别"), rows());

        // Opening the match starts ShowActivity and moves 送别 to the front of history without a
        // duplicate, so the length stays 2.
        list.performItemClick(null, 0, 0);
        Intent show = nextStarted();
        assertEquals("送别", ((Score) show.getSerializableExtra("qupu")).getTitle());
        assertEquals("送别", SearchHistory.getInstance().readSearchHistory().optString(0));
        assertEquals(2, SearchHistory.getInstance().readSearchHistory().length());
    }

    @Test
    public void noMatchOffersARequest() {
        open();
        // The false argument submits nothing, and the text change alone refilters the list.
        searchView.setQuery("铃儿响叮当", false);
        assertEquals(Arrays.asList("《铃儿响叮当》曲谱暂未收录，点击求谱"), rows());
        list.performItemClick(null, 0, 0);
        Intent request = nextStarted();
        assertEquals(WebActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("求谱须知", request.getStringExtra("title"));
    }

    @Test
    public void longPressDeletesHistoryAfterConfirm() {
        open("送别", "茉莉");
        // The listener is called directly with a null view, since only the position matters. Row 1
        // is 送别.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The row is removed from the list and from the stored history only after the positive
        // button is pressed.
        assertEquals(Arrays.asList("茉莉"), rows());
        assertEquals(1, SearchHistory.getInstance().readSearchHistory().length());
    }
}
