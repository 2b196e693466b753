// Replacement for Google Fit: DataSource (app package, data type, stream name, source type);
// D0 gives the app package.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    private final String appPackageName;
    private final DataType dataType;
    private final String streamName;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        streamName = builder.streamName;
        type = builder.type;
    }

    public String D0() {
        return appPackageName;
    }

    DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private String appPackageName;
        private DataType dataType;
        private String streamName;
        private int type;

        public DataSource a() {
            return new DataSource(this);
        }

        /** The app package of context. */
        public Builder b(Context context) {
            appPackageName = context.getPackageName();
            return this;
        }

        public Builder d(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder e(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder f(int type) {
            this.type = type;
            return this;
        }
    }
}
