// Stand-in for ARouter's @Route (com.alibaba:arouter-annotation): the path a class is routed under.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Route {
    String path();

    /**
     * ARouter's also has group, extras, priority.
     */
    String name() default "";
}
