package com.sybenex.fuxing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sybenex.fuxing.jobs.Ui;
import com.sybenex.fuxing.widget.refresh.PullToRefreshBase;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pull-to-refresh list under the chat and the conversation list: the rules that no job test reaches (a short drag
 * is no pull, no second refresh while one runs, a finished refresh lets the next pull through).
 */
@RunWith(RobolectricTestRunner.class)
public class UiBlocksTest {

    @Test
    public void pullToRefreshCallsItsListenerOnAPullAndStopsOnComplete() {
        Context app = RuntimeEnvironment.getApplication();
        final PullToRefreshListView ptr = new PullToRefreshListView(app);
        final int[] refreshes = {0};
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes[0]++;
            }
        });
        ptr.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ptr.layout(0, 0, 480, 800);
        // the refresh header is the list's one header row: rows are the adapter's shifted by 1
        assertEquals(1, ptr.getRefreshableView().getHeaderViewsCount());

        Runnable pull = new Runnable() {
            @Override
            public void run() {
                Ui.touch(ptr, MotionEvent.ACTION_DOWN, 100, 10);
                Ui.touch(ptr, MotionEvent.ACTION_MOVE, 100, 40);
                Ui.touch(ptr, MotionEvent.ACTION_MOVE, 100, 250);
                Ui.touch(ptr, MotionEvent.ACTION_UP, 100, 250);
            }
        };
        // a short drag is not a pull
        Ui.touch(ptr, MotionEvent.ACTION_DOWN, 100, 10);
        Ui.touch(ptr, MotionEvent.ACTION_MOVE, 100, 40);
        Ui.touch(ptr, MotionEvent.ACTION_MOVE, 100, 60);
        Ui.touch(ptr, MotionEvent.ACTION_UP, 100, 60);
        assertEquals(0, refreshes[0]);
        pull.run();
        assertEquals(1, refreshes[0]);
        pull.run(); // still refreshing: no second call
        assertEquals(1, refreshes[0]);
        ptr.onRefreshComplete();
        pull.run();
        assertEquals(2, refreshes[0]);
    }
}
