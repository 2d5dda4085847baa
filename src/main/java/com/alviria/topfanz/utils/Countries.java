/*
 * Maps lowercase two-letter country codes to logo drawable resource ids. The single instance is
 * built when the class loads, and its constructor fills the map once. getDrawable lowercases the
 * code before the lookup and falls back to the gb drawable for a null or unknown code.
 */
package com.alviria.topfanz.utils;

import com.alviria.topfanz.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Countries {

    /**
     * Created eagerly during class initialization, so getInstance needs no locking and returns
     * this same object on each call.
     */
    private static Countries ourInstance = new Countries();

    /**
     * Keys are lowercase codes. The map is written only in the constructor, so later lookups read
     * a fixed table.
     */
    private final Map<String, Integer> countryLogoMap = new HashMap<>();

    public static Countries getInstance() {
        return ourInstance;
    }

    private Countries() {
        countryLogoMap.put("ve", R.drawable.ve);
        countryLogoMap.put("vn", R.drawable.vn);
        countryLogoMap.put("xl", R.drawable.xl);
        countryLogoMap.put("tn", R.drawable.tn);
        countryLogoMap.put("tr", R.drawable.tr);
        countryLogoMap.put("tw", R.drawable.tw);
        countryLogoMap.put("us", R.drawable.us);
        countryLogoMap.put("sa", R.drawable.sa);
        countryLogoMap.put("sy", R.drawable.sy);
        countryLogoMap.put("th", R.drawable.th);
        countryLogoMap.put("pk", R.drawable.pk);
        countryLogoMap.put("py", R.drawable.py);
        countryLogoMap.put("rs", R.drawable.rs);
        countryLogoMap.put("nl", R.drawable.nl);
        countryLogoMap.put("pa", R.drawable.pa);
        countryLogoMap.put("pe", R.drawable.pe);
        // The key do maps to R.drawable.dom because do is a Java keyword and cannot be an R field
        // name. Callers still pass do.
        countryLogoMap.put("do", R.drawable.dom);
        countryLogoMap.put("ph", R.drawable.ph);
        countryLogoMap.put("me", R.drawable.me);
        countryLogoMap.put("mx", R.drawable.mx);
        countryLogoMap.put("my", R.drawable.my);
        countryLogoMap.put("jo", R.drawable.jo);
        countryLogoMap.put("jp", R.drawable.jp);
        countryLogoMap.put("kw", R.drawable.kw);
        countryLogoMap.put("lb", R.drawable.lb);
        countryLogoMap.put("ly", R.drawable.ly);
        countryLogoMap.put("in", R.drawable.in);
        countryLogoMap.put("iq", R.drawable.iq);
        countryLogoMap.put("is", R.drawable.is);
        countryLogoMap.put("it", R.drawable.it);
        countryLogoMap.put("fr", R.drawable.fr);
        countryLogoMap.put("gb", R.drawable.gb);
        countryLogoMap.put("gt", R.drawable.gt);
        countryLogoMap.put("id", R.drawable.id);
        countryLogoMap.put("ec", R.drawable.ec);
        countryLogoMap.put("eg", R.drawable.eg);
        countryLogoMap.put("es", R.drawable.es);
        countryLogoMap.put("cr", R.drawable.cr);
        countryLogoMap.put("de", R.drawable.de);
        countryLogoMap.put("dk", R.drawable.dk);
        countryLogoMap.put("dz", R.drawable.dz);
        countryLogoMap.put("cl", R.drawable.cl);
        countryLogoMap.put("co", R.drawable.co);
        countryLogoMap.put("bo", R.drawable.bo);
        countryLogoMap.put("br", R.drawable.br);
        countryLogoMap.put("ca", R.drawable.ca);
        countryLogoMap.put("au", R.drawable.au);
        countryLogoMap.put("az", R.drawable.az);
        countryLogoMap.put("ba", R.drawable.ba);
        countryLogoMap.put("bg", R.drawable.bg);
        countryLogoMap.put("ar", R.drawable.ar);
        countryLogoMap.put("at", R.drawable.at);
        countryLogoMap.put("ae", R.drawable.ae);
    }

    public Integer getDrawable(String country) {
        Integer logo = null;
        if (country != null) {
            logo = countryLogoMap.get(country.toLowerCase(Locale.ROOT));
        }
        if (logo == null) {
            logo = R.drawable.gb;
        }
        return logo;
    }

}
