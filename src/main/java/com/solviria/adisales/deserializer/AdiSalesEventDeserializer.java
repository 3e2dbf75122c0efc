/*
 * Gson adapter that builds an AdiSalesEvent from one JSON object: the three strings are read
 * through getString, while the question list goes back through the Gson context so Question's own
 * field annotations apply.
 */
package com.solviria.adisales.deserializer;

import com.solviria.adisales.models.AdiSalesEvent;
import com.solviria.adisales.models.Question;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Event response (eventCode, eventName, locationCode and the "questions" list) into an
 * AdiSalesEvent. Missing values become null, a missing question list an empty one.
 */
public class AdiSalesEventDeserializer implements JsonDeserializer<AdiSalesEvent> {

    /**
     * The anonymous TypeToken subclass keeps the List<Question> type argument at runtime, so the
     * context produces Question objects rather than generic maps.
     */
    private static final Type QUESTION_LIST_TYPE = new TypeToken<List<Question>>() {
    }.getType();

    @Override
    public AdiSalesEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject event = json.getAsJsonObject();
        List<Question> questions = context.deserialize(event.get("questions"), QUESTION_LIST_TYPE);
        return new AdiSalesEvent(getString(event, "eventCode"), getString(event, "eventName"),
                getString(event, "locationCode"), questions != null ? questions : new ArrayList<Question>());
    }

    private static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // A JSON number comes back as its text, for example 42 gives "42", while an object or
        // array value makes getAsString throw.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
