/*
 * Gson serializer that writes a Date as a JSON number of milliseconds since the Unix epoch, so the
 * epoch itself becomes 0.
 */
package com.bm.shushi.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 将日期序列化为毫秒时间戳
 */
public class DateSerializerUtils implements JsonSerializer<Date>
{

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext cxt) {
        JsonElement se = new JsonPrimitive(date.getTime());
        return se;
    }

}
