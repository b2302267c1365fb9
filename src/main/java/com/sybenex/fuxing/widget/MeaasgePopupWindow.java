/*
 * Builds a drop-down menu with three entries and shows it near the top-right of the screen. Each
 * entry starts an activity from the stored context and then dismisses the popup. showHeadMenu
 * inflates the layout, measures it to learn its width, places it by absolute screen position,
 * wires the entry listeners and returns the PopupWindow so the caller can dismiss it. Each call
 * creates a new popup.
 */
package com.sybenex.fuxing.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.activity.AddFriendActivity;
import com.sybenex.fuxing.im.activity.MucActivity;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.utils.CommonUtil;
import com.sybenex.fuxing.zxing.activity.CaptureActivity;

/**
 * 自定义描述：消息header点击弹窗
 */

public class MeaasgePopupWindow {
    private Context mContext;
    /**
     * Shared by two of the entry listeners and overwritten on each click.
     */
    private Intent intent;

    public MeaasgePopupWindow(Context context) {
        this.mContext = context;
    }

    public PopupWindow showHeadMenu(View view) {
        View popView = LayoutInflater.from(view.getContext()).inflate(R.layout.popupwindow_menu_layout, null);
        RelativeLayout rlSearchUser = (RelativeLayout) popView.findViewById(R.id.rl_search_user);
        RelativeLayout rlInviteFriend = (RelativeLayout) popView.findViewById(R.id.rl_invite_friend);
        RelativeLayout rlCreateCard = (RelativeLayout) popView.findViewById(R.id.rl_create_card);
        // The last argument makes the window focusable from the moment it is built.
        final PopupWindow popupWindow = new PopupWindow(popView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击popupwindow外屏幕其它地方消失
        popupWindow.setFocusable(true);
        // A background drawable combined with outside touches lets a tap outside the popup dismiss
        // it.
        popupWindow.setOutsideTouchable(true);

        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // Zero specs mean UNSPECIFIED, so the popup reports its natural wrap-content size before
        // it is shown; the x offset needs that width.
        popView.measure(0, 0);//系统会帮我们测量出PopupWindow的宽度和高度
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        Log.e("showHeadMenu: ", width + " -- " + height);
        int[] location = new int[2];
        int screenWidth = CommonUtil.getScreenWidth(view.getContext());
        Log.e("showHeadMenu: ", screenWidth+"---");
        view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        // x is the screen width minus the popup width minus 14 px, so the popup's right edge sits
        // 14 px from the screen edge. For example, a 1080 px screen and a 400 px popup give x =
        // 666. y is a fixed 65 dp converted to pixels and does not depend on where the anchor view
        // is.
        popupWindow.showAtLocation(view,
                Gravity.NO_GRAVITY,
                screenWidth - width - 14,
                CommonUtil.dip2px(view.getContext(), 65f));
        rlSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, MucActivity.class);
                mContext.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        rlInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空通知条
                ContactorContractor.clearNewFriendNotice(mContext);
                // The new-friend notice is cleared before AddFriendActivity opens.
                mContext.startActivity(new Intent(mContext, AddFriendActivity.class));
                popupWindow.dismiss();
            }
        });

        rlCreateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开扫描界面扫描条形码或二维码
                intent = new Intent(mContext,CaptureActivity.class);
                mContext.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }


}
