/*
 * Builds one shared Gson instance when the class is first loaded and exposes it as gson. The
 * static block applies settings equal to GsonBuilder defaults: identity field names, default long
 * serialization, and numbers in untyped values read as Double. The lists of factories, instance
 * creators and reflection filters are empty, so the loops that register them add nothing.
 */
package app.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.ReflectionAccessFilter;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class GsonProvider {
    public static final Gson gson;

    public GsonProvider() {
    }

    static {
        // Default configuration: no custom factories, creators or filters
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
        HashMap instanceCreators = new HashMap();
        ArrayList factories = new ArrayList();
        ArrayList hierarchyFactories = new ArrayList();
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        // Numbers inside untyped Object or Map values come back as Double, so a value written as 5
        // is read as 5.0.
        ToNumberPolicy objectToNumberStrategy = ToNumberPolicy.DOUBLE;

        ArrayDeque reflectionAccessFilters = new ArrayDeque();

        int capacity = factories.size() + 3 + hierarchyFactories.size();
        ArrayList builderFactories = new ArrayList(capacity);

        builderFactories.addAll(factories);

        // Direct factories are reversed and placed ahead of hierarchy factories; with both lists
        // empty, this ordering has no effect here.
        Collections.reverse(builderFactories);

        ArrayList hierarchyReversed = new ArrayList(hierarchyFactories);
        Collections.reverse(hierarchyReversed);
        builderFactories.addAll(hierarchyReversed);

        HashMap instanceCreatorsCopy = new HashMap(instanceCreators);

        ArrayList reflectionAccessFiltersCopy = new ArrayList(reflectionAccessFilters);

        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingPolicy(fieldNamingPolicy)
                .setLongSerializationPolicy(longSerializationPolicy)
                .setObjectToNumberStrategy(objectToNumberStrategy);
        for (Object factory : builderFactories) {
            builder.registerTypeAdapterFactory((TypeAdapterFactory) factory);
        }
        for (Object entry : instanceCreatorsCopy.entrySet()) {
            builder.registerTypeAdapter((Type) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
        for (Object filter : reflectionAccessFiltersCopy) {
            builder.addReflectionAccessFilter((ReflectionAccessFilter) filter);
        }
        // Gson instances are thread-safe, so this single instance can be shared by every caller.
        gson = builder.create();
    }
}
