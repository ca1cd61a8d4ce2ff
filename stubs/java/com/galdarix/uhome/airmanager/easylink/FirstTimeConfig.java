// Stand-in for the EasyLink smart-config library's FirstTimeConfig transmitter (vendor code, not
// available): it keeps the settings to transmit and, as no device can answer a stand-in, reports
// FTC_TIMEOUT to its listener when the transmit time runs out without a stop.
package com.galdarix.uhome.airmanager.easylink;

public class FirstTimeConfig {
    private static final long TRANSMIT_TIMEOUT_MS = 60 * 1000;

    private final FirstTimeConfigListener mListener;
    private final String mKey;
    private final byte[] mEncryptionKey;
    private final String mGatewayIp;
    private final String mSsid;
    private final String mDeviceName;
    private Thread mTransmitter;

    public FirstTimeConfig(FirstTimeConfigListener listener, String key, byte[] encryptionKey,
            String gatewayIp, String ssid, String deviceName) throws Exception {
        if (listener == null || ssid == null) {
            throw new Exception("FirstTimeConfig needs a listener and an SSID");
        }
        mListener = listener;
        mKey = key;
        mEncryptionKey = encryptionKey;
        mGatewayIp = gatewayIp;
        mSsid = ssid;
        mDeviceName = deviceName;
    }

    public synchronized void transmitSettings() throws Exception {
        if (mTransmitter != null) {
            throw new Exception("already transmitting to " + mSsid);
        }
        mTransmitter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TRANSMIT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (FirstTimeConfig.this) {
                    mTransmitter = null;
                }
                mListener.onFirstTimeConfigEvent(FirstTimeConfigListener.FtcEvent.FTC_TIMEOUT, null);
            }
        }, "FirstTimeConfig-" + mDeviceName);
        mTransmitter.setDaemon(true);
        mTransmitter.start();
    }

    public synchronized void stopTransmitting() throws Exception {
        if (mTransmitter != null) {
            mTransmitter.interrupt();
            mTransmitter = null;
        }
    }
}
