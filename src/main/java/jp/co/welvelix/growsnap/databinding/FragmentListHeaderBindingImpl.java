/*
 * Writes the bound header's title into listHeaderTitle: setting a header marks the binding dirty
 * and requests a rebind, and executeBindings later copies the title once and clears the flag.
 */
package jp.co.welvelix.growsnap.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import jp.co.welvelix.growsnap.BR;
import jp.co.welvelix.growsnap.R;
import jp.co.welvelix.growsnap.data.MypageListData;

/**
 * Shows the title of the bound header in listHeaderTitle.
 */
public class FragmentListHeaderBindingImpl extends FragmentListHeaderBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Index 1 of the bindings array holds the title view; index 0 is the root.
    sViewsWithIds.put(R.id.listHeaderTitle, 1);
  }

  private boolean mDirty = true;

  public FragmentListHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentListHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Starts dirty, so the first pass writes the title even if no header is ever set.
    invalidateAll();
  }

  @Override
  public void setHeader(@Nullable MypageListData.Header header) {
    mHeader = header;
    synchronized (this) {
      mDirty = true;
    }
    notifyPropertyChanged(BR.header);
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Any other variable id is refused by returning false.
    if (variableId != BR.header) return false;
    setHeader((MypageListData.Header) variable);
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
      // The flag is cleared under the lock before the text is written, so a header set during the
      // write triggers another pass.
      if (!mDirty) return;
      mDirty = false;
    }
    // A null header clears the text.
    listHeaderTitle.setText(mHeader != null ? mHeader.getTitle() : null);
  }
}
