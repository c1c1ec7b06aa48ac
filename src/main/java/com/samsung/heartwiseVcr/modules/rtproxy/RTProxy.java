/*
 * Registers a React Native module, named RTProxy, that carries calls from JavaScript into native
 * code. The constructor binds the application context to the message and request singletons, and
 * initialize wires up the event proxy for the reverse path. Both bridge methods post their work to
 * a handler on the main looper instead of running it on the calling thread.
 */
package com.samsung.heartwiseVcr.modules.rtproxy;

import android.os.Handler;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessageHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTRequestHandler;

public class RTProxy extends ReactContextBaseJavaModule {

  private Handler mHandler;

  public RTProxy(ReactApplicationContext reactContext) {
    super(reactContext);
    mHandler = new Handler(reactContext.getMainLooper());
    RTMessageHandler.getInstance().bindContext(reactContext.getApplicationContext());
    RTRequestHandler.getInstance().bindContext(reactContext.getApplicationContext());
  }

  @Override
  public void initialize() {
    super.initialize();
    RTEventProxy.getInstance().initialize(getReactApplicationContext());
  }

  @Override
  public String getName() {
    return "RTProxy";
  }

  @ReactMethod
  public void sendMessage(String message) {
    // Fire-and-forget: nothing is returned to JavaScript.
    mHandler.post(() -> RTMessageHandler.getInstance().handleMessage(message));
  }

  @ReactMethod
  public void request(String message, Promise response) {
    // The promise is passed along unsettled; resolving or rejecting it is left to the request
    // handler.
    mHandler.post(() -> RTRequestHandler.getInstance().handleRequest(message, response));
  }
}
