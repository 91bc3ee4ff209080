/* Stand-in for the Tencent QQ SDK: the app only declares a field of this type. */
package com.tencent.connect;

public class UserInfo {
}
