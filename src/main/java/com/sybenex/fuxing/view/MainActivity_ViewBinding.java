/*
 * Binds a MainActivity's eleven view fields to their layout ids, sends clicks on the back, search
 * and add images to its onClick, and clears all of this in unbind. Each clickable view is also
 * kept in this binding so its listener can be removed later. Every lookup is required and fails on
 * a missing id, so the activity's content view must be set first.
 */
package com.sybenex.fuxing.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.widget.DullySwipeRefreshLayout;
import com.sybenex.fuxing.widget.MyWebview;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View ivBackView;

  private View ivSearchView;

  private View ivAddView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // view is reused for each clickable lookup. It is cast to the field's type and saved in the
    // matching View field before its listener is attached.
    View view;
    target.mFlContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'mFlContent'", FrameLayout.class);
    target.mBnbMain = Utils.findRequiredViewAsType(source, R.id.bnb_main, "field 'mBnbMain'", BottomNavigationBar.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // All three images call the same target.onClick with the clicked view, so any branching by id
    // happens in that method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.sdvRight = Utils.findRequiredViewAsType(source, R.id.sdv_right, "field 'sdvRight'", SimpleDraweeView.class);
    target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
    // Field names and ids differ here, for example mWebView comes from R.id.wv_mine and
    // tvFuxingTitle from R.id.tv_main_title. Search by id when changing the layout.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_mine, "field 'mWebView'", MyWebview.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", DullySwipeRefreshLayout.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'onClick'");
    target.ivSearch = Utils.castView(view, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    ivSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled right after this check, so calling unbind twice throws instead of clearing
    // a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlContent = null;
    target.mBnbMain = null;
    target.ivBack = null;
    target.tvFuxingTitle = null;
    target.sdvRight = null;
    target.tvPush = null;
    target.mWebView = null;
    target.swipeRefreshLayout = null;
    target.rlTitle = null;
    target.ivSearch = null;
    target.ivAdd = null;

    // Listeners are removed through the views saved in this binding, because the target's fields
    // were nulled just above.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
  }
}
