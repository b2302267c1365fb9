/*
 * Routes the QR-scanner entry of FragmentFind through a runtime check of the camera and both
 * storage permissions. gotoCaptureWithPermissionCheck opens the scanner at once if all are held.
 * Otherwise it stores a pending request and either shows the fragment's rationale or asks the
 * system. onRequestPermissionsResult then grants that pending request, or chooses between the
 * never-ask and denied callbacks, and always clears it.
 */
package com.sybenex.fuxing.view.find;

import android.Manifest;
import android.content.Context;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class FragmentFindPermissionsDispatcher {
  /**
   * Ties requestPermissions calls to their results; results under any other code are ignored.
   */
  private static final int REQUEST_GOTOCAPTURE = 3;

  private static final String[] PERMISSION_GOTOCAPTURE = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

  /**
   * A single static slot: a new check overwrites any earlier pending request, and it is set to
   * null after each result for this code.
   */
  private static GrantableRequest PENDING_GOTOCAPTURE;

  private FragmentFindPermissionsDispatcher() {
  }

  static void gotoCaptureWithPermissionCheck(FragmentFind target, Context context) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GOTOCAPTURE)) {
      target.gotoCapture(context);
    } else {
      PENDING_GOTOCAPTURE = new FragmentFindGotoCapturePermissionRequest(target, context);
      // True when the user has denied before without choosing never-ask, so the fragment explains
      // first; the request is then sent by proceed.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOTOCAPTURE)) {
        target.showRationale(PENDING_GOTOCAPTURE);
      } else {
        target.requestPermissions(PERMISSION_GOTOCAPTURE, REQUEST_GOTOCAPTURE);
      }
    }
  }

  static void onRequestPermissionsResult(FragmentFind target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GOTOCAPTURE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_GOTOCAPTURE != null) {
            PENDING_GOTOCAPTURE.grant();
          }
        } else {
          // After a denial, a false rationale flag means the system will not ask again, so the
          // settings dialog is shown; otherwise the denial is treated as plain refusal.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOTOCAPTURE)) {
            target.StorageNeverAsk();
          } else {
            target.multiDenied();
          }
        }
        PENDING_GOTOCAPTURE = null;
        break;
      default:
        break;
    }
  }

  /**
   * Holds the fragment weakly, so a pending request does not keep a destroyed fragment alive; each
   * action returns quietly once it has been collected.
   */
  private static final class FragmentFindGotoCapturePermissionRequest implements GrantableRequest {
    private final WeakReference<FragmentFind> weakTarget;

    private final Context mContext;

    private FragmentFindGotoCapturePermissionRequest(FragmentFind target, Context context) {
      this.weakTarget = new WeakReference<>(target);
      mContext = context;
    }

    @Override
    public void proceed() {
      FragmentFind target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_GOTOCAPTURE, REQUEST_GOTOCAPTURE);
    }

    @Override
    public void cancel() {
      FragmentFind target = weakTarget.get();
      if (target == null) return;
      target.multiDenied();
    }

    @Override
    public void grant() {
      FragmentFind target = weakTarget.get();
      if (target == null) return;
      target.gotoCapture(mContext);
    }
  }
}
