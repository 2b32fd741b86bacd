/*
 * Adds the one route of the login group to a map supplied by the caller, keyed by path, so a
 * router can look up LoginActivity once this group is loaded.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.quateno.lubo.ui.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Any existing entry under this key is replaced. The key keeps the path's mixed case, while
    // the path stored inside the metadata is lowercased.
    atlas.put("/login/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/loginactivity", "login", new HashMap<String, Integer>() {{put("start_status", 3); }}, -1, -2147483648));
  }
}
