package com.sybenex.fuxing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sybenex.fuxing.im.utils.FaceTextUtils;
import com.sybenex.fuxing.im.view.QuickIndexView;
import com.sybenex.fuxing.widget.refresh.PullToRefreshBase;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI building blocks as the chat, contacts and conversation screens use them. */
@RunWith(RobolectricTestRunner.class)
public class UiBlocksTest {

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void emojiCodesBecomeImageSpansAndUnknownCodesStayText() {
        Context app = RuntimeEnvironment.getApplication();
        String text = "你好[/jy]看[/zzz]再见[/nan]";
        SpannableString s = FaceTextUtils.fixEmotionSpan(app, text);
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        List<String> covered = new ArrayList<>();
        for (ImageSpan span : spans) {
            covered.add(text.substring(s.getSpanStart(span), s.getSpanEnd(span)));
        }
        assertEquals(Arrays.asList("[/jy]", "[/nan]"), covered);
        assertEquals(text, s.toString());
    }

    @Test
    public void quickIndexReportsTheLetterUnderTheFingerAndTheRelease() {
        final List<String> seen = new ArrayList<>();
        QuickIndexView qiv = new QuickIndexView(RuntimeEnvironment.getApplication());
        qiv.setOnIndexChangedListener(new QuickIndexView.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(String word) {
                seen.add(word);
            }

            @Override
            public void onUp() {
                seen.add("up");
            }
        });
        qiv.layout(0, 0, 30, 260); // 26 letters, 10 px each
        touch(qiv, MotionEvent.ACTION_DOWN, 15, 25);
        touch(qiv, MotionEvent.ACTION_MOVE, 15, 28);
        touch(qiv, MotionEvent.ACTION_MOVE, 15, 255);
        touch(qiv, MotionEvent.ACTION_UP, 15, 255);
        assertEquals(Arrays.asList("C", "Z", "up"), seen);
    }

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
                touch(ptr, MotionEvent.ACTION_DOWN, 100, 10);
                touch(ptr, MotionEvent.ACTION_MOVE, 100, 40);
                touch(ptr, MotionEvent.ACTION_MOVE, 100, 250);
                touch(ptr, MotionEvent.ACTION_UP, 100, 250);
            }
        };
        // a short drag is not a pull
        touch(ptr, MotionEvent.ACTION_DOWN, 100, 10);
        touch(ptr, MotionEvent.ACTION_MOVE, 100, 40);
        touch(ptr, MotionEvent.ACTION_MOVE, 100, 60);
        touch(ptr, MotionEvent.ACTION_UP, 100, 60);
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
