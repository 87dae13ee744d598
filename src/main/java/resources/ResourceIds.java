package resources;

import com.melsavio.filemanager.R;

/**
 * Holds a resource identifier as a constant.
 */
public final class ResourceIds {

  /**
   * Exposes the R.id value under a plain name for code in other packages.
   */
  public static final int resourceId=R.id.zzz_autofill_resource_id;
}
