// Replacement for Google Fit: FitnessOptions, the access (0 read, 1 write) asked per data type,
// as sign-in scopes of the local Google account.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.LinkedHashSet;
import java.util.Set;

public class FitnessOptions {
    private final String[] scopes;

    private FitnessOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public static Builder b() {
        return new Builder();
    }

    /** Replacement only: the scopes these options ask for. */
    public String[] scopes() {
        return scopes.clone();
    }

    static String scope(DataType dataType, int access) {
        return "fitness:" + dataType.getName() + ":" + access;
    }

    public static class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        /** Asks access (0 read, 1 write) to dataType. */
        public Builder a(DataType dataType, int access) {
            scopes.add(scope(dataType, access));
            return this;
        }

        public FitnessOptions b() {
            return new FitnessOptions(scopes.toArray(new String[0]));
        }
    }
}
