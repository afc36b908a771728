/*
 * Covers three view-level rules. ViewInjector fills @ViewInject fields, including a private one in
 * a superclass, and wires annotated methods as click, long-click and checked-change listeners on a
 * hand-built view tree. List paging is driven through MessageCenterActivity with synthetic pull
 * gestures against the stub server, and the empty and failed-load states through other screens.
 * GestureLockView is fed touch sequences on a 300x300 layout, and its listener calls are logged.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.login.RegisterBindCardActivity;
import com.project.dlcat.personal.MessageCenterActivity;
import com.project.dlcat.personal.MyInvestmentActivity;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnCompoundButtonCheckedChange;
import com.project.dlcat.utils.view.OnLongClick;
import com.project.dlcat.utils.view.OnRadioGroupCheckedChange;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewInjector;
import com.project.dlcat.widget.lock.GestureLockView;
import com.project.dlcat.widget.lock.listener.GestureLockListener;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lending.LendingStore;

/** 视图规则：ViewInjector、BaseListAdapter分页、GestureLockView */
public class RulesViewTest extends ServerTestBase {

    /**
     * The private field here checks that injection also reaches fields declared in a superclass.
     */
    static class Base {
        @ViewInject(R.id.tv_name)
        private TextView name;
    }

    static class Target extends Base {
        @ViewInject(R.id.tv_time)
        TextView time;
        /**
         * No view with empty_tip is added to the tree, so this field must stay null.
         */
        @ViewInject(R.id.empty_tip)
        TextView absent;
        StringBuilder log = new StringBuilder();

        @OnClick({R.id.tv_name, R.id.tv_time})
        void click(View v) {
            // One method serves both ids; the view argument tells which one fired.
            log.append(v == time ? "time;" : "name;");
        }

        @OnLongClick(R.id.tv_name)
        boolean longClick(View v) {
            log.append("long;");
            // Returning true marks the long click handled, and performLongClick passes that back.
            return true;
        }

        @OnCompoundButtonCheckedChange(R.id.checkbox)
        void checked(CompoundButton b, boolean isChecked) {
            log.append("checked ").append(isChecked).append(';');
        }

        @OnRadioGroupCheckedChange(R.id.radio_group_menu)
        void group(RadioGroup g, int checkedId) {
            log.append("radio ").append(checkedId).append(';');
        }
    }

    private static <V extends View> V add(FrameLayout root, V view, int id) {
        // Gives the view an id and adds it to root so the injector can find it by that id.
        view.setId(id);
        root.addView(view);
        return view;
    }

    @Test
    public void injectorSetsFieldsAndWiresEvents() {
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout root = new FrameLayout(app);
        TextView name = add(root, new TextView(app), R.id.tv_name);
        TextView time = add(root, new TextView(app), R.id.tv_time);
        CheckBox box = add(root, new CheckBox(app), R.id.checkbox);
        RadioGroup group = add(root, new RadioGroup(app), R.id.radio_group_menu);
        RadioButton radio = new RadioButton(app);
        // tv_content is reused here only as an id; the group callback must report it as checkedId.
        radio.setId(R.id.tv_content);
        group.addView(radio);

        Target target = new Target();
        // Injection runs once, after all views are in the tree.
        ViewInjector.inject(target, root);
        assertSame(name, ((Base) target).name);
        assertSame(time, target.time);
        assertNull(target.absent);

        name.performClick();
        time.performClick();
        assertTrue(name.performLongClick());
        box.setChecked(true);
        radio.setChecked(true);
        // Log order follows the calls: two clicks, the long click, the checkbox, then the radio
        // id.
        assertEquals("name;time;long;checked true;radio " + R.id.tv_content + ";", target.log.toString());
    }

    @Test
    public void numericIdsOfBindCardAreItsViews() {
        // The generated ids are pinned to these values; if resources are regenerated with other
        // numbers, these two checks fail before the clicks.
        assertEquals(2131624104, R.id.select_bank_content);
        assertEquals(2131624108, R.id.card_province_content);
        RegisterBindCardActivity activity = Robolectric.buildActivity(RegisterBindCardActivity.class).setup().get();
        activity.findViewById(R.id.select_bank_content).performClick();
        Intent bank = shadowOf(activity).getNextStartedActivity();
        assertEquals(LimitListActivity.class.getName(), bank.getComponent().getClassName());
        activity.findViewById(R.id.card_province_content).performClick();
        Intent area = shadowOf(activity).getNextStartedActivity();
        assertEquals(AreaSelectActivity.class.getName(), area.getComponent().getClassName());
        // The area picker must receive selectedLeavel 2.
        assertEquals(2, area.getIntExtra("selectedLeavel", 0));
    }

    /** 在列表上拖动dy后松手（正为下拉，负为上拉） */
    private static void pull(PullToRefreshListView list, float dy) {
        // Only a DOWN at y 400 and an UP at 400+dy are sent, with no MOVE events between.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400 + dy, 0));
    }

    @Test
    public void listPagesUpToTotalPagesAndReloadsOnPullDown() throws Exception {
        login();
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        PullToRefreshListView pullList = activity.findViewById(R.id.pull_to_refresh_list);
        ListView list = pullList.getRefreshableView();
        // 12条消息，每页10条
        await(() -> list.getAdapter().getCount() == 10);
        // Selecting the last row and idling puts the list at its bottom before the pull-up.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Pull up (dy -300) loads page two, adding the remaining 2 rows.
        pull(pullList, -300);
        await(() -> list.getAdapter().getCount() == 12);

        // 已到total_pages：即使服务器又有了新消息，上拉也不再请求
        for (int i = 0; i < 10; i++) {
            // Each added message has its own id and status 1 and goes onto the logged-in member on
            // the server.
            LendingStore.Message message = new LendingStore.Message();
            message.id = "new" + i;
            message.title = "新消息" + i;
            message.status = 1;
            server.member(PHONE).messages.add(message);
        }
        list.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        pull(pullList, -300);
        // Sleep, then idle, so any request the pull-up triggered would have come back before the
        // count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pull down from the top reloads the first page: 10 rows again, now led by the last
        // message added.
        pull(pullList, 300);
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("新消息9", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void emptyListShowsEmptyText() {
        login();
        // With no tenders, the investment list has nothing to show.
        server.member(PHONE).tenders.clear();
        MyInvestmentActivity activity = Robolectric.buildActivity(MyInvestmentActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_content);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("您还没有投资记录", ((TextView) empty.findViewById(R.id.empty_tip)).getText().toString());
    }

    @Test
    public void failedLoadShowsServerError() {
        // No login here, so the server refuses and the error comes back as a toast with a custom
        // view.
        Robolectric.buildActivity(MessageCenterActivity.class).setup();
        await(() -> ShadowToast.getLatestToast() != null);
        View toast = ShadowToast.getLatestToast().getView();
        // The message sits in toast_content inside that custom view.
        assertEquals("请先登录", ((TextView) toast.findViewById(R.id.toast_content)).getText().toString());
    }

    /** 记下手势回调 */
    static class Gestures implements GestureLockListener {
        /**
         * Every callback appends to one log, so both order and count of calls are checked at once.
         */
        StringBuilder log = new StringBuilder();

        public void onComplete(String gesture) {
            log.append(gesture).append(';');
        }

        public void onCorrect() {
            log.append("correct;");
        }

        public void onWrong() {
            log.append("wrong;");
        }
    }

    /** 300x300的视图，点的中心在50、150、250；依次经过各坐标（x,y成对） */
    private static void draw(GestureLockView view, int... xy) {
        // The first pair is sent as DOWN, the last as UP, and the rest as MOVE; a single pair
        // would be DOWN only.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void gestureIsTheJoinedPointsAndCheckModeCompares() {
        Context app = RuntimeEnvironment.getApplication();
        Gestures set = new Gestures();
        // Built with false and no stored gesture; a finished gesture is reported to onComplete.
        GestureLockView setView = new GestureLockView(app, false, null, set);
        setView.layout(0, 0, 300, 300);
        // 0 -> 1 -> 回到0（不重复） -> 4 -> 8；点外的按下松开不算
        draw(setView, 50, 50, 150, 50, 50, 50, 150, 150, 250, 250);
        // Down and up at (100,100) fall between points, so no gesture and no callback.
        draw(setView, 100, 100, 100, 100);
        assertEquals("0148;", set.log.toString());

        Gestures check = new Gestures();
        // Built with true and the stored 0148; a finished gesture is compared and reported as
        // correct or wrong.
        GestureLockView checkView = new GestureLockView(app, true, "0148", check);
        checkView.layout(0, 0, 300, 300);
        draw(checkView, 50, 50, 150, 50, 150, 150, 250, 250);
        // 0, 1, 2 along the top row gives 012, which differs from 0148.
        draw(checkView, 50, 50, 150, 50, 250, 50);
        assertEquals("correct;wrong;", check.log.toString());
    }
}
