/*
 * Connects a PersonalEstablishActivity to its layout. It looks up the required views under a root
 * view, stores them in the activity's fields, and routes taps on the back and push views to the
 * activity's onClick through listeners that drop repeated taps. The one-argument constructor
 * searches the whole window. unbind clears those fields and removes both click listeners. It may
 * run only once, because a second call finds the target already cleared and throws.
 */
package com.sybenex.fuxing.view.find;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class PersonalEstablishActivity_ViewBinding implements Unbinder {
  private PersonalEstablishActivity target;

  /**
   * Keeps the back view so unbind can detach its click listener after the target field is cleared.
   */
  private View view2131230946;

  /**
   * Keeps the push view for the same reason as the back view above.
   */
  private View view2131231298;

  @UiThread
  public PersonalEstablishActivity_ViewBinding(PersonalEstablishActivity target) {
    // Searches from the window's decor view, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalEstablishActivity_ViewBinding(final PersonalEstablishActivity target, View source) {
    this.target = target;

    View view;
    // Fails at once if the id is missing from source. The description string names the field and
    // the method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131230946 = view;
    // The debouncing listener ignores a tap that arrives too quickly after a previous one, so one
    // fast double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_push, "field 'tvPush' and method 'onClick'");
    target.tvPush = Utils.castView(view, R.id.tv_push, "field 'tvPush'", TextView.class);
    view2131231298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFuxingTitle = Utils.findRequiredViewAsType(source, R.id.tv_main_title, "field 'tvFuxingTitle'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalEstablishActivity target = this.target;
    // Clearing target first makes a second unbind call fail here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvPush = null;
    target.tvFuxingTitle = null;
    target.ivAdd = null;
    target.ivSearch = null;

    // The anonymous listeners hold the target activity, so they are removed to break that link
    // from the views.
    view2131230946.setOnClickListener(null);
    view2131230946 = null;
    view2131231298.setOnClickListener(null);
    view2131231298 = null;
  }
}
