// Stand-in for the Baidu Frontia SDK (com.baidu.frontia.FrontiaApplication): the Application base
// class that Frontia's services need. It adds nothing to android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
