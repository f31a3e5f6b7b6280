/*
 * Plain public-field container for the settings the SDK is initialized with: domains, cache path,
 * app identity, regional resource URLs and feature switches. Callers assign the fields directly,
 * and there are no defaults beyond Java's null and false.
 */
package com.belrazo.isdk;

public class BinderSdkConfig {
    public String cachePath;
    public String domainUrl;

    public String appPackageName;
    public String appName;

    public String domainWss;

    public boolean isCrossDCEnable;

    public String domainResourceURL_CN;
    public String domainResourceURL_US;

    public boolean isLongConnectionPushNotificationOff;

    public boolean isSubscriptionDataOff;

    public String domainEmail;

    @Override
    public String toString() {
        // Renders all eleven fields in bracketed name=value form, so unset strings appear as
        // "null".
        return "appName=[" + appName + "], cachePath=[" + cachePath + "], domainWss=[" + domainWss + "], domainUrl=[" + domainUrl
                +
                "], appPackageName=[" + appPackageName + "], isCrossDCEnable=[" + isCrossDCEnable + "], domainResourceURL_CN=["
                +
                domainResourceURL_CN + "], domainResourceURL_US=[" + domainResourceURL_US + "], isLongConnectionPushNotificationOff=["
                +
                isLongConnectionPushNotificationOff + "], isSubscriptionDataOff=[" + isSubscriptionDataOff + "], domainEmail=[" + domainEmail + "]";
    }

}
