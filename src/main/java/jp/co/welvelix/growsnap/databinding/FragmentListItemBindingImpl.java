/*
 * Writes the bound item's title into listItemTitle: setItem marks the binding dirty and requests a
 * rebind, and executeBindings copies the title once and clears the flag.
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
 * Shows the title of the bound item in listItemTitle.
 */
public class FragmentListItemBindingImpl extends FragmentListItemBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 1 of the bindings array is the title view; slot 0 is the root.
    sViewsWithIds.put(R.id.listItemTitle, 1);
  }

  private boolean mDirty = true;

  public FragmentListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (TextView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Starts dirty, so the first pass runs even when no item is ever set.
    invalidateAll();
  }

  @Override
  public void setItem(@Nullable MypageListData.Item item) {
    mItem = item;
    synchronized (this) {
      mDirty = true;
    }
    notifyPropertyChanged(BR.item);
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Other variable ids are refused by returning false.
    if (variableId != BR.item) return false;
    setItem((MypageListData.Item) variable);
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
      // The flag is cleared under the lock before the text is written, so an item set meanwhile
      // schedules another pass.
      if (!mDirty) return;
      mDirty = false;
    }
    // A null item clears the text.
    listItemTitle.setText(mItem != null ? mItem.getTitle() : null);
  }
}
