/*
 * A TextView that, in each of its three constructors, applies the typeface Contract.getTypeface
 * returns for the given context, so it renders with that font whether built in code or inflated
 * from XML.
 */
package it.onit.antichevieromane.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import it.onit.antichevieromane.core.Contract;

public class BaseTextView extends TextView {

  public BaseTextView(Context context) {
    super(context);
    this.setTypeface(Contract.getTypeface(context));
  }

  public BaseTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setTypeface(Contract.getTypeface(context));
  }

  public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.setTypeface(Contract.getTypeface(context));
  }
}
