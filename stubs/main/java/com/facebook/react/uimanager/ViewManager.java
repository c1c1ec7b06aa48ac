// Stand-in for React Native's ViewManager: only the type that ReactPackage lists.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
