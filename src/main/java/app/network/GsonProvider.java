package app.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import p4.l_2;
import p4.m_2;

public abstract class GsonProvider {
    public static final p4.e_2 gson;

    public GsonProvider() {
    }

    static {
        // Default configuration: no custom factories, creators or filters
        r4.h_2 fieldNamingPolicy = r4.h_2.g;
        HashMap instanceCreators = new HashMap();
        ArrayList factories = new ArrayList();
        ArrayList hierarchyFactories = new ArrayList();
        p4.a_2 versionConstraint = p4.e_2.h;
        l_2 longSerializationPolicy = p4.e_2.i;
        m_2 intSerializationPolicy = p4.e_2.j;

        ArrayDeque reflectionAccessFilters = new ArrayDeque();

        int capacity = factories.size() + 3 + hierarchyFactories.size();
        ArrayList builderFactories = new ArrayList(capacity);

        builderFactories.addAll(factories);

        Collections.reverse(builderFactories);

        ArrayList hierarchyReversed = new ArrayList(hierarchyFactories);
        Collections.reverse(hierarchyReversed);
        builderFactories.addAll(hierarchyReversed);

        boolean serializeSpecialFloatingPointValues = v4.f_2.a;

        HashMap instanceCreatorsCopy = new HashMap(instanceCreators);

        new ArrayList(factories);

        new ArrayList(hierarchyFactories);

        ArrayList reflectionAccessFiltersCopy = new ArrayList(reflectionAccessFilters);

        gson = new p4.e_2(
                fieldNamingPolicy,
                instanceCreatorsCopy,
                versionConstraint,
                builderFactories,
                longSerializationPolicy,
                intSerializationPolicy,
                reflectionAccessFiltersCopy
        );
    }
}
