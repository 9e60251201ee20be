/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

/** Pairing: a token names the home a new device joins; the activator takes the device waiting near the phone. */
public class ActivatorManager {
    /** A token for pairing into the home (needs admin). */
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        Member m = Cloud.mine(homeId);
        if (m == null || m.role < 1) {
            String[] error = m == null ? Cloud.NO_HOME : Cloud.NO_PERMISSION;
            Cloud.post(() -> callback.onFailure(error[0], error[1]));
            return;
        }
        String token = Long.toHexString(Cloud.newId() * 7919L + System.nanoTime());
        Cloud.tokens.put(token, homeId);
        Cloud.post(() -> callback.onSuccess(token));
    }

    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        return new Activator(builder.getToken(), builder.getListener());
    }

    /**
     * On start() it takes the first device waiting near the phone and reports "device_find" (data:
     * its devId), then binds it into the token's home and reports "device_bind_success" (data: the
     * bean) and onActiveSuccess. With no device waiting or an unknown token it reports onError.
     * After stop() it reports nothing more.
     */
    static class Activator implements ITuyaActivator {
        private final String token;
        private final ITuyaSmartActivatorListener listener;
        private boolean stopped;

        Activator(String token, ITuyaSmartActivatorListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void start() {
            stopped = false;
            Long homeId = Cloud.tokens.get(token);
            String[] error = homeId == null || !Cloud.homes.containsKey(homeId) ? new String[]{"TOKEN_INVALID", "The pairing token is not valid"}
                    : Cloud.waiting.isEmpty() ? new String[]{"DEVICE_NOT_FOUND", "No device found to pair"} : null;
            if (error != null) {
                Cloud.post(() -> {
                    if (!stopped) {
                        listener.onError(error[0], error[1]);
                    }
                });
                return;
            }
            Device d = Cloud.waiting.get(0);
            String devId = d.bean.getDevId();
            Cloud.post(() -> {
                if (!stopped) {
                    listener.onStep("device_find", devId);
                }
            });
            Cloud.post(() -> {
                if (stopped || !Cloud.waiting.contains(d) || !Cloud.homes.containsKey(homeId)) {
                    return;
                }
                Cloud.bind(d, Cloud.homes.get(homeId));
                Cloud.tokens.remove(token);
                DeviceBean bean = Cloud.view(d);
                listener.onStep("device_bind_success", bean);
                listener.onActiveSuccess(bean);
            });
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public void onDestroy() {
            stopped = true;
        }
    }
}
