/*
 * Drives the app's custom widgets directly in a bare Activity, with no app screen around them.
 * JUnit makes a new test instance for each method, so every test gets its own activity and an
 * empty calls log. Listeners append a short label to the log for each callback, and each test
 * compares the whole log, which checks both which callbacks came and their order. Touches are fed
 * to the list as synthetic MotionEvents, one DOWN, a MOVE for each later y and one UP, 20 ms
 * apart.
 */
package com.pelraro.qs.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.qs.widget.biz.LikeUserViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * A new activity for each test instance, built through setup so that views can be attached to
     * it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener callbacks append to this list in the order they arrive.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sends a gesture straight to onTouchEvent. Falling ys such as 400, 300, 200 drag upward, and
     * rising ys drag downward; the UP repeats the last y.
     */
    private void drag(XListView list, float... ys) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.onTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 0, ys[i], 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, ys.length * 20, MotionEvent.ACTION_UP, 0, ys[ys.length - 1], 0));
    }

    @Test
    public void xListViewHandsPullDownAndPullUpToItsListener() {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() { calls.add("refresh"); }
            @Override public void onLoadMore() { calls.add("more"); }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The count of 5 is the three items plus the list's own extra rows, its header being row
        // 0.
        assertEquals("its own header is row 0", 5, list.getCount());

        drag(list, 400, 300, 200);            // load more is off by default
        // Pull-up loading stays off until enabled, so the earlier upward drag produced no
        // callback.
        list.setPullLoadEnable(true);
        drag(list, 10, 40, 100);              // too short a pull: no refresh
        drag(list, 10, 200, 400);
        drag(list, 10, 200, 400);             // still refreshing: not handed on twice
        list.stopRefresh();
        drag(list, 400, 300, 200);
        drag(list, 400, 300, 200);            // still loading
        list.stopLoadMore();
        drag(list, 400, 300, 200);
        // Over seven drags the listener heard one refresh and two load-mores; each repeat during a
        // refresh or load was dropped until stopRefresh or stopLoadMore.
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
    }

    @Test
    public void likeUserViewGroupShowsNamesAndHandsOnTheTappedOne() {
        LikeUserViewGroup group = new LikeUserViewGroup(activity);
        List<LikeData> likes = new ArrayList<>();
        for (String name : new String[]{"", "ann", "bob"}) { // no tag for a liker without a name
            LikeData like = new LikeData();
            like.user.username = name;
            likes.add(like);
        }
        group.setLikeData(likes);
        group.setOnUserNameClickListener(new LikeUserViewGroup.OnUserNameClickListener() {
            @Override public void onUserNameClick(LikeData likeData, int position) {
                calls.add(likeData.user.username + position);
            }
            @Override public void onEllipsisClick() { calls.add("..."); }
        });
        // The empty name gets no tag, so "ann" is child 0. A separator follows each name except
        // the last.
        assertEquals("ann ,", ((TextView) group.getChildAt(0)).getText().toString());
        assertEquals("bob", ((TextView) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        // Child 1 reports bob with position 1, his place among shown names and not his index 2 in
        // the list. Child 2 is the ellipsis and reports onEllipsisClick.
        group.getChildAt(2).performClick();
        assertEquals(Arrays.asList("bob1", "..."), calls);
    }

    @Test
    public void dotsViewMarksTheSelectedPage() {
        DotsView dots = new DotsView(activity, null);
        dots.setNumberOfPage(3);
        dots.setDotRessource(R.mipmap.dot_selected, R.mipmap.dot_unselected);
        // After selectDot(1) only the second dot uses the selected resource; the other two use the
        // unselected one.
        dots.selectDot(1);
        for (int i = 0; i < 3; i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            assertEquals(i == 1 ? R.mipmap.dot_selected : R.mipmap.dot_unselected,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void confirmDialogRunsItsActionOnOkOnly() {
        // The cancel button closes the dialog without running the confirm listener.
        ConfirmDialog cancelled = new ConfirmDialog(activity, "sure?");
        cancelled.setConfirmListener(v -> calls.add("ok"));
        cancelled.show();
        assertEquals("sure?", ((TextView) cancelled.findViewById(R.id.publish_dialog_text)).getText().toString());
        cancelled.findViewById(R.id.publish_dialog_cancel_btn).performClick();
        assertFalse(cancelled.isShowing());
        assertTrue(calls.isEmpty());

        // The second dialog is built through the three-argument constructor. Its confirm button
        // runs the listener once and closes it.
        ConfirmDialog confirmed = new ConfirmDialog(activity, "sure?", false);
        confirmed.setConfirmListener(v -> calls.add("ok"));
        confirmed.show();
        confirmed.findViewById(R.id.publish_dialog_confirm_btn).performClick();
        assertFalse(confirmed.isShowing());
        assertEquals(Arrays.asList("ok"), calls);
    }
}
