/*
 * Supplies Glide's generated-module hooks: an empty exclusion set and a new
 * GeneratedRequestManagerFactory on every call.
 */
package com.bumptech.glide;

import java.util.Collections;
import java.util.Set;

/**
 * The app module Glide's annotation processor generates: Glide finds it by this name and takes
 * its request manager factory, so Glide.with hands out GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module class is skipped.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
