/*
 * Turns JSON text into Gson-mapped objects, maps and lists, optionally from one named member of
 * the top-level object, with "data" as the usual member. The text is first parsed with org.json to
 * pick out the member, then written back out and handed to Gson. Failures are printed and
 * swallowed: object parsers fall back to a fresh no-arg instance unless the text was empty, map
 * parsers return null and list parsers return an empty list.
 */
package app.ads.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    public final static String DATA_KEY = "data";

    public static JsonHelper instance;

    /**
     * Lazily creates one shared instance; synchronized so two threads cannot each create their
     * own.
     */
    public static  synchronized JsonHelper getInstance() {
        if (instance == null) {
            instance = new JsonHelper();
        }
        return instance;
    }

    public <T extends Map> T parseMap(String json, String field, Class<T> tClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(field)) {
                // A missing or non-object member makes jsonObject null, the toString below throws
                // and the catch leaves the result null.
                jsonObject = jsonObject.optJSONObject(field);
            }
            // ObjectTypeAdapter is registered for the map class itself, so the whole map is read
            // by it and its values follow that adapter's number rules.
            t = new GsonBuilder().serializeNulls().registerTypeAdapter(tClass, new ObjectTypeAdapter()).create().fromJson(jsonObject.toString(), tClass);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public <T extends Map> T parseDataMap(String json, Class<T> tClass) {
        return parseMap(json, DATA_KEY, tClass);
    }

    public <T extends Map> T parseMapFrom(JSONObject json, String field, Class<T> tClass) {
        return parseMap(json.toString(), field, tClass);
    }


    public <T> T parse(String json, Class<T> tClass) {
        return parseField(json, "", tClass);
    }

    public <T> T parseData(String json, Class<T> clazz) {
        return parseField(json, DATA_KEY, clazz);
    }

    public List parseDataList(String json, Type type) {
        return parseListField(json, DATA_KEY, type);
    }


    /**
     * An empty json string returns null; every other failure, including a missing member, ends in
     * tClass.newInstance(), which needs an accessible no-arg constructor or the result stays null.
     */
    public <T> T parseField(String json, String field, Class<T> tClass) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        T t = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!TextUtils.isEmpty(field)) {
                jsonObject = jsonObject.optJSONObject(field);
            }
            t = parseObject(jsonObject, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == t) {
            try {
                t = tClass.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return t;
    }


    /**
     * jsonObject must not be null. A null parse result is replaced by a new instance of tClass.
     */
    public <T> T parseObject(JSONObject jsonObject, Class<T> tClass) {
        GsonBuilder builder = new GsonBuilder().serializeNulls();
        T t = builder.create().fromJson(jsonObject.toString(), tClass);
        if (null == t) {
            try {
                t = tClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public List parseListField(String json, String field, Type type) {
        List mList = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // An empty field name falls back to "data"; a missing array or unparsable text throws
            // inside the try and leaves the empty list.
            JSONArray jsonArray = TextUtils.isEmpty(field) ? jsonObject.optJSONArray(DATA_KEY) : jsonObject.optJSONArray(field);
            Gson gson = new Gson();
            mList = gson.fromJson(jsonArray.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }


    public <T> List<T> parseList(String json, Type type) {
        // A one-element array holding null registers no adapter, so Gson's default mapping for the
        // type is used.
        return parseListWith(json, type, new TypeAdapter[]{null});
    }

    public <T> List<T> parseListWith(String json, Type type, TypeAdapter... baseTypeAdapter) {
        List<T> mList = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return mList;
        }
        try {
            GsonBuilder mJsonBuilder = new GsonBuilder().serializeNulls();
            // Each non-null adapter is registered for the list type itself, so it takes over
            // reading the whole array rather than its elements.
            if (null != baseTypeAdapter && baseTypeAdapter.length > 0) {
                for (TypeAdapter typeAdapter : baseTypeAdapter) {
                    if (null != typeAdapter)
                        mJsonBuilder.registerTypeAdapter(type, typeAdapter);
                }
            }
            // Going through JSONArray rejects text that is not a JSON array before Gson runs,
            // leaving the empty list.
            mList = mJsonBuilder.create().fromJson(new JSONArray(json).toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

}
