/*
 * Collects SIM identity and state for up to two SIMs into one shared object. getInstance creates
 * it once, then reads everything again on every call through read. read clears all fields, asks
 * perSim for one TelephonyManager per subscription, and fills SIM 1 from the first and SIM 2 from
 * the second. With no per-SIM view the default manager stands for SIM 1, and SIM 2 stays null and
 * false. The getters return what the last getInstance call read.
 */
package com.jalrolix.roamingapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * IMSI, SIM state and network operator of the first two active SIMs (SIM 1 and SIM 2, in slot
 * order). The values are read again on every getInstance call. Reading the IMSI needs READ_PHONE_STATE; where the system
 * refuses it the IMSI is null.
 */
public class TelephonyInfo {

    private static TelephonyInfo instance;

    private String imsiSIM1;
    private String imsiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;
    private String networkOperatorSIM1;
    private String networkOperatorSIM2;
    private boolean dualSIM;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            instance = new TelephonyInfo();
        }
        // The context is used only during this call and is not stored.
        instance.read(context.getApplicationContext());
        return instance;
    }

    private void read(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The object is reused, so this reset stops a SIM removed since the last call from keeping
        // its old IMSI or operator.
        imsiSIM1 = null;
        imsiSIM2 = null;
        isSIM1Ready = false;
        isSIM2Ready = false;
        networkOperatorSIM1 = null;
        networkOperatorSIM2 = null;
        dualSIM = false;

        List<TelephonyManager> sims = perSim(context, telephonyManager);
        if (sims.isEmpty()) {
            // No per-SIM view (before Android 7, or subscriptions not readable): the default SIM
            // is SIM 1.
            sims.add(telephonyManager);
        }
        TelephonyManager sim1 = sims.get(0);
        imsiSIM1 = getImsi(sim1);
        isSIM1Ready = sim1.getSimState() == TelephonyManager.SIM_STATE_READY;
        networkOperatorSIM1 = sim1.getNetworkOperator();
        // dualSIM follows only from the list size, so it is true only when two subscriptions were
        // active.
        if (sims.size() > 1) {
            TelephonyManager sim2 = sims.get(1);
            dualSIM = true;
            imsiSIM2 = getImsi(sim2);
            isSIM2Ready = sim2.getSimState() == TelephonyManager.SIM_STATE_READY;
            networkOperatorSIM2 = sim2.getNetworkOperator();
        }
    }

    /**
     * One TelephonyManager per active subscription, in SIM slot order (at most two). Empty before
     * Android 7 or when the subscriptions cannot be read.
     */
    @SuppressLint("MissingPermission")
    private static List<TelephonyManager> perSim(Context context, TelephonyManager telephonyManager) {
        List<TelephonyManager> sims = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return sims;
        }
        try {
            List<SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (infos == null) {
                return sims;
            }
            for (SubscriptionInfo info : infos) {
                // Stops after two entries, so a third active subscription is ignored.
                if (sims.size() == 2) {
                    break;
                }
                sims.add(telephonyManager.createForSubscriptionId(info.getSubscriptionId()));
            }
        } catch (SecurityException e) {
            // A partly filled list is dropped, so read falls back to the default manager instead
            // of using only some of the subscriptions.
            sims.clear();
        }
        return sims;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getImsi(TelephonyManager telephonyManager) {
        try {
            // When this throws SecurityException, as when the permission is missing, that SIM's
            // IMSI is null but its state and operator are still read.
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getImsiSIM1() {
        return imsiSIM1;
    }

    public String getImsiSIM2() {
        return imsiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public String getNetworkOperatorSIM1() {
        return networkOperatorSIM1;
    }

    public String getNetworkOperatorSIM2() {
        return networkOperatorSIM2;
    }

    /**
     * True when two SIMs are active.
     */
    public boolean isDualSIM() {
        return dualSIM;
    }
}
