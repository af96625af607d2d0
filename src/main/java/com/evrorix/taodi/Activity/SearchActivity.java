/*
 * One list shows either the search history or search results, depending on the text in the
 * SearchView. Each text change calls onDataChanged: a non-empty query sets keyword and songs and
 * lists song titles, while an empty one clears keyword and lists the stored history in
 * historyItems. Taps read that state: a song opens ShowActivity and records the keyword, the extra
 * "not found" row opens the request page, and a history row is copied into the search box.
 * Long-pressing a history row offers to delete it and then rebuilds the list.
 */
package com.evrorix.taodi.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.common.base.BaseActivity;
import com.evrorix.taodi.common.util.StringUtil;
import com.evrorix.taodi.manager.SearchHistory;
import com.evrorix.taodi.model.Score;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends BaseActivity implements
        SearchView.OnQueryTextListener {
    /**
     * Kept from the last non-empty search even after the query is cleared; the null keyword is
     * what marks history mode.
     */
    private List<Score> songs = null;           //查找得到的曲目
    private List<String> historyItems = null;   //搜索历史记录
    /**
     * Null means the list currently shows history rows.
     */
    private String keyword = null;              //当前搜索关键词

    private SearchView searchView;
    private ListView songListView;              //乐谱列表控件

    /**
     *根据搜索词更新乐谱列表
     */
    public void onDataChanged(String newText){
        List<String> items = new ArrayList<String>();

        //有搜索关键词则显示搜索结果，否则显示搜索历史记录
        if(StringUtil.notEmpty(newText)){
            keyword = newText;

            //得到搜索结果，并保存到症结列表中
            songs = SearchHistory.getInstance().searchSongs(keyword);
            // Row positions equal indexes into songs, so a click position can index songs
            // directly.
            for(Score song: songs){
                items.add(song.getTitle());
            }

            //查询结果为空，显示求谱选项
            if(items.size() < 1){
                items.add(String.format("《%s》曲谱暂未收录，点击求谱", keyword));
            }
        }else{
            // Clearing keyword makes the click handler treat every row as a history entry.
            keyword = null;

            //得到搜索历史，并保存到症结列表中
            JSONArray array = SearchHistory.getInstance().readSearchHistory();
            for(int i = 0; i < array.length(); i++){
                items.add(array.optString(i));
            }

            //保存历史记录，用于后续的点击操作
            historyItems = items;
        }

        //根据历史记录或搜索结果更新曲目列表
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_text_view, items);
        songListView.setAdapter(adapter);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //设置标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);       //显示返回箭头
        actionBar.setTitle("搜索");

        //设置搜索框回调函数
        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        //设置搜索得到的曲目的回调函数
        songListView = findViewById(R.id.songListView);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(keyword != null && songs != null) {
                    if(position < songs.size()){
                        ShowActivity.start(SearchActivity.this, songs.get(position));
                        SearchHistory.getInstance().writeSearchKeyword(keyword);
                    }else{
                        WebActivity.qiupu(SearchActivity.this);
                    }
                }else{
                    String query = historyItems.get(position);
                    // Passing false fills the box without submitting, but the text change still
                    // reaches onQueryTextChange, which runs the search for that word.
                    searchView.setQuery(query, false);
                }
            }
        });

        //长按乐谱列表删除历史搜索记录
        songListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long presses are consumed and ignored while a query is entered, so only history
                // rows can be deleted, and no click follows.
                if(searchView.getQuery().length() > 0){
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                builder.setMessage("要删除这条记录吗？");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        SearchHistory.getInstance().
                                writeSearchKeyword(historyItems.get(position), true);
                        // The list is rebuilt from the stored history so that positions match
                        // historyItems again after the deletion.
                        SearchActivity.this.onDataChanged("");
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                return true;
            }
        });
        // The screen starts in history mode.
        onDataChanged("");
    }

    @Override public boolean onQueryTextChange(String newText) {
        onDataChanged(newText);
        return true;
    }

    @Override public boolean onQueryTextSubmit(String query) {
        // Results already update as the user types, so submitting only clears focus from the
        // search box.
        searchView.clearFocus();
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
