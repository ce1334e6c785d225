package dev.rico.smsmail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dev.rico.smsmail.R;

/**
 * Holds a typed reference to each view with an id in activity_main, plus the root. After
 * construction every field is non-null.
 */
@SuppressWarnings("unused")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * This is the same object as the public scroll field. The two names refer to one view.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button autostartButton;

  @NonNull
  public final LinearLayout autostartRow;

  @NonNull
  public final TextView autostartStatus;

  @NonNull
  public final Button batteryButton;

  @NonNull
  public final TextView batteryStatus;

  @NonNull
  public final Button clearLogButton;

  @NonNull
  public final LinearLayout cloudBoundActions;

  @NonNull
  public final Button cloudPasteButton;

  @NonNull
  public final Button cloudRescanButton;

  @NonNull
  public final Button cloudScanButton;

  @NonNull
  public final TextView cloudStatus;

  @NonNull
  public final Button cloudTestButton;

  @NonNull
  public final Button cloudUnbindButton;

  @NonNull
  public final LinearLayout cloudUnboundActions;

  @NonNull
  public final Button codeProtectionButton;

  @NonNull
  public final LinearLayout codeProtectionRow;

  @NonNull
  public final TextView codeProtectionStatus;

  @NonNull
  public final Button diagCopyButton;

  @NonNull
  public final Button diagShareButton;

  @NonNull
  public final LinearLayout emailSection;

  @NonNull
  public final MaterialSwitch enableSwitch;

  @NonNull
  public final TextView logText;

  @NonNull
  public final TextInputEditText recipientsInput;

  @NonNull
  public final TextInputLayout recipientsLayout;

  @NonNull
  public final Button resetRecipientsButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView senderInfo;

  @NonNull
  public final Button smsButton;

  @NonNull
  public final TextView smsStatus;

  @NonNull
  public final Button testButton;

  /**
   * The constructor is private, so instances come only from bind, which checks every view before
   * building one.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button autostartButton,
      @NonNull LinearLayout autostartRow, @NonNull TextView autostartStatus,
      @NonNull Button batteryButton, @NonNull TextView batteryStatus,
      @NonNull Button clearLogButton, @NonNull LinearLayout cloudBoundActions,
      @NonNull Button cloudPasteButton, @NonNull Button cloudRescanButton,
      @NonNull Button cloudScanButton, @NonNull TextView cloudStatus,
      @NonNull Button cloudTestButton, @NonNull Button cloudUnbindButton,
      @NonNull LinearLayout cloudUnboundActions, @NonNull Button codeProtectionButton,
      @NonNull LinearLayout codeProtectionRow, @NonNull TextView codeProtectionStatus,
      @NonNull Button diagCopyButton, @NonNull Button diagShareButton,
      @NonNull LinearLayout emailSection, @NonNull MaterialSwitch enableSwitch,
      @NonNull TextView logText, @NonNull TextInputEditText recipientsInput,
      @NonNull TextInputLayout recipientsLayout, @NonNull Button resetRecipientsButton,
      @NonNull Button saveButton, @NonNull ScrollView scroll, @NonNull TextView senderInfo,
      @NonNull Button smsButton, @NonNull TextView smsStatus, @NonNull Button testButton) {
    this.rootView = rootView;
    this.autostartButton = autostartButton;
    this.autostartRow = autostartRow;
    this.autostartStatus = autostartStatus;
    this.batteryButton = batteryButton;
    this.batteryStatus = batteryStatus;
    this.clearLogButton = clearLogButton;
    this.cloudBoundActions = cloudBoundActions;
    this.cloudPasteButton = cloudPasteButton;
    this.cloudRescanButton = cloudRescanButton;
    this.cloudScanButton = cloudScanButton;
    this.cloudStatus = cloudStatus;
    this.cloudTestButton = cloudTestButton;
    this.cloudUnbindButton = cloudUnbindButton;
    this.cloudUnboundActions = cloudUnboundActions;
    this.codeProtectionButton = codeProtectionButton;
    this.codeProtectionRow = codeProtectionRow;
    this.codeProtectionStatus = codeProtectionStatus;
    this.diagCopyButton = diagCopyButton;
    this.diagShareButton = diagShareButton;
    this.emailSection = emailSection;
    this.enableSwitch = enableSwitch;
    this.logText = logText;
    this.recipientsInput = recipientsInput;
    this.recipientsLayout = recipientsLayout;
    this.resetRecipientsButton = resetRecipientsButton;
    this.saveButton = saveButton;
    this.scroll = scroll;
    this.senderInfo = senderInfo;
    this.smsButton = smsButton;
    this.smsStatus = smsStatus;
    this.testButton = testButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Pass this root to setContentView or return it from a fragment; the fields are views inside
    // this tree.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and added by hand below. With attach set to
    // true, LayoutInflater returns the parent instead of the layout root, and bind would then
    // search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // The caller must pass a non-null parent whenever attachToParent is true, because
    // parent.addView is called with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that it is still in scope after a break.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. Each step assigns
    // id before its lookup, so after a break id still names the view that was missing. Only the
    // first missing view in this order is reported.
    missingId: {
      id = R.id.autostart_button;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // that id. The declared type must match the view's class in the layout, or the assignment
      // fails with a ClassCastException.
      Button autostartButton = ViewBindings.findChildViewById(rootView, id);
      if (autostartButton == null) {
        break missingId;
      }

      id = R.id.autostart_row;
      LinearLayout autostartRow = ViewBindings.findChildViewById(rootView, id);
      if (autostartRow == null) {
        break missingId;
      }

      id = R.id.autostart_status;
      TextView autostartStatus = ViewBindings.findChildViewById(rootView, id);
      if (autostartStatus == null) {
        break missingId;
      }

      id = R.id.battery_button;
      Button batteryButton = ViewBindings.findChildViewById(rootView, id);
      if (batteryButton == null) {
        break missingId;
      }

      id = R.id.battery_status;
      TextView batteryStatus = ViewBindings.findChildViewById(rootView, id);
      if (batteryStatus == null) {
        break missingId;
      }

      id = R.id.clear_log_button;
      Button clearLogButton = ViewBindings.findChildViewById(rootView, id);
      if (clearLogButton == null) {
        break missingId;
      }

      id = R.id.cloud_bound_actions;
      LinearLayout cloudBoundActions = ViewBindings.findChildViewById(rootView, id);
      if (cloudBoundActions == null) {
        break missingId;
      }

      id = R.id.cloud_paste_button;
      Button cloudPasteButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudPasteButton == null) {
        break missingId;
      }

      id = R.id.cloud_rescan_button;
      Button cloudRescanButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudRescanButton == null) {
        break missingId;
      }

      id = R.id.cloud_scan_button;
      Button cloudScanButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudScanButton == null) {
        break missingId;
      }

      id = R.id.cloud_status;
      TextView cloudStatus = ViewBindings.findChildViewById(rootView, id);
      if (cloudStatus == null) {
        break missingId;
      }

      id = R.id.cloud_test_button;
      Button cloudTestButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudTestButton == null) {
        break missingId;
      }

      id = R.id.cloud_unbind_button;
      Button cloudUnbindButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudUnbindButton == null) {
        break missingId;
      }

      id = R.id.cloud_unbound_actions;
      LinearLayout cloudUnboundActions = ViewBindings.findChildViewById(rootView, id);
      if (cloudUnboundActions == null) {
        break missingId;
      }

      id = R.id.code_protection_button;
      Button codeProtectionButton = ViewBindings.findChildViewById(rootView, id);
      if (codeProtectionButton == null) {
        break missingId;
      }

      id = R.id.code_protection_row;
      LinearLayout codeProtectionRow = ViewBindings.findChildViewById(rootView, id);
      if (codeProtectionRow == null) {
        break missingId;
      }

      id = R.id.code_protection_status;
      TextView codeProtectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (codeProtectionStatus == null) {
        break missingId;
      }

      id = R.id.diag_copy_button;
      Button diagCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (diagCopyButton == null) {
        break missingId;
      }

      id = R.id.diag_share_button;
      Button diagShareButton = ViewBindings.findChildViewById(rootView, id);
      if (diagShareButton == null) {
        break missingId;
      }

      id = R.id.email_section;
      LinearLayout emailSection = ViewBindings.findChildViewById(rootView, id);
      if (emailSection == null) {
        break missingId;
      }

      id = R.id.enable_switch;
      MaterialSwitch enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.log_text;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.recipients_input;
      TextInputEditText recipientsInput = ViewBindings.findChildViewById(rootView, id);
      if (recipientsInput == null) {
        break missingId;
      }

      id = R.id.recipients_layout;
      TextInputLayout recipientsLayout = ViewBindings.findChildViewById(rootView, id);
      if (recipientsLayout == null) {
        break missingId;
      }

      id = R.id.reset_recipients_button;
      Button resetRecipientsButton = ViewBindings.findChildViewById(rootView, id);
      if (resetRecipientsButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root itself is the scroll view, so there is no lookup and no null check here, and id
      // is left unchanged. A layout whose root is not a ScrollView fails with a ClassCastException
      // rather than the missing-view error.
      ScrollView scroll = (ScrollView) rootView;

      id = R.id.sender_info;
      TextView senderInfo = ViewBindings.findChildViewById(rootView, id);
      if (senderInfo == null) {
        break missingId;
      }

      id = R.id.sms_button;
      Button smsButton = ViewBindings.findChildViewById(rootView, id);
      if (smsButton == null) {
        break missingId;
      }

      id = R.id.sms_status;
      TextView smsStatus = ViewBindings.findChildViewById(rootView, id);
      if (smsStatus == null) {
        break missingId;
      }

      id = R.id.test_button;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      // This is reached only when every lookup above found its view, which is why all fields can
      // be marked @NonNull.
      return new ActivityMainBinding((ScrollView) rootView, autostartButton, autostartRow,
          autostartStatus, batteryButton, batteryStatus, clearLogButton, cloudBoundActions,
          cloudPasteButton, cloudRescanButton, cloudScanButton, cloudStatus, cloudTestButton,
          cloudUnbindButton, cloudUnboundActions, codeProtectionButton, codeProtectionRow,
          codeProtectionStatus, diagCopyButton, diagShareButton, emailSection, enableSwitch, logText,
          recipientsInput, recipientsLayout, resetRecipientsButton, saveButton, scroll, senderInfo,
          smsButton, smsStatus, testButton);
    }
    // getResourceName turns the numeric id back into its "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null. A layout lacking any required id fails here with that id's resource
    // name, for example "dev.rico.smsmail:id/save_button".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
