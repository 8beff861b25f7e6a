/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.cyvalor.starepaper.services.huawei;

public class HuaweiPushService {
}
