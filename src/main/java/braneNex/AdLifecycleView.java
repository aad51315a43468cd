/*
 * Abstract view base whose subclass-defined release runs automatically whenever the view is
 * detached from its window.
 */
package braneNex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AdLifecycleView extends View {

  public AdLifecycleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdLifecycleView(Context context) {
    super(context);
  }

  public abstract void release();
  
  public abstract void refresh();

  @Override
  protected void onDetachedFromWindow() {
    // Runs before the superclass detach handling.
    release();
    super.onDetachedFromWindow();
  }
}
