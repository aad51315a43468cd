/*
 * Lists the bottoms entries of a TurnBean: each row shows the icon, the reward title (blank when
 * empty) and the title from item_list_turn. Rows with a reward title also get a task that sleeps
 * 500 ms in doInIOThread and then plays one shared Pulse animation on the row's icon in
 * doInUIThread.
 */
package com.zalvebex.youyou.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvebex.youyou.R;
import com.zalvebex.youyou.mvp.model.TurnBean;
import com.zalvebex.youyou.utils.thread.ThreadTask;
import com.zalvebex.youyou.utils.thread.ThreadUtils;

import common.ui.image.util.ImageLoader;

import java.util.List;

public class TurnAdapter extends BaseAdapter {

    private Activity activity;
    private List<TurnBean.BottomsBean> bottoms;
    /**
     * One composer serves all rows: a single 1000 ms Pulse with no repeats, replayed on whichever
     * icon a task hands it.
     */
    private YoYo.AnimationComposer animator;

    public TurnAdapter(Activity activity, List<TurnBean.BottomsBean> bottoms) {
        this.bottoms = bottoms;
        this.activity = activity;
        animator = YoYo.with(Techniques.Pulse).duration(1000).repeat(0);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView still index it directly.
        return bottoms == null ? 0 : bottoms.size();
    }

    @Override
    public Object getItem(int position) {
        return bottoms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay tied to an entry when the list changes.
        return position;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_turn, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.ic_turn_icon);
            holder.topText = convertView.findViewById(R.id.tv_turn_top);
            holder.bottomText = convertView.findViewById(R.id.tv_turn_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A final copy lets the anonymous task reach the holder after getView returns.
        final ViewHolder holderRef = holder;

        TurnBean.BottomsBean bottomsBean = bottoms.get(position);
        if (bottomsBean != null) {
            ImageLoader.load(activity, bottomsBean.getIcon(), holder.icon);
            holder.topText.setText(TextUtils.isEmpty(bottomsBean.getRewardTitle()) ? "" : bottomsBean.getRewardTitle());
            holder.bottomText.setText(bottomsBean.getTitle());
            // The task is queued on every bind of such a row, so scrolling a row back into view
            // pulses it again.
            if (!TextUtils.isEmpty(bottomsBean.getRewardTitle())) {
                ThreadUtils.execute(new ThreadTask<String>("") {
                    @Override
                    public void doInIOThread() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void doInUIThread() {
                        animator.playOn(holderRef.icon);
                    }
                });
            }
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView topText;
        public TextView bottomText;
    }
}
