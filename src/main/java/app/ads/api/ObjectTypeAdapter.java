package app.ads.api;

import com.google.gson.stream.JsonToken;

import d.m.a.r;
import d.m.a.w.a_2;
import d.m.a.w.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads any JSON value into plain Java types: lists, maps, strings, numbers, booleans or null.
 */
public class ObjectTypeAdapter extends r<Object> {


    @Override
    public Object a(a_2 in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                // 逐个读取数组元素
                List<Object> list = new ArrayList<Object>();
                in.a();
                while (in.v()) {
                    list.add(a(in));
                }
                in.n();
                return list;
            case BEGIN_OBJECT:
                // 逐个读取对象的键值对
                Map<String, Object> map = new HashMap<String, Object>();
                in.b();
                while (in.v()) {
                    // When a key repeats, the later value replaces the earlier one in the HashMap.
                    map.put(in.M(), this.a(in));
                }

                in.r();
                return map;
            case STRING:
                return in.S();
            case NUMBER:
                double e1 = in.F();
                // Numbers above the long range stay Double. Whole numbers become Long when above
                // 2147483647 and Integer otherwise, and fractions stay Double. For example, 3.0
                // gives Integer 3, 3000000000 gives a Long and 2.5 stays 2.5.
                if (e1 > 9.223372036854776E18D) {
                    return Double.valueOf(e1);
                } else {
                    long d = (long) e1;
                    if (e1 == (double) d) {
                        return d > 2147483647l ? Long.valueOf(d) : Integer.valueOf((int) d);
                    }

                    return Double.valueOf(e1);
                }
            case BOOLEAN:
                return in.D();
            case NULL:
                in.O();
                return null;
            default:
                throw new IllegalStateException();
        }

    }

    @Override
    public void a(c_2 out, Object value) throws IOException {

    }
}
