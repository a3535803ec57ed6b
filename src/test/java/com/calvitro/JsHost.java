package com.calvitro;

import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.calvitro.Modules.AppPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.appregistry.AppRegistry;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.soloader.SoLoader;

import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the JavaScript host: a React context whose events reach {@link #emitter} and whose
 * headless tasks reach {@link #appRegistry}, and the app's own modules and view managers as the
 * application's React Native host hands them out.
 */
public class JsHost implements AutoCloseable {
    public final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    public final AppRegistry appRegistry = mock(AppRegistry.class);
    public final ReactApplicationContext context =
            new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final Map<String, NativeModule> modules = new HashMap<>();
    public final Map<String, ViewManager> views = new HashMap<>();
    /** createMap gives a Java map: the real one is native, and even stubbing it would call it. */
    private final MockedStatic<Arguments> arguments = mockStatic(Arguments.class, invocation ->
            invocation.getMethod().getName().equals("createMap")
                    ? new JavaOnlyMap() : invocation.callRealMethod());

    public JsHost() {
        CatalystInstance catalyst = mock(CatalystInstance.class, RETURNS_MOCKS);
        doReturn(emitter).when(catalyst).getJSModule(RCTDeviceEventEmitter.class);
        doReturn(appRegistry).when(catalyst).getJSModule(AppRegistry.class);
        context.initializeWithInstance(catalyst);
        for (ReactPackage reactPackage : packages()) {
            if (reactPackage instanceof AppPackage) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.put(module.getName(), module);
                }
                for (ViewManager view : reactPackage.createViewManagers(context)) {
                    views.put(view.getName(), view);
                }
            }
        }
    }

    /** The packages that the application's React Native host hands React Native. */
    public static List<ReactPackage> packages() {
        SoLoader.setInTestMode();
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getPackages();
    }

    @Override
    public void close() {
        arguments.close();
    }
}
