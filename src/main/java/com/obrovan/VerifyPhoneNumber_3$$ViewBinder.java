/*
 * Connects the two code-entry fields of a VerifyPhoneNumber_3 layout to the target's
 * after-text-changed handlers. bind looks up each required view and attaches a TextWatcher whose
 * only non-empty callback hands the Editable to the matching handler.
 */
package com.obrovan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class VerifyPhoneNumber_3$$ViewBinder<T extends VerifyPhoneNumber_3> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up both fields through the finder and forwards afterTextChanged events to
   * onSMSTextChanged and onMissCallTextChanged.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string labels this binding in the error ButterKnife raises when the view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.edittext_otp, "method 'onSMSTextChanged'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onSMSTextChanged(editable);
      }
    });
    view = finder.findRequiredView(source, R.id.edittext_otp_miss, "method 'onMissCallTextChanged'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onMissCallTextChanged(editable);
      }
    });
  }

  /**
   * No-op: nothing is released, so the watchers stay attached to the fields.
   */
  @Override
  public void unbind(T target) {
  }
}
