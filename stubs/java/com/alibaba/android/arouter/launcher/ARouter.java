// Stand-in for ARouter's launcher (com.alibaba:arouter-api): routes paths through the project's generated group and autowired classes.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static Context appContext;

    private final Map<String, RouteMeta> routes = new HashMap<>();
    private final Set<String> loadedGroups = new HashSet<>();

    private ARouter() {
    }

    public static void init(Application application) {
        appContext = application;
    }

    /**
     * Works before init here; ARouter's getInstance throws when init has not been called.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** The group is the path's first segment, as in "/login/LoginActivity". */
    public Postcard build(String path) {
        return new Postcard(path, path.substring(1, path.indexOf('/', 1)));
    }

    /** Fills the @Autowired fields of target through the generated class <target class>$$ARouter$$Autowired. */
    public void inject(Object target) {
        String name = target.getClass().getName() + "$$ARouter$$Autowired";
        try {
            ((ISyringe) Class.forName(name).newInstance()).inject(target);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no autowired class " + name, e);
        }
    }

    /** A provider of the given type among the routes loaded so far, or null when there is none. */
    public synchronized <T> T navigation(Class<? extends T> service) {
        for (RouteMeta meta : routes.values()) {
            if (service.isAssignableFrom(meta.getDestination())) {
                try {
                    return service.cast(meta.getDestination().newInstance());
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "can't create " + meta.getDestination(), e);
                }
            }
        }
        return null;
    }

    /** Starts the activity that the route table names for the postcard's path, with its extras. */
    public Object navigation(Context context, Postcard postcard) {
        // No interceptors run here, and a missing route only logs; ARouter also runs interceptors
        // and falls back to a DegradeService.
        RouteMeta meta = find(postcard);
        if (meta == null) {
            Log.w(TAG, "no route matched " + postcard.getPath());
            return null;
        }
        Context ctx = context == null ? appContext : context;
        Intent intent = new Intent(ctx, meta.getDestination());
        intent.putExtras(postcard.getExtras());
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        return null;
    }

    private synchronized RouteMeta find(Postcard postcard) {
        if (loadedGroups.add(postcard.getGroup())) {
            String name = "com.alibaba.android.arouter.routes.ARouter$$Group$$" + postcard.getGroup();
            try {
                ((IRouteGroup) Class.forName(name).newInstance()).loadInto(routes);
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "no route group " + name, e);
            }
        }
        return routes.get(postcard.getPath());
    }
}
