/*
 * Wraps the layout_expanded_error_dialog layout, whose root is a MotionLayout, and exposes eleven
 * required child views as typed fields. A binding is built either by inflate, which inflates and
 * then delegates, or directly by bind on a view that already exists. The permission fragment's
 * binding does the second, passing its error_dialog view here. bind searches for each child in a
 * fixed order; the first one not found ends the search with a NullPointerException naming its id,
 * and no partial binding is ever returned.
 */
package io.weldaria.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.proxy.R;

/**
 * Instances come only from bind, so a binding in hand means all eleven views were found under its
 * root.
 */
public final class LayoutExpandedErrorDialogBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final TextView codeTextview;

  @NonNull
  public final CardView errorCardView;

  @NonNull
  public final ConstraintLayout errorDialogHeader;

  @NonNull
  public final ConstraintLayout errorSolutionContainer;

  @NonNull
  public final TextView errorSolutionText;

  @NonNull
  public final CardView errorSourceCard;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayoutCompat expandDownIcon;

  @NonNull
  public final ImageView infoImageView;

  @NonNull
  public final TextView solutionTextview;

  @NonNull
  public final TextView sourceTextview;

  private LayoutExpandedErrorDialogBinding(@NonNull MotionLayout rootView,
      @NonNull TextView codeTextview, @NonNull CardView errorCardView,
      @NonNull ConstraintLayout errorDialogHeader,
      @NonNull ConstraintLayout errorSolutionContainer, @NonNull TextView errorSolutionText,
      @NonNull CardView errorSourceCard, @NonNull TextView errorText,
      @NonNull LinearLayoutCompat expandDownIcon, @NonNull ImageView infoImageView,
      @NonNull TextView solutionTextview, @NonNull TextView sourceTextview) {
    // Assignment order does not matter: all lookups and null checks have already finished in bind
    // before this runs.
    this.rootView = rootView;
    this.codeTextview = codeTextview;
    this.errorCardView = errorCardView;
    this.errorDialogHeader = errorDialogHeader;
    this.errorSolutionContainer = errorSolutionContainer;
    this.errorSolutionText = errorSolutionText;
    this.errorSourceCard = errorSourceCard;
    this.errorText = errorText;
    this.expandDownIcon = expandDownIcon;
    this.infoImageView = infoImageView;
    this.solutionTextview = solutionTextview;
    this.sourceTextview = sourceTextview;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    // Returns the MotionLayout type rather than plain View, so callers can use motion APIs on the
    // root without a cast.
    return rootView;
  }

  @NonNull
  public static LayoutExpandedErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExpandedErrorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent forced false and then added by hand, so the root gets the
    // parent's layout params and the returned binding is the same in both cases. If attachToParent
    // is true, parent has to be non-null.
    View root = inflater.inflate(R.layout.layout_expanded_error_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExpandedErrorDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom, each setting id before it searches. Whichever view is missing
    // first stops the sequence, and id keeps that value for the message below. For example, if
    // code_textview, error_cardView and error_dialog_header are found but error_solution_container
    // is not, the error names error_solution_container, and the seven later ids are never
    // searched.
    missingId: {
      id = R.id.code_textview;
      TextView codeTextview = ViewBindings.findChildViewById(rootView, id);
      if (codeTextview == null) {
        break missingId;
      }

      id = R.id.error_cardView;
      CardView errorCardView = ViewBindings.findChildViewById(rootView, id);
      if (errorCardView == null) {
        break missingId;
      }

      id = R.id.error_dialog_header;
      ConstraintLayout errorDialogHeader = ViewBindings.findChildViewById(rootView, id);
      if (errorDialogHeader == null) {
        break missingId;
      }

      id = R.id.error_solution_container;
      ConstraintLayout errorSolutionContainer = ViewBindings.findChildViewById(rootView, id);
      if (errorSolutionContainer == null) {
        break missingId;
      }

      id = R.id.error_solution_text;
      TextView errorSolutionText = ViewBindings.findChildViewById(rootView, id);
      if (errorSolutionText == null) {
        break missingId;
      }

      id = R.id.error_source_card;
      CardView errorSourceCard = ViewBindings.findChildViewById(rootView, id);
      if (errorSourceCard == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.expand_down_icon;
      LinearLayoutCompat expandDownIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandDownIcon == null) {
        break missingId;
      }

      id = R.id.info_imageView;
      ImageView infoImageView = ViewBindings.findChildViewById(rootView, id);
      if (infoImageView == null) {
        break missingId;
      }

      id = R.id.solution_textview;
      TextView solutionTextview = ViewBindings.findChildViewById(rootView, id);
      if (solutionTextview == null) {
        break missingId;
      }

      id = R.id.source_textview;
      TextView sourceTextview = ViewBindings.findChildViewById(rootView, id);
      if (sourceTextview == null) {
        break missingId;
      }

      // The root is cast to MotionLayout, so binding a view whose root is some other type throws
      // ClassCastException even when every child exists.
      return new LayoutExpandedErrorDialogBinding((MotionLayout) rootView, codeTextview,
          errorCardView, errorDialogHeader, errorSolutionContainer, errorSolutionText,
          errorSourceCard, errorText, expandDownIcon, infoImageView, solutionTextview,
          sourceTextview);
    }
    // Reached only through a break, which means id is always the id of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
