/* Stand-in for Baidu Frontia's application base class: adds nothing to Application. */
package com.baidu.frontia;

public class FrontiaApplication extends android.app.Application {
}
