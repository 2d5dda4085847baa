package com.alviria.topfanz.realm.tasks;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one Realm per name for each thread, since a Realm may only be used on the thread that
 * opened it.
 */
public class RealmHolder {
    private static final ThreadLocal<ConcurrentMap<String, Realm>> realmConcurrentHashMap = new ThreadLocal<ConcurrentMap<String, Realm>>() {
        @Override
        protected ConcurrentMap<String, Realm> initialValue() {
            return new ConcurrentHashMap<String, Realm>();
        }
    };

    /**
     * If opening fails, the file for that name is deleted and opened once more, so its stored data
     * is lost; a second failure propagates to the caller.
     */
    public static Realm getInstance(Context context, String realmName) {
        Realm realm = realmConcurrentHashMap.get().get(realmName);
        if(realm == null) {
            try {
                realm = getRealm(context, realmName);
            }
            catch(Exception e)
            {
                Log.i("com.alviria.topfans", "Realm Error", e);
                Realm.deleteRealmFile(context,realmName);
                realm = getRealm(context, realmName);
            }
        }
        return realm;
    }

    private static Realm getRealm(Context context, String realmName) {
        Realm realm = Realm.getInstance(context, realmName);
        // put if necessary
        Realm cachedRealm = realmConcurrentHashMap.get().putIfAbsent(realmName, realm);

        // another instance was already cached for this name on this thread, so use that one
        if(cachedRealm!=null)
            realm = cachedRealm;
        return realm;
    }
}
