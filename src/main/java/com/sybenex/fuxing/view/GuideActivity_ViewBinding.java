/*
 * Connects a GuideActivity to its layout through ButterKnife. The constructor fills view_pager and
 * id_button from the source view and routes button clicks to target.onClick. unbind undoes both.
 * The binding keeps the target and the button so unbind can still reach them.
 */
package com.sybenex.fuxing.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.widget.ADView;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View buttonView;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if the id is missing or the view has the wrong type. The
    // string names the field in that error.
    target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ADView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'id_button' and method 'onClick'");
    target.id_button = Utils.castView(view, R.id.button, "field 'id_button'", Button.class);
    buttonView = view;
    // The debouncing listener drops further clicks until the main thread resets it, so a quick
    // double tap runs onClick once.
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
    GuideActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_pager = null;
    target.id_button = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
