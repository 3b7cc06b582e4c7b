/*
 * Reads any JSON value from a Gson JsonReader into plain Java values: arrays become ArrayList,
 * objects become HashMap keyed by member name, and strings, booleans and null map directly.
 * Numbers are narrowed as described in read, and nested values are read by recursive calls.
 */
package app.ads.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectTypeAdapter extends TypeAdapter<Object> {


    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        // Dispatches on the next token without consuming it; each branch consumes exactly one
        // complete value, so a recursive call leaves the reader on the next sibling.
        switch (token) {
            case BEGIN_ARRAY:
                // 逐个读取数组元素
                List<Object> list = new ArrayList<Object>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // 逐个读取对象的键值对
                Map<String, Object> map = new HashMap<String, Object>();
                in.beginObject();
                while (in.hasNext()) {
                    // A repeated key keeps its last value, and HashMap does not keep the members'
                    // order.
                    map.put(in.nextName(), this.read(in));
                }

                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                double number = in.nextDouble();
                // Numbers above the long range stay Double. Whole numbers become Long when outside
                // the int range and Integer otherwise, and fractions stay Double. For example, 3.0
                // gives Integer 3, 3000000000 and -3000000000 give a Long and 2.5 stays 2.5.
                if (number > Long.MAX_VALUE) {
                    return Double.valueOf(number);
                } else {
                    // Below the long range the cast clamps to Long.MIN_VALUE, the equality check
                    // fails and the value also stays Double, e.g. -1e20.
                    long whole = (long) number;
                    if (number == (double) whole) {
                        return whole > Integer.MAX_VALUE || whole < Integer.MIN_VALUE ? (Object) Long.valueOf(whole) : Integer.valueOf((int) whole);
                    }

                    return Double.valueOf(number);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached only when the reader sits on an END_ARRAY, END_OBJECT, NAME or
                // END_DOCUMENT token, that is, when no value starts here.
                throw new IllegalStateException();
        }

    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {

    }
}
