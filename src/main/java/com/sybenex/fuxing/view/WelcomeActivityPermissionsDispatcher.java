/*
 * Checks and requests the two runtime permissions WelcomeActivity needs, then routes the results
 * back to its annotated methods. Each permission has its own string array and request code, 6 for
 * storage and 7 for phone state. onRequestPermissionsResult uses that code to pick the matching
 * grant, denial or never-ask callback. Only the phone-state check consults the rationale flag and
 * hands the activity a PermissionRequest to resume or cancel later.
 */
package com.sybenex.fuxing.view;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomeActivityPermissionsDispatcher {
  private static final int REQUEST_STORAGEPERMISSIONSTATE = 7;

  private static final String[] PERMISSION_STORAGEPERMISSIONSTATE = new String[] {"android.permission.READ_PHONE_STATE"};

  private WelcomeActivityPermissionsDispatcher() {
  }

  static void storagePermissionstateWithPermissionCheck(WelcomeActivity target) {
    // An existing grant skips any prompt and goes straight to the activity's handler.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSIONSTATE)) {
      target.storagePermissionstate();
    } else {
      // When the system advises explaining first, no prompt is shown now; the request waits in the
      // activity's dialog.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSIONSTATE)) {
        target.onCheckUpdateRationalestate(new WelcomeActivityStoragePermissionstatePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSIONSTATE, REQUEST_STORAGEPERMISSIONSTATE);
      }
    }
  }

  private static final class WelcomeActivityStoragePermissionstatePermissionRequest implements PermissionRequest {
    /**
     * Held weakly, so this request does not keep the activity reachable. If the activity has been
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<WelcomeActivity> weakTarget;

    private WelcomeActivityStoragePermissionstatePermissionRequest(WelcomeActivity target) {
      this.weakTarget = new WeakReference<WelcomeActivity>(target);
    }

    @Override
    public void proceed() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSIONSTATE, REQUEST_STORAGEPERMISSIONSTATE);
    }

    @Override
    public void cancel() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) return;
      // Cancelling is reported as an ordinary refusal, not a never-ask one.
      target.onCheckUpdateDeniedstate();
    }
  }
  private static final int REQUEST_STORAGEPERMISSION = 6;

  private static final String[] PERMISSION_STORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  static void storagePermissionWithPermissionCheck(WelcomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGEPERMISSION)) {
      target.storagePermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STORAGEPERMISSION, REQUEST_STORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(WelcomeActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGEPERMISSION:
        // A grant goes on to storagePermission exactly as if storage had been held from the start,
        // which then starts the phone-state check.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.storagePermission();
        } else {
          // After a refusal, a false rationale flag means the user chose never to be asked again,
          // so the permanent-refusal handler is used.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSION)) {
            target.onCheckUpdateNeverAskAgain();
          } else {
            target.onCheckUpdateDenied();
          }
        }
        break;
      case REQUEST_STORAGEPERMISSIONSTATE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.storagePermissionstate();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGEPERMISSIONSTATE)) {
            target.onCheckUpdateNeverAskAgainstate();
          } else {
            target.onCheckUpdateDeniedstate();
          }
        }
        break;
      // Codes this class did not send are ignored.
      default:
        break;
    }
  }
}
