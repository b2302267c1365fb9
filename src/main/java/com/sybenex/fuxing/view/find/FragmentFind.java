/*
 * Shows a "find" page of entries that open other screens, and a red badge that marks new
 * friend-circle messages. The badge state lives in a shared-preference flag "find_red": msgCome
 * sets it true and shows the badge, and refreshFindRed reads it on each resume. The fragment
 * registers itself with GuyCircleContractor in onCreateView and removes itself in onDestroyView,
 * matching the view binding's lifetime. Opening the QR scanner first goes through
 * FragmentFindPermissionsDispatcher, which checks camera and storage permissions and calls back
 * into showRationale, StorageNeverAsk, multiDenied or gotoCapture.
 */
package com.sybenex.fuxing.view.find;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.im.utils.GuyCircleContractor;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.view.webview.WebActivity;
import com.sybenex.fuxing.zxing.activity.CaptureActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 说明：发现 fragment
 */
@RuntimePermissions
public class FragmentFind extends BaseFragment implements GuyCircleContractor.OnGuyCircleMsgListener {

  private View rootView;
  /**
   * Returned by ButterKnife.bind in onCreateView and used once in onDestroyView to clear the bound
   * fields.
   */
  Unbinder unbinder;
  @BindView(R.id.rl_find_dangjian)
  RelativeLayout rlFindDangjian;
  @BindView(R.id.rl_find_xiangce)
  RelativeLayout rlFindXiangce;
  @BindView(R.id.rl_find_notice)
  RelativeLayout rlFindNotice;
  @BindView(R.id.view_badge)
  View viewBadge;
  /**
   * Shared by every click branch and by gotoCapture; each branch builds a fresh Intent before
   * starting it.
   */
  private Intent intent;
  @BindView(R.id.rl_find_life)
  RelativeLayout rlFindLife;
  @BindView(R.id.rl_find_zxing)
  RelativeLayout rlFindZxing;
  /**
   * The hosting activity, set in onCreateView; used for the preference flag and to build intents.
   */
  private Context mContext;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fuxing_fragment_find, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    mContext = getActivity();
    // Registration must be paired with removeFromOB in onDestroyView so that msgCome never arrives
    // after the bound badge view has been cleared.
    GuyCircleContractor.add2OB(this);
    ZSLog.i("find --- initView");
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    ZSLog.i("find --- onResume");
    // Reapplies the stored flag on every resume, so the badge reflects messages that arrived while
    // the fragment was hidden.
    refreshFindRed();
  }

  public void refreshFindRed() {
    // Defaults to false, so the badge is hidden when the flag has never been saved.
    boolean isRed_friend = SPUtils.getBoolean(mContext, "find_red", false);
    // When the bound field has been cleared, the badge is looked up again in the fragment's
    // current root view.
    if (viewBadge == null) {
      viewBadge = getView().findViewById(R.id.view_badge);
    }
    if (isRed_friend) {
      viewBadge.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does not
      // shift when it appears.
      viewBadge.setVisibility(View.INVISIBLE);
    }
  }

  @OnClick({R.id.rl_find_dangjian, R.id.rl_find_xiangce, R.id.rl_find_life, R.id.rl_find_notice, R.id.rl_find_zxing})
  public void onClick(View view) {
    // Handles the five rows bound with @OnClick; any other id falls through and does nothing.
    switch (view.getId()) {
      case R.id.rl_find_dangjian:
        intent = new Intent(getActivity(), PluginActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_find_life:
        intent = new Intent(mContext, WebActivity.class);
        // WebActivity reads the page address from the "url" extra; the life and notice rows differ
        // only in the RevivalAPI constant passed.
        intent.putExtra("url", RevivalAPI.ORGANIZATION_LIFE);
        startActivity(intent);
        break;
      case R.id.rl_find_xiangce:
        intent = new Intent(mContext, PersonalEstablishActivity.class);
        startActivity(intent);
        break;
      case R.id.rl_find_zxing:
        // The activity is passed as the context the capture intent is built from; it is held in
        // the pending request until permission is granted.
        FragmentFindPermissionsDispatcher.gotoCaptureWithPermissionCheck(this,getActivity());
        break;
      case R.id.rl_find_notice:
        intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", RevivalAPI.NOTICE_LIST);
        startActivity(intent);
        break;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinding first nulls viewBadge and the row fields; removing the observer right after stops
    // msgCome from reaching the cleared badge.
    unbinder.unbind();
    GuyCircleContractor.removeFromOB(this);
  }

  @Override
  public void msgCome(GuyCircleContractor.Type type) {
    ZSLog.i("朋友圈更新=find===" + type.toString());
    // The flag is saved before the badge is shown, so a later refreshFindRed keeps it visible. The
    // fragment never sets the flag back to false.
    SPUtils.saveBoolean(mContext, "find_red", true);
    viewBadge.setVisibility(View.VISIBLE);
  }
  //---------------------------------------------相机------------------------------------------------

  /**
   * 如果至少一个权限被拒绝过，或者 shouldShowRequestPermissionRationale 返回true
   */
  @SuppressLint("NoCorrespondingNeedsPermission")
  @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  public void showRationale(final PermissionRequest request) {
    // Reached when the user has refused before; "下一步" lets the pending request ask the system
    // again, "取消" routes to multiDenied through the request's cancel.
    new AlertDialog.Builder(getActivity())
        .setMessage("使用此功能需要“拍照”和“相册”权限，下一步将继续请求权限")
        .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) { // proceed with the permission request
            request.proceed();
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            request.cancel();
          }
        })
        .show();
  }

  /**
   * 询问权限，提示去设置
   */
  @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  public void StorageNeverAsk() {
    // Reached when the denial can no longer be asked again; the positive button opens this app's
    // system details page, identified by a package: URI built from the activity's package name.
    new AlertDialog.Builder(getActivity())
        .setMessage("使用此功能需要“拍照”和“保存到本地”权限，去设置")
        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            // Started for a result with BaseActivity.PERMISSION_PHOTO as its request code.
            startActivityForResult(intent, BaseActivity.PERMISSION_PHOTO);
            dialog.cancel();
          }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        })
        .show();
  }

  /**
   * 权限准备好，直接去了
   */
  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  public void gotoCapture(Context context) {
    // Reached only once all three permissions are held, either directly from the permission check
    // or from the pending request's grant.
    intent = new Intent(context, CaptureActivity.class);
    startActivity(intent);
  }

  /**
   * 接收结果 对产生的结果进行处理
   *
   * @param requestCode
   * @param permissions
   * @param grantResults
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // NOTE: delegate the permission handling to generated method
    FragmentFindPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * 权限被拒绝
   */
  @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
  public void multiDenied() {
  }
}
