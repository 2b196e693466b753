// Replacement for Google Fit: FitnessOptions, the access (ACCESS_READ 0, ACCESS_WRITE 1) asked per
// data type, as sign-in scopes of the local Google account.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.LinkedHashSet;
import java.util.Set;

public class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final String[] scopes;

    private FitnessOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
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

        /** Asks access (ACCESS_READ or ACCESS_WRITE) to dataType. */
        public Builder addDataType(DataType dataType, int access) {
            scopes.add(scope(dataType, access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes.toArray(new String[0]));
        }
    }
}
