/*
 * Integer message codes for the native–JavaScript bridge. Names prefixed js2native or native2js
 * show the direction; the rest name requests and events such as orientation changes and X5 web
 * view lifecycle notices. The values run 1 to 19 without gaps or repeats.
 */
package com.utils;

public class native_ipc_enum {
   public static final int js2native_copystr = 1;//浏览器 JS 内容复制
   public static final int native2js_android_back = 2;

   public static final int js2native_deviceid=3;

   public static final int js2native_clipboard_content=4;

   public static final int js2native_show_backbtn=5;

   public static final int native2js_back_hall=6;

   public static final int request_orientation=7; //活动 通知app 切换方向

   public static final int orientation_changed=8;//方向改变后回调到js
   /**
    * Three consecutive codes, 9 to 11, one for each orientation mode that can be set.
    */
   public static final int setorientation_landscape=9;
   public static final int setorientation_auto=10;
   public static final int setorientation_portrait=11;

   public static final int request_initconfig=12;

   public static final int installApk=13;

   public static final int OpenWebX5=14;

   public static final int ShowHomeType=15;

   public static final int JSBBackHome=16;
   public static final int CloseX5WebView=17;
   public static final int X5WebViewPageFinished=18;
   public static final int X5WebViewProgressChanged=19;


}
