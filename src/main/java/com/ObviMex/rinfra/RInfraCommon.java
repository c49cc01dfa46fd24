/*
 * Holds the process-wide server address and login data, and sends one device's position to the
 * server. The singleton's RspLoginData keeps the device list that screens read;
 * requestSetDevicePositon posts a form on a new thread and hands an RspData to the callback on the
 * main looper as message 0.
 */
package com.ObviMex.rinfra;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RInfraCommon {

    /**
     * Mutable so tests can aim requests at a local server; it is read inside each request thread
     * and must end with a slash, since the path is appended to it directly.
     */
    public static String sServerUrl = "http://localhost:8080/";

    private static final RInfraCommon sInstance = new RInfraCommon();
    private final RspLoginData mLoginData = new RspLoginData();

    public static RInfraCommon getInstance() {
        return sInstance;
    }

    public RspLoginData getLoginData() {
        return mLoginData;
    }

    public static class RspLoginData {
        public List<RspDeviceItem> devices = new ArrayList<>();
    }

    public static class RspDeviceItem {
        public String mac_address;
        public String device_name;
        public String mana_tag;
        public String position;
    }

    public static class RspData {
        public int result;
        public String returnValue;
    }

    public int requestSetDevicePositon(String position, String macAddress, Handler.Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper(), callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                RspData data = new RspData();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(sServerUrl + "setDevicePosition").openConnection();
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(("mac_address=" + URLEncoder.encode(macAddress, "UTF-8")
                            + "&position=" + URLEncoder.encode(position, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    // On HTTP 200 result stays 0 and returnValue holds the body; any other status
                    // goes into result, and an IOException gives -1.
                    int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK)
                        data.returnValue = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    else
                        data.result = status;
                } catch (IOException e) {
                    data.result = -1;
                }
                handler.sendMessage(handler.obtainMessage(0, data));
            }
        }).start();
        // Always 0; the outcome comes only through the callback.
        return 0;
    }
}
