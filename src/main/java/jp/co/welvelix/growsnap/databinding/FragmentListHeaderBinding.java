/*
 * Binding type for the my page list header layout: it holds the title view and the bound header,
 * and inflates the layout through DataBindingUtil.
 */
package jp.co.welvelix.growsnap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welvelix.growsnap.R;
import jp.co.welvelix.growsnap.data.MypageListData;

/**
 * Binding of fragment_list_header: the title of a my page list section.
 */
public abstract class FragmentListHeaderBinding extends ViewDataBinding {
  public final TextView listHeaderTitle;

  @Nullable
  protected MypageListData.Header mHeader;

  protected FragmentListHeaderBinding(Object bindingComponent, View root, TextView listHeaderTitle) {
    // No observable fields are tracked, so changes arrive only through setHeader.
    super(bindingComponent, root, 0);
    this.listHeaderTitle = listHeaderTitle;
  }

  public abstract void setHeader(@Nullable MypageListData.Header header);

  @Nullable
  public MypageListData.Header getHeader() {
    // Returns the last value given to setHeader, which may be null.
    return mHeader;
  }

  public static FragmentListHeaderBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies only layout parameters.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_list_header, root, attachToRoot);
  }
}
