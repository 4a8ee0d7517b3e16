/*
 * Subclasses JCommonService without adding behaviour, giving the app its own named JPush common
 * service class.
 */
package com.talnelin.dispatcher.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
