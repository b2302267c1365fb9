/*
 * Connects LoginActivity's annotated fields to the views under a given root: each view is found by
 * id, checked against the expected type and assigned to the activity's field. The four clickable
 * views also get a DebouncingOnClickListener that forwards to myOnClick, and they are kept in this
 * object so unbind can detach those listeners and null every field. After one unbind, a second
 * call throws.
 */
package com.sybenex.fuxing.view.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sybenex.fuxing.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so unbind can remove the click listeners that the constructor set.
   */
  private View loginView;
  private View findPwdView;
  private View loginTypeView;
  private View codeView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, views are searched in the window's decor view, so this must run after
    // the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.ivLoginLogo = Utils.findRequiredViewAsType(source, R.id.iv_login_logo, "field 'ivLoginLogo'", ImageView.class);
    target.etLoginPhonenum = Utils.findRequiredViewAsType(source, R.id.et_login_phonenum, "field 'etLoginPhonenum'", EditText.class);
    target.etLoginPwd = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'etLoginPwd'", EditText.class);
    // findRequiredView fails with a message naming both the field and the method if the id is
    // absent; the view is then cast to TextView and wired to myOnClick.
    view = Utils.findRequiredView(source, R.id.tv_login_login, "field 'tvLoginLogin' and method 'myOnClick'");
    target.tvLoginLogin = Utils.castView(view, R.id.tv_login_login, "field 'tvLoginLogin'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_findpwd, "field 'tvLoginFindpwd' and method 'myOnClick'");
    target.tvLoginFindpwd = Utils.castView(view, R.id.tv_login_findpwd, "field 'tvLoginFindpwd'", TextView.class);
    findPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_pwd, "field 'tvLoginType' and method 'myOnClick'");
    target.tvLoginType = Utils.castView(view, R.id.tv_login_pwd, "field 'tvLoginType'", TextView.class);
    loginTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnClick(p0);
      }
    });
    target.ll_loginCode = Utils.findRequiredViewAsType(source, R.id.ll_login_code, "field 'll_loginCode'", LinearLayout.class);
    target.etLoginCode = Utils.findRequiredViewAsType(source, R.id.et_login_code, "field 'etLoginCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login_code, "field 'tvLoginCode' and method 'myOnClick'");
    target.tvLoginCode = Utils.castView(view, R.id.tv_login_code, "field 'tvLoginCode'", TextView.class);
    codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myOnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Nulling target first makes a repeated unbind throw instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLoginLogo = null;
    target.etLoginPhonenum = null;
    target.etLoginPwd = null;
    target.tvLoginLogin = null;
    target.tvLoginFindpwd = null;
    target.tvLoginType = null;
    target.ll_loginCode = null;
    target.etLoginCode = null;
    target.tvLoginCode = null;

    loginView.setOnClickListener(null);
    loginView = null;
    findPwdView.setOnClickListener(null);
    findPwdView = null;
    loginTypeView.setOnClickListener(null);
    loginTypeView = null;
    codeView.setOnClickListener(null);
    codeView = null;
  }
}
