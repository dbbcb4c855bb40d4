/*
 * Supplies the binding mapper that DataBindingUtil finds by this name, delegating every lookup to
 * the app's generated mapper added in the constructor.
 */
package androidx.databinding;

/**
 * The application's data binding mapper, which DataBindingUtil loads by this name: it merges the app's own
 * mapper (jp.co.welvelix.growsnap.DataBinderMapperImpl, with its dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new jp.co.welvelix.growsnap.DataBinderMapperImpl());
  }
}
