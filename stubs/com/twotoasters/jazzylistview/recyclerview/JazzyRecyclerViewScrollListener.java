// Stand-in for JazzyListView's RecyclerView scroll listener (not served): items that scroll in fly in.
package com.twotoasters.jazzylistview.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int transitionEffect;
    private int firstVisible = -1;
    private int lastVisible = -1;

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (transitionEffect != 0 && firstVisible != -1 && (position < firstVisible || position > lastVisible)) {
                // a new item flies in from the side it scrolls in from
                child.setTranslationY(position > lastVisible ? child.getHeight() : -child.getHeight());
                child.animate().translationY(0).setDuration(300).start();
            }
            first = Math.min(first, position);
            last = Math.max(last, position);
        }
        firstVisible = first;
        lastVisible = last;
    }
}
