/*
 * Converts string sets and string maps to and from JSON text with Gson, so each collection can be
 * kept in a single text column. The generic types are captured once, so decoding returns properly
 * typed HashSet and HashMap objects.
 */
package com.raltatec.ourphotoalbum.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;

public class Converters {
  private Gson gson;
  private Type hashSetType;
  private Type hashMapType;

  public Converters() {
    gson = new Gson();
    hashSetType = new TypeToken<HashSet<String>>(){}.getType();
    hashMapType = new TypeToken<HashMap<String, String>>(){}.getType();
  }

  public String fromHashMap(HashMap<String, String> map) {
    return gson.toJson(map);
  }

  public String fromHashSet(HashSet<String> set) {
    return gson.toJson(set);
  }

  public HashMap<String, String> mapFromString(String value) {
    // Gson returns null for a null input string, so a null column value comes back as a null map
    // and not an empty one.
    return gson.fromJson(value, hashMapType);
  }

  public HashSet<String> setFromString(String value) {
    return gson.fromJson(value, hashSetType);
  }
}
