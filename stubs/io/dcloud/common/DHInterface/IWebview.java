/*
 * Stands in for the uni-app (DCloud) runtime's io.dcloud.common.DHInterface.IWebview: the page that
 * called a plug-in method. Here it only receives the plug-in's callbacks (JSUtil.execCallback).
 */
package io.dcloud.common.DHInterface;

public interface IWebview {

    void callback(String callbackId, String message, int status, boolean keepCallback);
}
