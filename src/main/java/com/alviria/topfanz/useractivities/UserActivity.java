/*
 * Describes one user action as a record of strings and maps, filled in two steps through its
 * Builder. The caller first sets context, action, qualifiers and payload. build(Context) then adds
 * the account and profile id from CredentialsPrefStore, fixed app labels, a timestamp, the device
 * maker and model, and the first IPv4 address that ipAddress() finds. Only the Builder assigns the
 * fields; the getters expose them, and toString lists every field except the context.
 */
package com.alviria.topfanz.useractivities;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alviria.topfanz.utils.CredentialsPrefStore;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public class UserActivity {
    public static final String TAG = UserActivity.class.getCanonicalName();
    private Context context;

    private String stage;
    private String theater;
    private String timestamp;
    private String initiator;
    private String type;
    private String protocol;
    private String agent;
    private String ip;
    private String accountId;
    private String profileId;
    private String component;
    private String product;
    private String action;
    private Map<String, String> qualifiers;
    private Map<String, Object> payload;

    public UserActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public Context getContext() {
        return context;
    }

    public String getStage() {
        return stage;
    }

    public String getTheater() {
        return theater;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getInitiator() {
        return initiator;
    }

    public String getType() {
        return type;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getAgent() {
        return agent;
    }

    public String getIp() {
        return ip;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getComponent() {
        return component;
    }

    public String getProduct() {
        return product;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getQualifiers() {
        return qualifiers;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    /**
     * Walks every interface the device reports and skips loopback and down ones. It returns the
     * text form of the first address whose raw bytes are 4 long, or null when none qualifies, for
     * example when the only live interfaces carry IPv6 addresses. A SocketException from the
     * interface query propagates to the caller.
     */
    static String ipAddress() throws SocketException {
        // Get the IP address
        Enumeration en = null;
        en = NetworkInterface.getNetworkInterfaces();

        while (en.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) en.nextElement();
            if (ni.isLoopback() || !ni.isUp()) {
                continue;
            }
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                // first IPv4 address wins
                if (ia.getAddress().getAddress().length == 4) {
                    return ia.getAddress().getHostAddress();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "UserActivity{" +
                "stage='" + stage + '\'' +
                ", theater='" + theater + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", initiator='" + initiator + '\'' +
                ", type='" + type + '\'' +
                ", protocol='" + protocol + '\'' +
                ", agent='" + agent + '\'' +
                ", ip='" + ip + '\'' +
                ", accountId='" + accountId + '\'' +
                ", profileId='" + profileId + '\'' +
                ", component='" + component + '\'' +
                ", product='" + product + '\'' +
                ", action='" + action + '\'' +
                ", qualifiers=" + qualifiers +
                ", payload=" + payload +
                '}';
    }

    public static class Builder {

        /**
         * Every setter writes to this one instance, and build() returns it; calling build twice on
         * one Builder hands back the same object, refilled.
         */
        private final UserActivity temp;

        public Builder() {
            this.temp = new UserActivity();
        }

        public Builder context(Context context) {
            temp.context = context;
            return this;
        }

        public Builder action(String action) {
            temp.action = action;
            return this;
        }


        public Builder qualifiers(Map<String, String> qualifiers) {
            temp.qualifiers = qualifiers;
            return this;
        }

        public Builder payload(Map<String, Object> payload) {
            temp.payload = payload;
            return this;
        }

        /**
         * The context argument is used only to reach CredentialsPrefStore; getContext() returns
         * the one passed to context(...), and the two may differ. Fields set by the fluent setters
         * are kept, and every other field is overwritten here.
         */
        public UserActivity build(Context context) {
            if (CredentialsPrefStore.getInstance(context).containsId()) {
                // Account and profile id both get the same stored id. When no id is stored, both
                // get a readable placeholder string instead of null.
                temp.accountId = CredentialsPrefStore.getInstance(context).getId();
                temp.profileId = CredentialsPrefStore.getInstance(context).getId();
            } else {
                Log.e(TAG, "Cannot find id in credentials");
                temp.accountId = "cannot find id in credentials";
                temp.profileId = "cannot find id in credentials";
            }
            temp.stage = "prod";
            temp.theater = "kindred.topfans";
            // A new formatter is made on each call and uses the device's default time zone. Z
            // renders the offset without a colon, such as +0530 or -0800.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            temp.timestamp = sdf.format(new Date());
            temp.initiator = "topfans";
            temp.type = "app";
            temp.protocol = "https";
            temp.agent = Build.MANUFACTURER + " " + Build.MODEL;
            try {
                temp.ip = UserActivity.ipAddress();
                // ipAddress() returns null when no up, non-loopback interface has an IPv4 address.
                // That case and a SocketException both set ip to "Unknown", so ip is never null
                // once build() returns.
                if (temp.ip == null) {
                    temp.ip = "Unknown";
                }

            } catch (SocketException e) {
                Log.e(TAG, "Cannot get IP Address for User");
                temp.ip = "Unknown";
            }
            temp.component = "android";
            temp.product = "topfans";
            return temp;
        }
    }
}
