/*
 * Writes the bound TestItem's name into testListItemText, whose view is the layout's root:
 * setTestItem marks the binding dirty and requests a rebind, and executeBindings copies the name
 * once and clears the flag.
 */
package jp.co.welvelix.growsnap.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.co.welvelix.growsnap.BR;
import jp.co.welvelix.growsnap.R;
import jp.co.welvelix.growsnap.model.TestItem;

/**
 * Shows the name of the bound testItem in testListItemText.
 */
public class TestListItemBindingImpl extends TestListItemBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // No inner views need ids, since the only view is the root itself.
    sViewsWithIds = null;
  }

  private boolean mDirty = true;

  public TestListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private TestListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The single binding slot is the root, which is the text view.
    super(bindingComponent, root, (TextView) bindings[0]);
    testListItemText.setTag(null);
    setRootTag(root);
    // Starts dirty, so the first pass runs even without a TestItem.
    invalidateAll();
  }

  @Override
  public void setTestItem(@Nullable TestItem testItem) {
    mTestItem = testItem;
    synchronized (this) {
      mDirty = true;
    }
    notifyPropertyChanged(BR.testItem);
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Other variable ids are refused by returning false.
    if (variableId != BR.testItem) return false;
    setTestItem((TestItem) variable);
    return true;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirty;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flag is cleared under the lock before the text is written, so a TestItem set meanwhile
      // schedules another pass.
      if (!mDirty) return;
      mDirty = false;
    }
    // A null TestItem clears the text.
    testListItemText.setText(mTestItem != null ? mTestItem.getName() : null);
  }
}
