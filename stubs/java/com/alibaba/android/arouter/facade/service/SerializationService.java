// Stand-in for ARouter's SerializationService (com.alibaba:arouter-api): the provider type looked up by autowired classes.
package com.alibaba.android.arouter.facade.service;

/**
 * ARouter's declares JSON conversion methods.
 */
public interface SerializationService {
}
