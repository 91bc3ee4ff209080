/*
 * Application class whose startup only defers to FrontiaApplication's own onCreate.
 */
package com.tallezo.push;

import com.baidu.frontia.FrontiaApplication;

public class DemoApplication extends FrontiaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
