/*
 * Binds FragmentFind's five entry rows and its badge view from a root view, and sends each row's
 * clicks to the fragment's onClick. Each row is looked up, cast to RelativeLayout, stored on the
 * fragment and kept here as well so unbind can detach its listener. unbind may run only once; it
 * clears the fragment's fields, then the listeners and references held here.
 */
package com.sybenex.fuxing.view.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class FragmentFind_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value signals that bindings were already
   * cleared.
   */
  private FragmentFind target;

  private View rlFindDangjianView;

  private View rlFindXiangceView;

  private View rlFindLifeView;

  private View rlFindNoticeView;

  private View rlFindZxingView;

  /**
   * The fragment supplies its inflated root in onCreateView; every lookup fails with a named error
   * if an id is missing from that layout.
   */
  @UiThread
  public FragmentFind_ViewBinding(final FragmentFind target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rl_find_dangjian, "field 'rlFindDangjian' and method 'onClick'");
    target.rlFindDangjian = Utils.castView(view, R.id.rl_find_dangjian, "field 'rlFindDangjian'", RelativeLayout.class);
    rlFindDangjianView = view;
    // Debounced, so a quick double tap on a row opens its screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_find_xiangce, "field 'rlFindXiangce' and method 'onClick'");
    target.rlFindXiangce = Utils.castView(view, R.id.rl_find_xiangce, "field 'rlFindXiangce'", RelativeLayout.class);
    rlFindXiangceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_find_life, "field 'rlFindLife' and method 'onClick'");
    target.rlFindLife = Utils.castView(view, R.id.rl_find_life, "field 'rlFindLife'", RelativeLayout.class);
    rlFindLifeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_find_notice, "field 'rlFindNotice' and method 'onClick'");
    target.rlFindNotice = Utils.castView(view, R.id.rl_find_notice, "field 'rlFindNotice'", RelativeLayout.class);
    rlFindNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_find_zxing, "field 'rlFindZxing' and method 'onClick'");
    target.rlFindZxing = Utils.castView(view, R.id.rl_find_zxing, "field 'rlFindZxing'", RelativeLayout.class);
    rlFindZxingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain View with no listener, so unbind only clears the field and has no view to
    // detach.
    target.viewBadge = Utils.findRequiredView(source, R.id.view_badge, "field 'viewBadge'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFind target = this.target;
    // A second unbind fails here instead of touching already-nulled references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlFindDangjian = null;
    target.rlFindXiangce = null;
    target.rlFindLife = null;
    target.rlFindNotice = null;
    target.rlFindZxing = null;
    // After this, refreshFindRed sees a null viewBadge and takes its findViewById fallback.
    target.viewBadge = null;

    // Removes each row's listener, which captures the fragment, before dropping the reference to
    // that view.
    rlFindDangjianView.setOnClickListener(null);
    rlFindDangjianView = null;
    rlFindXiangceView.setOnClickListener(null);
    rlFindXiangceView = null;
    rlFindLifeView.setOnClickListener(null);
    rlFindLifeView = null;
    rlFindNoticeView.setOnClickListener(null);
    rlFindNoticeView = null;
    rlFindZxingView.setOnClickListener(null);
    rlFindZxingView = null;
  }
}
