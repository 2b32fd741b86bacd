package com.quateno.lubo.util;

/**
 * SpUtils under the short name some screens use: the same store and the same methods.
 */
public class SP extends SpUtils {
}
