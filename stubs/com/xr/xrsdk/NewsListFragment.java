// Part of the XR news SDK stand-in (no such class in the real SDK): the news list, read from the
// class-path file news.json next to this class. Tapping an item shows the article; once it has
// been open for READ_MS the read callback gets the item's id and position; tapping the article
// goes back to the list.
package com.xr.xrsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class NewsListFragment extends Fragment {
    private static final long READ_MS = 10_000;
    private final Handler main = new Handler(Looper.getMainLooper());
    FinishReadNewsCallBack callBack;
    private News[] news;
    private FrameLayout root;
    private ListView list;
    private TextView article;
    private Runnable pendingRead;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try (Reader reader = new InputStreamReader(
                NewsListFragment.class.getResourceAsStream("news.json"), StandardCharsets.UTF_8)) {
            news = new Gson().fromJson(reader, News[].class);
        } catch (Exception e) {
            throw new IllegalStateException("news.json", e);
        }
        root = new FrameLayout(inflater.getContext());
        list = new ListView(inflater.getContext());
        String[] titles = new String[news.length];
        for (int i = 0; i < news.length; i++) {
            titles[i] = news[i].title;
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
        article = new TextView(inflater.getContext());
        article.setPadding(32, 32, 32, 32);
        article.setOnClickListener(v -> close());
        root.addView(list);
        return root;
    }

    private void open(int position) {
        article.setText(news[position].title + "\n\n" + news[position].content);
        root.removeAllViews();
        root.addView(article);
        pendingRead = () -> {
            if (callBack != null) {
                callBack.finishRead(news[position].id, position);
            }
        };
        main.postDelayed(pendingRead, READ_MS);
    }

    private void close() {
        main.removeCallbacks(pendingRead);
        root.removeAllViews();
        root.addView(list);
    }

    @Override
    public void onDestroyView() {
        main.removeCallbacks(pendingRead);
        super.onDestroyView();
    }

    private static class News {
        String id;
        String title;
        String content;
    }
}
