// Stand-in for the face-pay device SDK (com.tencent.wxpayface.WxPayFace), which is not served:
// a plain stand-in for the device's face-pay service and code scanner. The outside of the
// device is set by whoever runs the app, through system properties read at each call:
// wxpayface.openid (the face in front of the camera), wxpayface.nickname, wxpayface.code (the
// payment code held to the scanner). The pay result last shown to the customer is left in
// wxpayface.payresult. Every answer is posted to the main thread.
package com.tencent.wxpayface;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class WxPayFace {

    private static final String TAG = "WxPayFace";
    private static final String SUCCESS = "SUCCESS";
    private static final String USER_CANCEL = "USER_CANCEL";
    private static final long SCAN_INTERVAL_MS = 200;

    private static final WxPayFace INSTANCE = new WxPayFace();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicLong faceCalls = new AtomicLong();
    private Context context;

    private Thread scanner;
    private IWxPayfaceCallback scanCallback;
    /** The last scanned code answered; null once the scanner has seen the property cleared. */
    private String lastCode;

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    public void initWxpayface(Context context, Map info, IWxPayfaceCallback callback) {
        this.context = context.getApplicationContext();
        deliver(callback, answer(SUCCESS, "init ok"));
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, String> info = answer(SUCCESS, "ok");
        info.put("rawdata", rawdata());
        deliver(callback, info);
    }

    public void getWxpayfaceCode(Map info, IWxPayfaceCallback callback) {
        String openid = face();
        if (openid == null) {
            deliver(callback, answer(USER_CANCEL, "no face in front of the camera"));
            return;
        }
        Map<String, String> out = answer(SUCCESS, "ok");
        out.put("openid", openid);
        out.put("sub_openid", "");
        out.put("face_code", faceCode(openid, info));
        out.put("telephone_used", "0");
        out.put("underage_state", "0");
        deliver(callback, out);
    }

    public void getWxpayfaceUserInfo(Map info, IWxPayfaceCallback callback) {
        String openid = face();
        if (openid == null) {
            deliver(callback, answer(USER_CANCEL, "no face in front of the camera"));
            return;
        }
        Map<String, String> out = answer(SUCCESS, "ok");
        out.put("openid", openid);
        out.put("nickname", System.getProperty("wxpayface.nickname", "顾客"));
        deliver(callback, out);
    }

    public void updateWxpayfacePayResult(Map info, IWxPayfaceCallback callback) {
        System.setProperty("wxpayface.payresult", String.valueOf(info.get("payresult")));
        deliver(callback, answer(SUCCESS, "ok"));
    }

    /** Answers each new wxpayface.code value once while the scanner runs. */
    public synchronized void startCodeScanner(IWxPayfaceCallback callback) {
        scanCallback = callback;
        if (scanner == null) {
            scanner = new Thread(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            }, "WxPayFace-scanner");
            scanner.setDaemon(true);
            scanner.start();
        }
    }

    public synchronized void stopCodeScanner() {
        if (scanner != null) {
            scanner.interrupt();
        }
        scanner = null;
        scanCallback = null;
    }

    private void scan() {
        while (true) {
            synchronized (this) {
                if (scanner != Thread.currentThread()) {
                    return;
                }
                String code = System.getProperty("wxpayface.code");
                if (code == null || code.isEmpty()) {
                    lastCode = null;
                } else if (!code.equals(lastCode)) {
                    lastCode = code;
                    postScan(scanCallback, code);
                }
            }
            try {
                Thread.sleep(SCAN_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void postScan(final IWxPayfaceCallback callback, final String code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (WxPayFace.this) {
                    if (scanCallback != callback) {
                        // The scanner stopped before the answer arrived: the next one gets it.
                        if (code.equals(lastCode)) {
                            lastCode = null;
                        }
                        return;
                    }
                }
                Map<String, String> info = answer(SUCCESS, "ok");
                info.put("code_msg", code);
                respond(callback, info);
            }
        });
    }

    private static String face() {
        String openid = System.getProperty("wxpayface.openid");
        return openid == null || openid.isEmpty() ? null : openid;
    }

    private static Map<String, String> answer(String code, String msg) {
        Map<String, String> info = new HashMap<>();
        info.put("return_code", code);
        info.put("return_msg", msg);
        return info;
    }

    /** Hex SHA-256 over the device's identity and the app's package. */
    private String rawdata() {
        StringBuilder device = new StringBuilder();
        if (context != null) {
            device.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .append('|').append(context.getPackageName());
        }
        device.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL)
                .append('|').append(Build.FINGERPRINT);
        return hex(sha256(device.toString()), 32);
    }

    /** "FACE" + 24 hex chars: the first 12 bytes of SHA-256 over device, face, request, call. */
    private String faceCode(String openid, Map request) {
        StringBuilder seed = new StringBuilder(rawdata()).append('|').append(openid);
        if (request != null) {
            for (Object value : new TreeMap<Object, Object>(stringKeys(request)).values()) {
                seed.append('|').append(value);
            }
        }
        seed.append('|').append(faceCalls.incrementAndGet());
        return "FACE" + hex(sha256(seed.toString()), 12);
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put(String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes, int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(String.format("%02x", bytes[i] & 0xff));
        }
        return out.toString();
    }

    private void deliver(final IWxPayfaceCallback callback, final Map<String, String> info) {
        main.post(new Runnable() {
            @Override
            public void run() {
                respond(callback, info);
            }
        });
    }

    /** Like a remote service, the device is not brought down by a failing callback: it is logged. */
    private static void respond(IWxPayfaceCallback callback, Map<String, String> info) {
        try {
            callback.response(info);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "callback failed", e);
        }
    }
}
