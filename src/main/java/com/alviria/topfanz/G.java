package com.alviria.topfanz;

import com.google.gson.Gson;

/**
 * The shared Gson: field names as they are written (the models spell their JSON keys in snake_case
 * or with SerializedName).
 */
public class G {

    public static final Gson GSON = new Gson();
}
