/*
 * Receives a request code and a result map; PermissionManager maps each permission name to whether
 * it is granted.
 */
package com.zenlarix.middleman.app.util;

import java.util.Map;

public interface ICallBack {
    void call(int requestCode, Map result);
}
