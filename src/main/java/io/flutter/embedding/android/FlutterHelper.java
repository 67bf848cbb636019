/*
 * Keeps one Flutter engine, created by init and cached under a fixed key, with a method channel
 * attached to it. When the Dart side calls "ready", the native side replies with the logged-in
 * user's fields flattened into a map, plus the host of the server address and an English flag. It
 * then pushes an "update_user" call. A "success" call becomes a broadcast. The start methods send
 * a command over the channel and then open a FlutterActivity on the cached engine, so init must
 * run first. release destroys the engine.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.util.LanguageUtil;
import com.briretix.util.BriretixProp;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterHelper {
  /**
   * Created eagerly, so every caller shares the same channel and engine.
   */
  private static FlutterHelper instance = new FlutterHelper();
  /**
   * startActivity and release both look the engine up under this same key.
   */
  final String engName = "evaluate_engine";
  private MethodChannel channel;
  private boolean inited = false;
  private static final String CHANNEL = "briretix_inner_module";
  public static final String EVALUATE_SUCCESS = "evaluate_success";

  public static FlutterHelper getInstance() {
    return instance;
  }

  private FlutterHelper() {

  }


  public void init(final Context context) {
    if (context == null) {
      return;
    }

    FlutterEngine flutterEngine = new FlutterEngine(context);
    // The channel uses this engine's Dart executor, so messages reach only the Dart code running
    // in this engine.
    channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
    channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("ready")) {
          String realoem_server = BriretixProp.getRealoem_server();
          Map<String, Object> map = objToMap(AppLike.getAppLike().getUser().toUser());
          // Only the host part of the server URL is sent; the scheme, port and path are dropped.
          map.put("env", getParameter(realoem_server));
          map.put("enLanguage", enLanguage(context));
          result.success(map);
          // The user is pushed again right after the reply, as a separate "update_user" call.
          updateUser();
          Log.e("xxxxx", "ready answered");
        } else if (call.method.equals("success")) {
          Intent intent = new Intent(EVALUATE_SUCCESS);
          context.sendBroadcast(intent);
        }
      }
    });
    System.out.println("flutterlog method channel created");

    // The entry point runs only after the handler is installed, so a "ready" call made at Dart
    // startup already has a handler.
    flutterEngine.getDartExecutor().executeDartEntrypoint(
      DartExecutor.DartEntrypoint.createDefault()
    );
    FlutterEngineCache.getInstance().put(engName, flutterEngine);
  }


  public void startUpime(Activity activity, String arguments) {
    // The command is sent without waiting for a result, before the activity opens.
    channelMehtod("recorder", arguments);
    startActivity(activity);
  }

  private void startActivity(Activity activity) {
    FlutterEngine cached = FlutterEngineCache.getInstance().get(engName);
    // Nothing opens if init never ran or release has removed the engine.
    if (cached == null) {
      return;
    }
    Intent intent = FlutterActivity.withCachedEngine(engName).build(activity.getApplicationContext());
    activity.startActivity(intent);
  }


  public void startEvaluate(Activity activity, Object arguments) {
    channelMehtod("evaluate", arguments);
    startActivity(activity);
  }

  private void channelMehtod(String method, Object parameter) {
    // Calls made before init are silently dropped, because the channel is still null.
    if (channel != null && !TextUtils.isEmpty(method))
      channel.invokeMethod(method, parameter);
  }


  private String getParameter(String url) {
    Uri u = Uri.parse(url);

    return u.getHost();
  }

  // Turns an object's declared fields into a map the method channel can encode.
  public static Map<String, Object> objToMap(Object obj) {
    Map<String, Object> map = new HashMap<String, Object>();

    if (obj == null) {
      return map;
    }
    Field[] fields;
    try {
      Object value;
      Class<?> cls = Class.forName(obj.getClass().getName());
      // getDeclaredFields returns only the fields declared by the runtime class itself, not
      // inherited ones.
      fields = cls.getDeclaredFields();
      for (Field field : fields) {
        field.setAccessible(true);
        String fieldName = field.getName();
        value = field.get(obj);

        // Supported values are stored as they are. A List has each element turned into a map. Any
        // other value is recursed into as a nested map.
        if (isFlutterSupportType(value) || value instanceof List) {
          if (value instanceof List) {
            value = objToList((List) value);
          }
          map.put(fieldName, value);
        } else {
          value = objToMap(value);
          map.put(fieldName, value);
        }
      }
    } catch (Exception e) {
      // After a reflection failure, the map keeps only the fields read before the failure.
      e.printStackTrace();
    }
    return map;
  }

  public static List<Object> objToList(List<Object> l) {
    List<Object> list = new ArrayList<>();
    if (l == null) {
      return list;
    }

    for (int i = 0; i < l.size(); i++) {
      // Each element goes through objToMap, so the result is a list of field maps.
      list.add(objToMap(l.get(i)));
    }
    return list;
  }

  public static boolean isFlutterSupportType(Object value) {
    if (value == null) {
      // Null counts as supported, so a null field is stored as null and is not recursed into.
      return true;
    }

    if (value.equals(null)) {
      return true;
    }

    if (value == Boolean.TRUE || value == Boolean.FALSE) {
      return true;
    }

    if (value instanceof Number) {
      return true;
    }

    return value instanceof Integer || value instanceof Short
      || value instanceof Byte || value instanceof Long
      || value instanceof Float || value instanceof Double
      || value instanceof BigInteger || value instanceof String
      || value instanceof byte[] || value instanceof int[]
      || value instanceof long[] || value instanceof double[];
  }


  private boolean enLanguage(Context context) {
    String currentLanguage = LanguageUtil.getCurrentLanguage(context);
    // Any language not containing "zh" counts as English; for example, "fr" gives true.
    return !currentLanguage.contains("zh");
  }

  public void release() {
    // The engine is removed from the cache and destroyed, and the channel is kept.
    FlutterEngine cached = FlutterEngineCache.getInstance().get(engName);
    // The engine is removed before it is destroyed, so a later startActivity finds nothing and
    // returns.
    FlutterEngineCache.getInstance().remove(engName);
    if (cached != null) {
      cached.destroy();
    }
  }

  public void updateUser() {
    LoginResp user = AppLike.getAppLike().getUser();
    // This is skipped when no user is logged in or before init has created the channel.
    if (user != null && channel != null) {
      Log.d("FlutterHelper", "updateUser: ");
      channel.invokeMethod("update_user", objToMap(user.toUser()));
    }
  }

}
