/*
 * Adds nothing to JPush's JCommonService; it gives the app a concrete service class of its own.
 */
package com.elvovia;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
